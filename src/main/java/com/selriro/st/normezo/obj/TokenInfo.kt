/*
 * Top-level response model grouping the domain, registration, third-party and token sections with
 * a result string. @Keep stops code shrinking from removing or renaming these fields.
 */
package com.selriro.st.normezo.obj

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TokenInfo : Serializable {
    val domain: Domain? = null
    val domains: List<DomainX>? = null
    val regist_info: RegistInfo? = null
    val result: String? = null
    val thirdparty_info: ThirdpartyInfo? = null
    val token_info: TokenInfoX? = null
}
