package com.selriro.st.obj

import d.g.f.a0.b

/**
 * Only replys may be null; every other field must be present.
 */
data class Comment(
    @b("comment")
    val comment: String,
    @b("comment_id")
    val commentId: Int,
    @b("isadmin")
    val isadmin: Boolean,
    @b("replys")
    val replys: List<ReplyX>?,
    @b("time")
    val time: String,
    @b("uid")
    val uid: String,
    @b("name")
    val name: String,
    @b("emailhash")
    val emailhash: String,
)
