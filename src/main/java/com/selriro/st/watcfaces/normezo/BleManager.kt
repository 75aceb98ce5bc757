/*
 * Formats bytes as lowercase hex, two digits each, without separators.
 */
package com.selriro.st.watcfaces.normezo

fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it) }
