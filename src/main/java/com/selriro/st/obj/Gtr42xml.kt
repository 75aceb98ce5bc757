package com.selriro.st.obj

/**
 * No field has a default, so every value must be supplied.
 */
data class Gtr42xml(
    val createTime: Int,
    val customizable: Boolean,
    val id: Int,
    val name: String,
    val selectColor: Int
)
