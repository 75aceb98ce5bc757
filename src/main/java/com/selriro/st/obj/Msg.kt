package com.selriro.st.obj

/**
 * The startup check's answer: code "0" lets the app go on; any other code comes with the message,
 * the button label and the url to show; sec is the secret kept under "suk".
 */
data class Msg(
    val code: String = "",
    val message: String = "",
    val label: String = "",
    val url: String = "",
    val sec: String? = null
)
