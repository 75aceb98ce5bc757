package com.selriro.st.utilities

import java.util.UUID

/** The watch's firmware service characteristics. */
object NormezoService {
    val UUID_CHARACTERISTIC_FIRMWARE: UUID = UUID.fromString("00001531-0000-3512-2118-0009af100700")
    val UUID_CHARACTERISTIC_FIRMWARE_DATA: UUID = UUID.fromString("00001532-0000-3512-2118-0009af100700")
    val UUID_CHARACTERISTIC_3_CONFIGURATION: UUID = UUID.fromString("00000003-0000-3512-2118-0009af100700")
}
