/*
 * Callback that hands back a single Uri.
 */
package com.selriro.st.BluetoothConnect;

import android.net.Uri;

public interface ListenerURI {
     void returnURI(Uri path);
}
