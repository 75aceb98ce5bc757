// Stand-in for the watch companion transport SDK (not served; the code names it
// com.companion.transport.client): creates the client of a transport module; a device stand-in
// that records what is sent and hands the watch's replies to the listeners.
package com.companion.transport.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.normezo.watch.transport.TransportDataItem;

public abstract class ClientFactory {
    public interface ChannelListener {
        void onChannelChanged(boolean ready);
    }

    public interface DataListener {
        void onDataReceived(TransportDataItem item);
    }

    /** Every client made, so a test can reach the one a screen uses. */
    public static final List<FtpClient> clients = new ArrayList<>();

    public static ClientFactory create(Context context, String moduleName) {
        FtpClient client = new FtpClient(moduleName);
        clients.add(client);
        return client;
    }
}
