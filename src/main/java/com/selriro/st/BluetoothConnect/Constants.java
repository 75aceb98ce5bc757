/*
 * Five message-type codes (1 to 5) and two string keys, declared as interface constants so any
 * class can share them.
 */
package com.selriro.st.BluetoothConnect;

public interface Constants {

    // Message types
    int MESSAGE_STATE_CHANGE = 1;
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;

    // Key names
    String DEVICE_NAME = "device_name";
    String TOAST = "toast";

}
