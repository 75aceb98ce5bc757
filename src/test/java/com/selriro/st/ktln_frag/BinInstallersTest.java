/*
 * Runs two scanning installer screens, IBinFragment and BinBandFragment, on top of a MainMenu.
 * setUp swaps GBApplication's static rxBleClient for a StandInWatch with a fixed address and name
 * before MainMenu is built, so the screens' scans find that watch. show adds a screen to
 * android.R.id.content and idles the looper. searchOpensTheDeviceSheet presses search and polls
 * until the child sheet tagged dev_list appears. The tests check the location-permission step, the
 * device sheet, and that once dev_ble holds the watch's address a second search yields a presenter
 * connection.
 */
package com.selriro.st.ktln_frag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.frag_bs.BottomSheetDevices;
import com.selriro.st.frag_bs.PermissionsGEO_BS;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln.GBApplication;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.mod_band.BinBandFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import standin.watch.StandInWatch;

/** The Moxy .bin installers without a paired watch: the scan finds the stand-in watch and opens the device sheet. */
@RunWith(RobolectricTestRunner.class)
public class BinInstallersTest {
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        ExtensionsKt.setPref(ctx, "device", "gts");
        // rxBleClient is static, hence it is set on null. It is replaced before MainMenu is built
        // so the activity and its screens are created after the swap.
        Field client = GBApplication.class.getDeclaredField("rxBleClient");
        client.setAccessible(true);
        client.set(null, new StandInWatch("C8:0F:10:AA:BB:01", "GTS2-A0123456789", 256));
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    private <T extends Fragment> T show(T screen) {
        // commitNow attaches the screen synchronously, so its view exists when show returns. The
        // idle then runs anything it posted.
        menu.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void searchOpensTheDeviceSheet(Fragment screen) throws InterruptedException {
        screen.requireView().findViewById(R.id.bt_set_on_search).performClick();
        // Polls up to 100 times 25 ms apart, about 2.5 s in all, idling the main looper each round
        // so UI work posted by the scan can run.
        for (int i = 0; i < 100 && screen.getChildFragmentManager().findFragmentByTag("dev_list") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(screen.getChildFragmentManager().findFragmentByTag("dev_list") instanceof BottomSheetDevices);
    }

    @Test
    public void iBinFragmentAsksForLocationAndScans() throws Exception {
        shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        IBinFragment screen = show(new IBinFragment());
        PermissionsGEO_BS sheet = (PermissionsGEO_BS) screen.getChildFragmentManager().findFragmentByTag("perm");
        sheet.requireView().findViewById(R.id.button54).performClick(); // Allow
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        // Allow requests ACCESS_FINE_LOCATION alone with request code 2, and the progress bar and
        // search button are visible right after.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertEquals(View.VISIBLE, screen.requireView().findViewById(R.id.progressBar11).getVisibility());
        assertEquals(View.VISIBLE, screen.requireView().findViewById(R.id.bt_set_on_search).getVisibility());
        searchOpensTheDeviceSheet(screen);
        // The user leaves the screen
        menu.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        // commitNow removes the screen at once, so isAdded is false without idling.
        assertFalse(screen.isAdded());
    }

    @Test
    public void binBandFragmentScansAndConnectsToThePairedWatch() throws Exception {
        BinBandFragment screen = show(new BinBandFragment());
        searchOpensTheDeviceSheet(screen);
        // With dev_ble now set to the StandInWatch's address, the next search is expected to
        // connect rather than only list.
        ExtensionsKt.setPref(menu, "dev_ble", "C8:0F:10:AA:BB:01");
        screen.requireView().findViewById(R.id.bt_set_on_search).performClick();
        // Uses the same 100 by 25 ms budget as the sheet wait, and getConnection stays null until
        // the presenter has connected.
        for (int i = 0; i < 100 && screen.getMainPresenter().getConnection() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(screen.getMainPresenter().getConnection() != null);
    }
}
