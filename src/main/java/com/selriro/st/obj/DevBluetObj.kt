package com.selriro.st.obj

/** A BLE device found by a scan. */
data class DevBluetObj(val name: String, val mac: String)
