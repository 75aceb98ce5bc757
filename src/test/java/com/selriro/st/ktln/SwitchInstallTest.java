/*
 * Opens SwitchInstall with an ACTION_VIEW intent for an external-storage document URI that is
 * backed by a real file. Its stream is registered on the shadow content resolver, and the tests
 * click button68. The screen then either copies the file and passes its path to MainMenu, which
 * routes to the BLE installer, or reports the read error in a toast and starts nothing.
 */
package com.selriro.st.ktln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.ExternalStorageDocs;
import com.selriro.st.R;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.ktln_alert.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SwitchInstallTest {
    @Test
    public void aSharedBinReachesTheBleInstallerWithThatFile() throws Exception {
        ExternalStorageDocs.tree("Download");
        File shared = new File(Environment.getExternalStorageDirectory(), "Download/shared.bin");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(shared.toPath(), bytes);
        // The document id is "primary:" followed by the path under external storage, matching the
        // file written just above.
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/shared.bin");

        // The content resolver hands out this one stream for the URI, so the file's bytes can be
        // read from it once.
        shadowOf(ApplicationProvider.getApplicationContext().getContentResolver()).registerInputStream(uri, new FileInputStream(shared));
        SwitchInstall switchInstall = Robolectric.buildActivity(SwitchInstall.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        String shown = ((TextView) switchInstall.findViewById(R.id.textView112)).getText().toString();
        // The screen's text ends with a newline and the shared file's name.
        assertTrue(shown, shown.endsWith("\nshared.bin"));
        switchInstall.findViewById(R.id.button68).performClick();
        Intent started = null;
        // The copy runs off the main thread, so this polls up to 100 times at 50 ms intervals for
        // the started activity.
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            started = shadowOf(switchInstall).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(MainMenu.class.getName(), started.getComponent().getClassName());
        // The "fileName" extra is the path of the app's own copy, whose bytes must equal the
        // shared file's.
        File cached = new File(started.getStringExtra("fileName"));
        assertArrayEquals(bytes, Files.readAllBytes(cached.toPath()));

        // MainMenu takes the file and asks for the BLE installer (bleFragment)
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, started).create().get();
        MainViewModel viewModel = new ViewModelProvider(menu).get(MainViewModel.class);
        assertEquals(cached, viewModel.getFile().getValue());
        assertEquals(Integer.valueOf(R.id.bleFragment), viewModel.getNavigation().getValue());
    }

    @Test
    public void aSharedFileThatCannotBeReadIsToldInAMessage() throws Exception {
        ExternalStorageDocs.tree("Download");
        File shared = new File(Environment.getExternalStorageDirectory(), "Download/shared.bin");
        Files.write(shared.toPath(), new byte[] {1, 2, 3, 4, 5});
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/shared.bin");
        FileInputStream unreadable = new FileInputStream(shared);
        // Reading from a closed FileInputStream throws an IOException with the message "Stream
        // Closed", which the screen shows as a toast.
        unreadable.close(); // the copy's read fails with an I/O error

        shadowOf(ApplicationProvider.getApplicationContext().getContentResolver()).registerInputStream(uri, unreadable);
        SwitchInstall switchInstall = Robolectric.buildActivity(SwitchInstall.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        switchInstall.findViewById(R.id.button68).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Stream Closed", ShadowToast.getTextOfLatestToast());
        // After the failed copy, no activity is started.
        assertNull(shadowOf(switchInstall).getNextStartedActivity());
    }
}
