/*
 * Two click handlers for BluetoothChatFragment that work directly on its views and chat service.
 * The send handler takes the typed text and does nothing when it is empty. It shows a toast when
 * the service is not connected, and otherwise writes the text's bytes and empties the field. The
 * action handler validates the stored address and asks the fragment to connect to it.
 */
package com.selriro.st.BluetoothConnect;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;

/** The chat's send button: writes the typed text to the connected device and clears the field. */
class SendButtonListener implements View.OnClickListener {
    private final BluetoothChatFragment fragment;

    SendButtonListener(BluetoothChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EditText field = fragment.requireView().findViewById(R.id.edit_text_out);
        String message = field.getText().toString();
        // Empty text is ignored silently, with no toast.
        if (message.isEmpty()) return;
        if (fragment.chatService.state != BluetoothChatService.STATE_CONNECTED) {
            Toast.makeText(fragment.getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        // getBytes() encodes the text with the platform's default charset.
        fragment.chatService.write(message.getBytes());
        // The fragment's shared buffer is emptied and then shown, which leaves the input field
        // blank.
        fragment.outStringBuffer.setLength(0);
        field.setText(fragment.outStringBuffer);
    }
}

/** The chat's action button: connects (secure) to the stored watch (pref "dev_ble"). */
class ActionButtonListener implements View.OnClickListener {
    private final BluetoothChatFragment fragment;

    ActionButtonListener(BluetoothChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String address = ExtensionsKt.adress(fragment.requireContext());
        // checkBluetoothAddress accepts only upper-case, colon-separated hex such as
        // "00:11:22:AA:BB:CC", and it rejects null.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Toast.makeText(fragment.getActivity(), R.string.not_correct_data, Toast.LENGTH_SHORT).show();
            return;
        }
        // The address is passed as the "device_address" extra of an otherwise empty Intent.
        fragment.connectToDevice(new Intent().putExtra("device_address", address), true);
    }
}
