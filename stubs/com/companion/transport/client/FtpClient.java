// Stand-in for the watch companion transport SDK (not served): the transport client of one module.
// send() records the action and its data; deliver()/setChannelReady() play the watch's side.
package com.companion.transport.client;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.TransportDataItem;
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

    public interface ResultCallback {
        void onResultBack(DataTransportResult result);
    }

    public boolean isAvailable() {
        return channelReady;
    }

    public void send(String action, DataBundle bundle) {
        send(action, bundle, null);
    }

    /** Records the bundle as a DataPacket and answers with the item's action and the channel's state. */
    public void send(String action, DataBundle bundle, ResultCallback callback) {
        DataPacket packet = new DataPacket();
        for (String key : bundle.keySet()) packet.values.put(key, bundle.get(key));
        send(action, packet, null);
        TransportDataItem item = new TransportDataItem(moduleName);
        item.addAction(action);
        if (callback != null) callback.onResultBack(new DataTransportResult(item, channelReady
                ? DataTransportResult.RESULT_OK : DataTransportResult.RESULT_FAILED_CHANNEL_UNAVAILABLE));
    }
}
