package com.selriro.st.BluetoothConnect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selriro.st.R;

/**
 * This fragment controls Bluetooth to communicate with other devices.
 */
public class BluetoothChatFragment extends Fragment {

    private static final String TAG = "BluetoothChatFragment";

    // Name of the connected device
    public String connectedDeviceName = null;
    // Member fields
    public BluetoothAdapter bluetoothAdapter = null;
    public BluetoothChatService chatService = null;
    public Button sendButton, actionButton;
    public Toolbar toolbar;
    public StringBuffer outStringBuffer;

    @Override

    public void onViewCreated(View v, Bundle savedInstanceState) {

        ListView mconversationView = v.findViewById(R.id.in);
        EditText mOutEditText = v.findViewById(R.id.edit_text_out);
        sendButton = v.findViewById(R.id.button_send);
        actionButton = v.findViewById(R.id.button);
        toolbar = v.findViewById(R.id.toolbar);

    }

    /**
     * Codes 1 and 2 come from device picking, secure and insecure. Code 3 is the enable-Bluetooth
     * request started below. A cancelled pick does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectToDevice(data, true);
                }
                break;
            case 2:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectToDevice(data, false);
                }
                break;
            case 3:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a chat session
                    setupChat2();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(getActivity(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    // Without Bluetooth the chat cannot run, so the host activity is closed.
                    getActivity().finish();
                }
        }
    }

    /**
     * Establish connection with other divice
     *
     * @param data   An {@link Intent} with the "device_address" extra.
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    public final void connectToDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras()
                .getString("device_address");
        // Get the BluetoothDevice object
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        BluetoothChatService service = chatService;
        // Holding the service's monitor keeps the state check and the thread swaps in one step for
        // other code synchronizing on the same service.
        synchronized (service) {
            Log.d("BluetoothChatService", "connect to: " + device);
            // A pending connect attempt is cancelled only while state is 2. An established
            // connection is always dropped, so the new attempt replaces it.
            if (service.state == 2) {
                BluetoothChatService.ConnectThread connectThread = service.connectThread;
                if (connectThread != null) {
                    connectThread.cancel();
                    service.connectThread = null;
                }
            }
            BluetoothChatService.ConnectedThread connectedThread = service.connectedThread;
            if (connectedThread != null) {
                connectedThread.cancel();
                service.connectedThread = null;
            }
            (service.connectThread = service.new ConnectThread(device, secure)).start();
            // Listeners are notified after the new connect thread has started.
            service.notifyStateChanged();
        }
    }

    /**
     * Needs sendButton and actionButton from onViewCreated, so it must run after the view exists.
     * Each call creates a new chatService and replaces the old one.
     */
    public final void setupChat2() {
        Log.d(TAG, "setupChat()");

        // Initialize the send button with a listener that for click events
        sendButton.setOnClickListener(new SendButtonListener(this));
        // Initialize the BluetoothChatService to perform bluetooth connections
        chatService = new BluetoothChatService(handler);
        // Initialize the buffer for outgoing messages
        outStringBuffer = new StringBuffer("");

        actionButton.setOnClickListener(new ActionButtonListener(this));
    }

    // The Handler that gets information back from the BluetoothChatService
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FragmentActivity activity = getActivity();

            switch (msg.what) {
                case 1:
                    break;
                case 3:
                    byte[] writeBuf = (byte[]) msg.obj;
                    Log.i(TAG, "handleMessage: " + new String(writeBuf));

                    break;
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    Log.i(TAG, "readMessage: " + readMessage);
                    break;
                case 4:
                    // save the connected device's name
                    connectedDeviceName = msg.getData().getString("device_name");
                    // The activity is null once the fragment is detached, so UI updates are
                    // skipped then. The device name is stored regardless.
                    if (null != activity) {
                        Toast.makeText(activity, "Connected to "
                                + connectedDeviceName, Toast.LENGTH_SHORT).show();
                        toolbar.setTitle("Connected to "
                                + connectedDeviceName);
                    }
                    break;
                case 5:
                    if (null != activity) {
                        Toast.makeText(activity, msg.getData().getString("toast"),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // getDefaultAdapter returns null on devices without Bluetooth, and the host activity is
        // then finished.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            FragmentActivity activity = getActivity();
            Toast.makeText(activity, "Bluetooth is not available", Toast.LENGTH_LONG)
                    .show();
            activity.finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bluetooth_chat, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_chat, container, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        super.onStart();
        // When Bluetooth is off, chat setup waits for the result of request 3. Otherwise setup
        // runs only when chatService does not exist yet.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 3);
            // Otherwise, setup the chat session
        } else if (chatService == null) {
            setupChat2();
        }
    }

}
