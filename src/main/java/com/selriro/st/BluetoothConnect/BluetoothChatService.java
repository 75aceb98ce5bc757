/*
 * Manages one classic-Bluetooth serial link and reports each step to a Handler as numbered
 * messages. A ConnectThread opens an RFCOMM socket and, on success, calls connected(). connected()
 * starts a ConnectedThread that loops reading and posting copies of what it read, and write()
 * hands outgoing bytes to that thread. A failure in either thread goes through failed(), which
 * posts a toast text and resets state to STATE_NONE. state is written by the caller's thread and
 * by both worker threads, while the synchronized methods serialize the changes that post a state
 * message.
 */
package com.selriro.st.BluetoothConnect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The classic-Bluetooth (RFCOMM) chat service: a connect thread opens the socket to a device, a
 * connected thread reads from it and writes to it. What happens goes to the handler: 1 state
 * change (arg1 = state), 2 read (arg1 = length, obj = bytes), 3 write (obj = bytes), 4 device name
 * ("device_name"), 5 toast ("toast"). MenuActivity, AlertViewItem and TaskDowloadWFZ only pass it
 * along.
 */
@SuppressLint("MissingPermission")
public class BluetoothChatService {
    /** The serial port profile's service record. */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_NONE = 0, STATE_CONNECTING = 2, STATE_CONNECTED = 3;
    private final Handler handler;
    public int state = STATE_NONE;
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;

    public BluetoothChatService(Handler handler) {
        this.handler = handler;
    }

    public synchronized void notifyStateChanged() {
        // arg1 carries the new state and arg2 is unused.
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    /** Sends bytes to the connected device; nothing while not connected. */
    public void write(byte[] out) {
        ConnectedThread thread;
        // State and thread are read together under the lock, then the blocking socket write runs
        // outside it, so connected() and failed() are not held up.
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            thread = connectedThread;
        }
        thread.write(out);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // The connect thread has finished its work, so the reference is dropped.
        connectThread = null;
        (connectedThread = new ConnectedThread(socket)).start();
        // The device name is posted before the state change, so receivers see the name before
        // STATE_CONNECTED.
        send(4, "device_name", device.getName());
        state = STATE_CONNECTED;
        notifyStateChanged();
    }

    private synchronized void failed(String toast) {
        send(5, "toast", toast);
        state = STATE_NONE;
        notifyStateChanged();
    }

    private void send(int what, String key, String value) {
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final BluetoothSocket socket;

        public ConnectThread(BluetoothDevice device, boolean secure) {
            this.device = device;
            BluetoothSocket s = null;
            try {
                // A failure here leaves socket null; run() then catches the resulting
                // NullPointerException from connect() and reports failure.
                s = secure ? device.createRfcommSocketToServiceRecord(SERIAL_PORT)
                        : device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT);
            } catch (IOException ignored) {
            }
            socket = s;
            // This runs in the constructing thread, and posts no state message; only connected()
            // and failed() post one.
            state = STATE_CONNECTING;
        }

        @Override
        public void run() {
            try {
                socket.connect();
            } catch (IOException | NullPointerException e) {
                // Closes the half-open socket before reporting, and run() returns without calling
                // connected().
                cancel();
                failed("Unable to connect device");
                return;
            }
            connected(socket, device);
        }

        public void cancel() {
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public class ConnectedThread extends Thread {
        final BluetoothSocket socket;
        private InputStream in;
        private OutputStream out;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            // One 1024-byte buffer is reused for every read.
            byte[] buffer = new byte[1024];
            try {
                // The loop ends when read returns -1 at stream end or throws, for example after
                // cancel() closes the socket.
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    // clone() gives each message its own bytes, since the next read overwrites the
                    // buffer; arg1 = n tells how many leading bytes are valid.
                    handler.obtainMessage(2, n, -1, buffer.clone()).sendToTarget();
                }
            } catch (IOException ignored) {
            }
            // Loss is reported only if the service still counts itself as connected, so a failure
            // that already reset state is not reported twice.
            if (state == STATE_CONNECTED) failed("Device connection was lost");
        }

        void write(byte[] bytes) {
            try {
                out.write(bytes);
                // The message carries the caller's own array, not a copy.
                handler.obtainMessage(3, -1, -1, bytes).sendToTarget();
            } catch (IOException e) {
                // Runs failed() on the caller's thread, which posts the toast and sets STATE_NONE.
                failed("Device connection was lost");
            }
        }

        public void cancel() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
