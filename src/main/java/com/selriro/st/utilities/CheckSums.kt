/*
 * Checksums over byte arrays; CardViewModel sends the CRC-32 of a face in its transfer parameters.
 */
package com.selriro.st.utilities

import java.util.zip.CRC32

object CheckSums {
    /** CRC-16/CCITT-FALSE (start 0xFFFF, polynomial 0x1021); null counts as no bytes. */
    fun getCRC16(data: ByteArray?): Int {
        var crc = 0xFFFF
        data?.forEach { b ->
            crc = crc xor ((b.toInt() and 255) shl 8)
            // Each byte enters the high bits and is shifted out most significant bit first; the
            // final mask keeps 16 bits.
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        }
        return crc and 0xFFFF
    }

    /**
     * toInt keeps the low 32 bits, so a CRC above 0x7FFFFFFF becomes a negative Int with the same
     * bits.
     */
    fun getCRC32(data: ByteArray?): Int = CRC32().apply { update(data ?: ByteArray(0)) }.value.toInt()
}
