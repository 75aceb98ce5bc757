/*
 * Registration details nested in TokenInfo; every field is nullable and stays null if the response
 * omits it.
 */
package com.selriro.st.normezo.obj

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class RegistInfo : Serializable {
    val country_code: String? = null
    val is_new_user: Int? = null
    val region: String? = null
    val regist_date: Long? = null
}
