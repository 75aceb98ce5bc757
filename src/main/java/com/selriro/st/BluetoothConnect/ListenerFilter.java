/*
 * Callback that reports an int click and a String order choice.
 */
package com.selriro.st.BluetoothConnect;

public interface ListenerFilter {
     void click(int id);
     void order(String id);
}
