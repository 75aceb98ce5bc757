/*
 * Deserialized model that maps the JSON key id-dns to id_dns, which stays empty when the key is
 * absent.
 */
package com.selriro.st.normezo.obj

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class Domain : Serializable {
    @SerializedName("id-dns")
    val id_dns: String = ""
}
