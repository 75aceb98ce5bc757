/*
 * Checks three screens of the older flow under Robolectric, each built from its own controller
 * with nothing shared between tests. BrouserActivity must load the URL passed in its "url" extra
 * into its webView. TransferActivity must request a permission with request code 0 during setup
 * and delete a cached file when torn down. Main2Activity must start the Bluetooth enable request
 * for a result with request code 7.
 */
package com.selriro.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The older flow's plain screens: the in-app browser, the transfer screen, the Bluetooth bootstrap. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Test
    public void theBrowserLoadsTheUrlItIsGiven() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BrouserActivity.class).putExtra("url", "https://selriro.com/terms");
        BrouserActivity page = Robolectric.buildActivity(BrouserActivity.class, intent).setup().get();

        assertEquals("https://selriro.com/terms", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void theTransferScreenAsksForStorageAndClearsTheCacheWhenClosed() throws Exception {
        ActivityController<TransferActivity> screen = Robolectric.buildActivity(TransferActivity.class).setup();
        // The request code is read from the last permission request the shadow recorded, so setup
        // alone has to trigger that request.
        assertEquals(0, shadowOf(screen.get()).getLastRequestedPermission().requestCode);
        // The file is created only after setup, so only the teardown below can remove it.
        File cached = new File(screen.get().getCacheDir(), "face.wfz");
        cached.createNewFile();

        screen.pause().stop().destroy();
        assertFalse(cached.exists());
    }

    @Test
    public void theBluetoothScreenAsksToTurnBluetoothOnAndCloses() {
        ActivityController<Main2Activity> screen = Robolectric.buildActivity(Main2Activity.class).setup();
        // The enable request has to be the first start-for-result the shadow queued during setup.
        ShadowActivity.IntentForResult asked = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertEquals(7, asked.requestCode);

        screen.pause().stop().destroy();
    }
}
