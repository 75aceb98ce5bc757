/*
 * Robolectric tests drive the watch-face installer screen inside MainMenu, reached through the
 * navigation graph by openInstaller, which also puts the face file and the selected item into
 * MainViewModel. One test replaces the application's static BLE client with a StandInWatch, lets
 * the screen read the serial, taps the install button and uses assertReceived to check that the
 * watch got the exact bytes with their length and CRC32. The other tests check that without a
 * paired watch the button opens the sync sheet, and that the device sheet's scan list filters
 * results and saves the tapped watch into preferences. Each asynchronous step is waited for with
 * await, which keeps idling the main looper.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.widget.CheckBox;
import android.widget.ListView;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.frag_bs.BS_SyncDevice;
import com.selriro.st.frag_bs.BottomSheetDevices;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln.GBApplication;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.ktln_frag.FavoriteFragment;
import com.selriro.st.model_bin.InfoStat;
import com.selriro.st.stat.StatType;
import com.selriro.st.utilities.Item;
import com.selriro.st.viewmodel.BleViewModel;
import com.selriro.st.viewmodel.FirmwareViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import standin.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class IBinFragmentTest {
    /**
     * The first and third tests use this one address for two things, the stored paired watch and
     * the device behind the watch's scan result, so the stored address and the device always
     * match.
     */
    public static final String MAC = "C8:0F:10:AA:BB:01";

    /** Launches MainMenu and opens the .bin installer on the given face file, with the given face selected. */
    static IBinFragment openInstaller(MainMenu[] out, File face, Item selected) {
        // setup() moves the activity through create, start and resume, so its navigation host
        // exists before it is looked up below.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // The method returns the fragment, so the activity comes back to the caller through the
        // one-element array.
        out[0] = menu;
        MainViewModel vm = new ViewModelProvider(menu).get(MainViewModel.class);
        // A null face leaves the view model's file untouched, which is how the tests without a
        // face open the screen.
        if (face != null) vm.setFile(face);
        vm.getSelectedItem().setValue(selected);
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController nav = host.getNavController();
        nav.navigate(R.id.ibinFragment);
        // Navigation commits its fragment transaction on the main looper, so the looper is idled
        // before the new destination is read.
        shadowOf(Looper.getMainLooper()).idle();
        // After navigate, the primary navigation fragment of the host's child manager is the
        // installer that was just shown.
        return (IBinFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Polls up to 200 times, 25 ms apart, so it waits about five seconds at most. It never fails
     * by itself, so callers assert after it. The last idle runs work posted during the final
     * round.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The watch finished with the face's bytes, announced with their length and CRC32. */
    static void assertReceived(StandInWatch watch, byte[] face) {
        assertTrue(watch.finished());
        assertArrayEquals(face, watch.received());
        // The cast keeps the low 32 bits of the checksum's long value, so it can be compared as an
        // int with the four bytes taken from fwInfo at offset 6. The length is the four bytes at
        // offset 2.
        CRC32 crc = new CRC32();
        crc.update(face);
        assertEquals((int) crc.getValue(), StandInWatch.le(watch.fwInfo(), 6, 4));
        assertEquals(face.length, StandInWatch.le(watch.fwInfo(), 2, 4));
    }

    @Test
    public void installsTheSelectedFaceOnThePairedWatch() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // These prefs pick the GTS 2 model and store MAC as the paired watch, so the screen starts
        // with a watch to install on.
        ExtensionsKt.setPref(ctx, "device", "gts");
        ExtensionsKt.setPref(ctx, "gts", "GTS_2");
        ExtensionsKt.setPref(ctx, "dev_ble", MAC);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The serial given here is the one awaited from BleViewModel below, and the 256 is checked
        // later in the two bytes of fwInfo at offset 10.
        StandInWatch watch = new StandInWatch(MAC, "GTS2-A0123456789", 256);
        Field client = GBApplication.class.getDeclaredField("rxBleClient");
        client.setAccessible(true);
        client.set(null, watch);
        byte[] face = new byte[1000];
        // A fixed seed gives the same 1000 bytes on every run, so a failed comparison can be
        // repeated.
        new Random(5).nextBytes(face);
        File file = new File(ctx.getCacheDir(), "face.bin");
        Files.write(file.toPath(), face);

        MainMenu[] menu = new MainMenu[1];
        IBinFragment installer = openInstaller(menu, file, CardTestBase.face("1002"));
        BleViewModel ble = new ViewModelProvider(menu[0]).get(BleViewModel.class);
        // Installing is started only after the serial has arrived from the watch.
        await(() -> "GTS2-A0123456789".equals(ble.getSerial().getValue()));
        ImageView thumbnail = installer.requireView().findViewById(R.id.img_install);
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable); // the selected face's thumbnail, not the placeholder shape
        installer.requireView().findViewById(R.id.bt_set_on_search).performClick();
        // The end of the install is detected when a child fragment tagged fragFav appears on the
        // installer.
        await(() -> installer.getChildFragmentManager().findFragmentByTag("fragFav") != null);

        assertReceived(watch, face);
        // The third constructor argument, 256, must come back in the two bytes of fwInfo at offset
        // 10.
        assertEquals(256, StandInWatch.le(watch.fwInfo(), 10, 2));
        assertTrue(installer.getChildFragmentManager().findFragmentByTag("fragFav") instanceof FavoriteFragment);
        FirmwareViewModel firmware = new ViewModelProvider(menu[0]).get(FirmwareViewModel.class);
        await(() -> firmware.getStatState().getValue() != null); // posted from the install's coroutine
        InfoStat stat = firmware.getStatState().getValue();
        assertEquals(StatType.Notify_ver2, stat.getType());
        // The statistic's token is the serial the watch reported.
        assertEquals("GTS2-A0123456789", stat.getToken());
    }

    @Test
    public void withoutAPairedWatchTheButtonOpensTheSyncSheet() {
        // Only the model is set and no dev_ble address is stored, so the screen has no paired
        // watch.
        ExtensionsKt.setPref(ApplicationProvider.getApplicationContext(), "device", "gtr");
        MainMenu[] menu = new MainMenu[1];
        IBinFragment installer = openInstaller(menu, null, null);
        Button search = installer.requireView().findViewById(R.id.bt_set_on_search);
        // With no paired watch, the install button shows the start-scanning text instead.
        assertEquals(installer.getString(R.string.discovery_start_scanning), search.getText().toString());
        search.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) menu[0].getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertEquals(R.id.bs_syncDevice, host.getNavController().getCurrentDestination().getId());
        // Index 1 is used because the installer is the host's first child and the sheet is added
        // after it.
        BS_SyncDevice sheet = (BS_SyncDevice) host.getChildFragmentManager().getFragments().get(1);
        TextView message = sheet.requireView().findViewById(R.id.textView180);
        assertTrue(message.getText().toString().contains(installer.getString(R.string.companion_app)));
    }

    @Test
    public void theDeviceSheetStoresTheChosenWatch() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        ExtensionsKt.setPref(ctx, "device", "gts");
        // The scan and connect permissions are granted so that the device sheet can start a
        // Bluetooth LE scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainMenu[] menu = new MainMenu[1];
        IBinFragment installer = openInstaller(menu, null, null);
        // Tapping this view opens the device sheet. Its scan callback is registered
        // asynchronously, so the test waits for it next.
        installer.requireView().findViewById(R.id.textView139).performClick();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        await(() -> !scanner.getScanCallbacks().isEmpty());

        BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(other).setName("Headphones");
        BluetoothDevice watch = adapter.getRemoteDevice(MAC);
        shadowOf(watch).setName("GTS 2");
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // Both results have no scan record and a timestamp of 0. Only their devices and names
        // matter to the list.
        callback.onScanResult(1, new ScanResult(other, null, -60, 0));
        callback.onScanResult(1, new ScanResult(watch, null, -50, 0));
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) menu[0].getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        BottomSheetDevices sheet = (BottomSheetDevices) host.getChildFragmentManager().getFragments().get(1);
        ListView list = sheet.requireView().findViewById(R.id.lsscan);
        // With the box clear, only one of the two devices found is listed.
        assertEquals(1, list.getAdapter().getCount());
        CheckBox all = sheet.requireView().findViewById(R.id.checkBox3);
        all.performClick(); // ticked: every device found, not only the chosen model's
        assertEquals(2, list.getAdapter().getCount());
        all.performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 is the watch, the only row while the box is clear. Tapping it stores both its
        // address and its name.
        shadowOf(list).performItemClick(0);
        assertEquals(MAC, ExtensionsKt.getPref(ctx, "dev_ble"));
        assertEquals("GTS 2", ExtensionsKt.getPref(ctx, "dev_ble_name"));
    }
}
