/*
 * Callback with one int code, such as 2, -1, -2 or a list position.
 */
package com.selriro.st.BluetoothConnect;

public interface MyListener {
    void  click(int id);
}
