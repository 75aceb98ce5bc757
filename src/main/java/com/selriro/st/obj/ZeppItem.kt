/*
 * Holds one device record as immutable values: identifiers, display name, firmware, MAC address,
 * and integer status and time fields, with data-class equality and copying.
 */
package com.selriro.st.obj

data class ZeppItem(
    val activeStatus: Int,
    val additionalInfo: String,
    val applicationTime: Int,
    val bindingStatus: Int,
    val deviceId: String,
    val deviceSource: Int,
    val deviceType: Int,
    val displayName: String,
    val firmwareVersion: String,
    val lastActiveStatusUpdateTime: Int,
    val lastBindingPlatform: String,
    val lastDataSyncTime: Int,
    val lastStatusUpdateTime: Int,
    val macAddress: String
)
