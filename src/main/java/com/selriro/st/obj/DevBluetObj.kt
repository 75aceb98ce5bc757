package com.selriro.st.obj

/** A Bluetooth device found by a scan: its name and MAC address. */
data class DevBluetObj(val name: String, val mac: String)
