/*
 * Splits an Int into bytes, lowest byte first, for BLE packets.
 */
package com.selriro.st.utilities

/** Little-endian integers as BLE packet bytes. */
object BLETypeConversions {
    /**
     * For example, 0x1234 gives 0x34 then 0x12; bits above 16 are dropped.
     */
    fun fromUint16(value: Int): ByteArray = byteArrayOf(value.toByte(), (value shr 8).toByte())

    fun fromUint32(value: Int): ByteArray =
        byteArrayOf(value.toByte(), (value shr 8).toByte(), (value shr 16).toByte(), (value shr 24).toByte())
}
