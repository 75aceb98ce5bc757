/*
 * Callback for apply and for checking or unchecking by int or String.
 */
package com.selriro.st.BluetoothConnect;

public interface ListenerTags {
    void apply();
    void check(int i);
    void check(String i);
    void uncheck(String i);
    void uncheck(int i);
}
