/*
 * Callback with an int code and a Uri; TaskDowloadWFZ sends 101 with the downloaded file.
 */
package com.selriro.st.BluetoothConnect;

import android.net.Uri;

public interface MyListenerSendPath {
    void  click(int id, Uri path);
}
