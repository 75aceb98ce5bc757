package com.selriro.st.obj

import d.g.f.a0.b

/**
 * Matches Reply, except name and emailhash take the place of umail.
 */
data class ReplyX(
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
    @b("name")
    val name:String,
    @b("emailhash")
    val emailhash:String
)
