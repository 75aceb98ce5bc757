package com.selriro.st.ktln

/** The watch connection / install state the device picker resets on a new choice. */
sealed class DeviceState {
    class Disconnected : DeviceState()
    class Idle : DeviceState()
}
