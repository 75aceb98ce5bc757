// Stand-in for the watch companion transport SDK (not served): the key/value data of a message.
package com.wearable.transport.data;

import java.util.HashMap;

public class DataPacket {
    public final HashMap<String, Object> values = new HashMap<>();

    public void prepare() {
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }
}
