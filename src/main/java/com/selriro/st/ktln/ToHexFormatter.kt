/*
 * Formats one byte as two lowercase hex digits, e.g. -1 becomes "ff".
 */
package com.selriro.st.ktln

object ToHexFormatter : (Byte) -> (CharSequence) {
    override fun invoke(byte: Byte): CharSequence {

        return String.format("%02x", byte)
    }

}
