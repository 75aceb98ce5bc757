package com.selriro.st.obj

import com.google.gson.annotations.SerializedName

/**
 * Only replys may be null; every other field must be present.
 */
data class Comment(
    @SerializedName("comment")
    val comment: String,
    @SerializedName("comment_id")
    val commentId: Int,
    @SerializedName("isadmin")
    val isadmin: Boolean,
    @SerializedName("replys")
    val replys: List<ReplyX>?,
    @SerializedName("time")
    val time: String,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("emailhash")
    val emailhash: String,
)
