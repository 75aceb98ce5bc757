package com.selriro.st.BluetoothConnect;

/**
 * The classic-Bluetooth chat service. MenuActivity, AlertViewItem and TaskDowloadWFZ only pass it
 * along (MenuActivity never creates one), so no member is needed yet.
 */
public class BluetoothChatService {
}
