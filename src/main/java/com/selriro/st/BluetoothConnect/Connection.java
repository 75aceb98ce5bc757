/*
 * Fetches the shared application instance once, when constructed.
 */
package com.selriro.st.BluetoothConnect;

import com.selriro.st.ktln.GBApplication;

public class Connection {
    GBApplication app;
    public Connection() {
        app = GBApplication.getInstance();
    }

}
