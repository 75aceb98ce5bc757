// Stand-in for the watch companion transport SDK (not served): the transport client of one module.
// send() records the action and its data; deliver()/setChannelReady() play the watch's side.
package com.companion.transport.client;

import com.wearable.transport.data.DataItem;
import com.wearable.transport.data.DataPacket;

import java.util.ArrayList;
import java.util.List;

public class FtpClient extends ClientFactory {
    public interface SendCallback {
        void onResultBack(int resultCode);
    }

    public final String moduleName;
    public final List<DataItem> sent = new ArrayList<>();
    private final List<ChannelListener> channelListeners = new ArrayList<>();
    private final List<DataListener> dataListeners = new ArrayList<>();
    private boolean channelReady;

    FtpClient(String moduleName) {
        this.moduleName = moduleName;
    }

    public void addChannelListener(ChannelListener listener) {
        channelListeners.add(listener);
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public boolean isTransportServiceConnected() {
        return channelReady;
    }

    public void send(String action, DataPacket packet, SendCallback callback) {
        sent.add(new DataItem(moduleName, action, packet));
        if (callback != null) callback.onResultBack(channelReady ? 0 : 1);
    }

    public void setChannelReady(boolean ready) {
        channelReady = ready;
        for (ChannelListener l : channelListeners) l.onChannelChanged(ready);
    }

    public void deliver(DataItem item) {
        for (DataListener l : dataListeners) l.onDataReceived(item);
    }
}
