package com.selriro.st.obj

import com.google.gson.annotations.SerializedName

/**
 * The list may be null, so callers must handle null as well as an empty list.
 */
data class Comments(
    @SerializedName("comments")
    val comments: List<Comment>?
)
