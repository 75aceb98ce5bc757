// Stand-in for the watch companion transport SDK (not served; the code names it
// com.companion.transport.client): creates the client of a transport module; a device stand-in
// that records what is sent and hands the watch's replies to the listeners.
package com.companion.transport.client;

import android.content.Context;

import com.normezo.watch.transport.TransportDataItem;

public abstract class ClientFactory {
    public interface ChannelListener {
        void onChannelChanged(boolean ready);
    }

    public interface DataListener {
        void onDataReceived(TransportDataItem item);
    }

    public static ClientFactory create(Context context, String moduleName) {
        return new FtpClient(moduleName);
    }
}
