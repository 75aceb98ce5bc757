// Stand-in for the watch companion transport SDK (not served; the code names it
// com.wearable.transport.data): one message of a module, an action with its data.
package com.wearable.transport.data;

public class DataItem {
    private final String moduleName;
    private final String action;
    private final DataPacket data;

    public DataItem(String moduleName, String action, DataPacket data) {
        this.moduleName = moduleName;
        this.action = action;
        this.data = data;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getAction() {
        return action;
    }

    public DataPacket getData() {
        return data;
    }
}
