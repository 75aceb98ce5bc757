/*
 * Immutable holder for the six string fields that setMsg sends.
 */
package com.selriro.st.utilities

data class ApiCalim(
    val device: String,
    val wfid: String,
    val url: String,
    val username: String,
    val userid: String,
    val message: String
)
