/*
 * Drives the chat fragment end to end under Robolectric. It stores a watch address, grants the
 * connect permission, enables the shadow adapter with a named remote device, and hosts the
 * fragment in a MainMenu activity. The action button starts the connection, and the test polls the
 * toolbar until it reports the device name. The text sent with the send button is then read back
 * from the shadow socket's output sink.
 */
package com.selriro.st.BluetoothConnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.afrag.IBinFragmentTest;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class BluetoothChatFragmentTest {
    @Test
    public void connectsToTheStoredWatchAndSendsTheTypedText() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // The address is stored under "dev_ble" before the fragment exists, and the same address
        // is the remote device that gets a name below.
        ExtensionsKt.setPref(ctx, "dev_ble", IBinFragmentTest.MAC);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The name set here is the one the toolbar title must show once connected.
        shadowOf(adapter.getRemoteDevice(IBinFragmentTest.MAC)).setName("GTR");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        BluetoothChatFragment chat = new BluetoothChatFragment();
        // commitNow attaches the fragment synchronously, so its views and buttons exist for the
        // clicks that follow.
        menu.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();

        chat.actionButton.performClick();
        Toolbar toolbar = chat.requireView().findViewById(R.id.toolbar);
        // The connection completes asynchronously, so the title is polled before it is asserted.
        IBinFragmentTest.await(() -> "Connected to GTR".contentEquals(String.valueOf(toolbar.getTitle())));
        assertEquals("Connected to GTR", String.valueOf(toolbar.getTitle()));
        EditText text = chat.requireView().findViewById(R.id.edit_text_out);
        text.setText("hello watch");
        chat.sendButton.performClick();
        // An emptied field shows the send path consumed the typed text.
        assertEquals("", text.getText().toString());
        // Reads what the connected thread wrote to its socket; the 11 bytes are exactly the length
        // of "hello watch".
        InputStream sent = shadowOf(chat.chatService.connectedThread.socket).getOutputStreamSink();
        byte[] bytes = new byte[11];
        assertEquals(11, sent.read(bytes));
        assertEquals("hello watch", new String(bytes));
    }
}
