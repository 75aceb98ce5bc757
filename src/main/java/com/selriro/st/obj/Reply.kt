/*
 * Maps a comment JSON object, with @b being SerializedName under an alias; the admin flag comes
 * from isadmin and the mail from umail.
 */
package com.selriro.st.obj

import com.google.gson.annotations.SerializedName as b

data class Reply(
    @b("comment")
    val comment: String,
    @b("comment_id")
    val commentId: Int,
    @b("isadmin")
    val isadmin: Boolean,
    @b("time")
    val time: String,
    @b("uid")
    val uid: String,
    @b("umail")
    val umail: String
)
