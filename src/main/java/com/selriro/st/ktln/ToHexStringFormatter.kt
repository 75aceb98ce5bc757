/*
 * Formats one byte as two lowercase hex digits, e.g. 10 becomes "0a".
 */
package com.selriro.st.ktln

object ToHexStringFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        return String.format("%02x", byte)
    }

}
