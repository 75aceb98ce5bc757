/*
 * Profile fields of the linked third-party account, nested in TokenInfo; each one is null when
 * missing.
 */
package com.selriro.st.normezo.obj

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ThirdpartyInfo : Serializable {
    val email: String? = null
    val icon: String? = null
    val nickname: String? = null
    val third_id: String? = null
}
