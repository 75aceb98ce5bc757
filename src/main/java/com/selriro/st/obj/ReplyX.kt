/*
 * Maps a comment JSON object like Reply, but Gson fills name and emailhash from their
 * SerializedName keys where Reply has umail.
 */
package com.selriro.st.obj

import com.google.gson.annotations.SerializedName

data class ReplyX(
    @SerializedName("comment")
    val comment: String,
    @SerializedName("comment_id")
    val commentId: Int,
    @SerializedName("isadmin")
    val isadmin: Boolean,
    @SerializedName("time")
    val time: String,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("name")
    val name:String,
    @SerializedName("emailhash")
    val emailhash:String
)
