/*
 * Token section of TokenInfo, holding the app and login tokens, their ttl values and the user id,
 * all nullable.
 */
package com.selriro.st.normezo.obj

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TokenInfoX : Serializable {
    val app_token: String? = null
    val app_ttl: Int? = null
    val login_token: String? = null
    val ttl: Int? = null
    val user_id: String? = null
}
