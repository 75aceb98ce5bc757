package com.selriro.st.obj

import d.g.f.a0.b

/**
 * The list may be null, so callers must handle null as well as an empty list.
 */
data class Comments(
    @b("comments")
    val comments: List<Comment>?
)
