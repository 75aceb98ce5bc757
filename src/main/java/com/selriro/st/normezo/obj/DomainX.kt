/*
 * Deserialized model holding a host and its cnames list; both stay null when absent.
 */
package com.selriro.st.normezo.obj

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class DomainX : Serializable {
    val cnames: List<String>? = null
    val host: String? = null
}
