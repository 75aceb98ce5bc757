/*
 * Top-level response model whose four nullable parts default to null and are named by their JSON
 * keys for Gson. Firestore ignores unknown document properties when mapping into it.
 */
package com.selriro.st.utilities

import androidx.annotation.Keep
import com.google.firebase.firestore.IgnoreExtraProperties as s
import com.google.gson.annotations.SerializedName as b

@s
@Keep
data class FaceItem(
    @b("items")
    val items: List<Item>? = null,

    @b("pagination")
    val pagination: Pagination? = null,

    @b("timedata")
    val timedata: Timedata? = null,

    @b("bodytype")
    val bodytype: Bodytype? = null,
)
