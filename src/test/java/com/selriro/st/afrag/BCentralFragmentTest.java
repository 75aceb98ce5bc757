/*
 * Exercises BCentralFragment, the BLE installer destination in MainMenu's navigation graph,
 * against a StandInWatch that answers on Robolectric's shadow GATT. answerOnGatt has to be called
 * for the MAC before the fragment connects, because it hooks the connection the app opens.
 * openInstaller stores the device, grants the Bluetooth permissions, navigates to the installer
 * and returns the NavController through a one-element array. The tests cover installing a
 * handed-over file, dropping the connection on back, the no-watch path through the sync sheet and
 * the MAC dialog, and the bug report and tutorial buttons.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.watch.GattWatch;
import standin.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class BCentralFragmentTest {
    @Test
    public void installsTheHandedOverFileOnThePairedWatch() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        String mac = IBinFragmentTest.MAC;
        ExtensionsKt.setPref(ctx, "device", "gtr");
        ExtensionsKt.setPref(ctx, "dev_ble", mac);
        // Both Bluetooth permissions are granted before the menu starts, so the installer can scan
        // and connect without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Marks the shadow adapter enabled so the installer finds Bluetooth on.
        shadowOf(adapter).setEnabled(true);
        StandInWatch watch = new StandInWatch(mac, "GTR2-0042", 256);
        // The hook is installed before MainMenu is built, so it is in place whenever the installer
        // connects.
        answerOnGatt(watch, mac);
        byte[] face = new byte[1000];
        // Seed 7 fills the 1000-byte face with the same bytes on every run, so what the watch
        // receives can be compared exactly.
        new Random(7).nextBytes(face);
        File file = new File(ctx.getCacheDir(), "shared.bin");
        Files.write(file.toPath(), face);

        // The file's path travels in the "fileName" extra; with it, MainMenu must open straight on
        // bleFragment, as the next assertions check.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, new Intent(ctx, MainMenu.class).putExtra("fileName", file.getPath())).setup().get();
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController nav = host.getNavController();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.bleFragment, nav.getCurrentDestination().getId());
        BCentralFragment installer = (BCentralFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertNotNull(((ImageView) installer.requireView().findViewById(R.id.img_install)).getDrawable()); // no face selected: the placeholder stays
        // The serial given to the StandInWatch only reaches the "serial" pref once the app has
        // talked to the watch.
        IBinFragmentTest.await(() -> "GTR2-0042".equals(ExtensionsKt.getPref(ctx, "serial")));
        Button button = installer.requireView().findViewById(R.id.bt_set_on_search);
        // With a watch paired, the button offers installing instead of scanning.
        assertEquals(installer.getString(R.string.inst_watch), button.getText().toString());
        assertTrue(((TextView) installer.requireView().findViewById(R.id.txtInfoWatch)).getText().toString().endsWith("GTR2-0042"));

        button.performClick();
        // The bytes are compared only after the app has navigated to savedDialog.
        IBinFragmentTest.await(() -> nav.getCurrentDestination().getId() == R.id.savedDialog);
        assertEquals(R.id.savedDialog, nav.getCurrentDestination().getId());
        IBinFragmentTest.assertReceived(watch, face);
    }

    @Test
    public void leavingTheScreenDropsTheWatchConnection() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        ExtensionsKt.setPref(ctx, "dev_ble", IBinFragmentTest.MAC);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        answerOnGatt(new StandInWatch(IBinFragmentTest.MAC, "GTR2-0042", 256), IBinFragmentTest.MAC);
        NavController[] nav = new NavController[1];
        BCentralFragment installer = openInstaller(nav);
        // installer.manager holds the fragment's watch connection; the test waits until it reports
        // connected before pressing back.
        IBinFragmentTest.await(() -> installer.manager.isConnected());
        assertTrue(installer.manager.isConnected());

        // backInstBin must return to mainFragment and leave the manager disconnected.
        installer.requireView().findViewById(R.id.backInstBin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.mainFragment, nav[0].getCurrentDestination().getId());
        assertFalse(installer.manager.isConnected());
    }

    /** The watch answers on the GATT connection the app opens to mac. */
    static void answerOnGatt(StandInWatch watch, String mac) {
        // Runs when the app opens a GATT connection to this MAC. It wraps the app's own callback
        // in a GattWatch, registers every service as discoverable with notifications allowed on
        // each characteristic, and makes the GattWatch the callback that the shadow reports to.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            GattWatch gattWatch = new GattWatch(watch, gatt, shadow.getGattCallback());
            gattWatch.services().forEach(s -> {
                shadow.addDiscoverableService(s);
                s.getCharacteristics().forEach(shadow::allowCharacteristicNotification);
            });
            shadow.setGattCallback(gattWatch);
            // The connection is reported from a posted main-looper task, so it reaches the app
            // only after the interceptor has returned.
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(mac));
        });
    }

    /** MainMenu for a GTR with the Bluetooth permissions granted, on the BLE installer; nav[0] is its controller. */
    private static BCentralFragment openInstaller(NavController[] nav) {
        ExtensionsKt.setPref(ApplicationProvider.getApplicationContext(), "device", "gtr");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The controller leaves through nav[0] because the return value is the fragment.
        nav[0] = host.getNavController();
        nav[0].navigate(R.id.bleFragment);
        // Idling completes the navigation, so the primary navigation fragment read next is the
        // installer.
        shadowOf(Looper.getMainLooper()).idle();
        return (BCentralFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void withoutAWatchTheButtonOpensTheSyncSheetAndTheMacDialogStoresOne() {
        Context ctx = ApplicationProvider.getApplicationContext();
        NavController[] navs = new NavController[1];
        BCentralFragment installer = openInstaller(navs);
        NavController nav = navs[0];
        Button button = installer.requireView().findViewById(R.id.bt_set_on_search);
        // This test stores no "dev_ble", so the button offers scanning.
        assertEquals(installer.getString(R.string.discovery_start_scanning), button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a watch, the click opens bs_syncDevice; popping it returns to the installer for
        // the MAC dialog.
        assertEquals(R.id.bs_syncDevice, nav.getCurrentDestination().getId());
        nav.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        installer.requireView().findViewById(R.id.textView46).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        // The field is found by position, the first child of the first child of the dialog's
        // custom frame, so a change to that layout breaks this lookup.
        EditText mac = (EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        mac.setText("c8:0f:10:aa:bb:01");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed lower-case MAC must be stored in the form IBinFragmentTest.MAC holds; after
        // that the device row shows and the button offers to connect.
        assertEquals(IBinFragmentTest.MAC, ExtensionsKt.getPref(ctx, "dev_ble"));
        assertEquals(View.VISIBLE, installer.requireView().findViewById(R.id.incl_dev).getVisibility());
        assertEquals(installer.getString(R.string.connect), button.getText().toString());
    }

    @Test
    public void theBugReportButtonOpensTheReportScreen() {
        NavController[] nav = new NavController[1];
        openInstaller(nav).requireView().findViewById(R.id.btBugReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // btBugReport must navigate from the installer to sendBugFragment.
        assertEquals(R.id.sendBugFragment, nav[0].getCurrentDestination().getId());
    }

    @Test
    public void theTutorialButtonPlaysTheHelpVideo() {
        NavController[] nav = new NavController[1];
        BCentralFragment installer = openInstaller(nav);
        installer.requireView().findViewById(R.id.bt_info_inst).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.totorialFragment, nav[0].getCurrentDestination().getId());
        NavHostFragment host = (NavHostFragment) installer.getParentFragment();
        // The tutorial is now the host's primary navigation fragment, so its VideoView is looked
        // up there and not in the installer.
        VideoView video = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.videoView);
        assertEquals("https://dialhub.example/tutorial.mp4", shadowOf(video).getVideoURIString());
        // The video keeps its 1.5 ratio inside the screen
        ViewGroup.LayoutParams size = video.getLayoutParams();
        // Whatever size keeps the ratio, both sides must fit within the display's pixel width and
        // height.
        assertTrue(size.width <= video.getResources().getDisplayMetrics().widthPixels
                && size.height <= video.getResources().getDisplayMetrics().heightPixels);
    }
}
