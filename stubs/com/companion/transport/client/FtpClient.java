// Stand-in for the watch companion transport SDK (not served): the transport client of one module.
// send() records the action and its data; deliver()/setChannelReady() play the watch's side.
package com.companion.transport.client;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.TransportDataItem;

import java.util.ArrayList;
import java.util.List;

public class FtpClient extends ClientFactory {
    public interface SendCallback {
        void onResultBack(DataTransportResult result);
    }

    public final String moduleName;
    public final List<TransportDataItem> sent = new ArrayList<>();
    private final List<ChannelListener> channelListeners = new ArrayList<>();
    public final List<DataListener> dataListeners = new ArrayList<>();
    private boolean channelReady;
    private boolean started;

    FtpClient(String moduleName) {
        this.moduleName = moduleName;
    }

    public void addChannelListener(ChannelListener listener) {
        channelListeners.add(listener);
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public boolean isTransportServiceConnected() {
        return started;
    }

    public boolean isAvailable() {
        return channelReady;
    }

    public void send(String action, DataBundle data) {
        send(action, data, null);
    }

    public void send(String action, DataBundle data, SendCallback callback) {
        TransportDataItem item = new TransportDataItem(moduleName);
        item.addAction(action);
        item.setData(data == null ? new DataBundle() : data);
        sent.add(item);
        int code = channelReady ? DataTransportResult.RESULT_OK : DataTransportResult.RESULT_FAILED_CHANNEL_UNAVAILABLE;
        if (callback != null) callback.onResultBack(new DataTransportResult(item, code));
        if (!channelReady) return;
        if (action.equals("enable_ap")) reply("on_ap_state_changed", 13);
        if (action.equals("disable_ap")) reply("on_ap_state_changed", 11);
        if (action.equals("enable_ftp")) reply("ftp_on_state_changed", 2);
    }

    /** The watch's answer to an action: a state event with key_new_state. */
    public void reply(String action, int state) {
        TransportDataItem item = new TransportDataItem(moduleName);
        item.addAction(action);
        DataBundle data = new DataBundle();
        data.values.put("key_new_state", state);
        item.setData(data);
        deliver(item);
    }

    public void setChannelReady(boolean ready) {
        channelReady = ready;
        for (ChannelListener l : channelListeners) l.onChannelChanged(ready);
    }

    public void deliver(TransportDataItem item) {
        for (DataListener l : new ArrayList<>(dataListeners)) l.onDataReceived(item);
    }
}
