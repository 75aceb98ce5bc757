package com.selriro.st.BluetoothConnect;

import com.selriro.st.App;

public class Connection {
    App app;
    public Connection() {
        app = App.getInstance();
    }

}
