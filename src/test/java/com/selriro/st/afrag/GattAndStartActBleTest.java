/*
 * Tests GattFragment and the StartActBle activity with StandInWatch answering as the watch at MAC.
 * The first test grants permissions, enables the shadow adapter and routes GATT calls to the watch
 * through BCentralFragmentTest.answerOnGatt. It then connects a BCentralManager stored in the
 * CardViewModel, and only once connected adds GattFragment to the same activity. The second test
 * builds StartActBle from an intent that carries an item and a position. It replaces the
 * activity's manager field before the search click, then follows scan, pick and remove through the
 * activity's public fields.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.selriro.st.R;
import com.selriro.st.bleza.StartActBle;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.utilities.BCentralManager;
import com.selriro.st.utilities.Item;
import com.selriro.st.viewmodel.CardViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;
import kotlin.Unit;
import standin.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class GattAndStartActBleTest {
    /**
     * Shares IBinFragmentTest's address so the watch, the GATT answer and the connect call agree.
     */
    private static final String MAC = IBinFragmentTest.MAC;

    @Test
    public void gattFragmentListsTheWatchsCharacteristicsAndATapTurnsOnNotifications() throws Exception {
        // Granted up front because, since API level 31, the platform ties BLE scanning and
        // connecting to these runtime permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BCentralFragmentTest.answerOnGatt(new StandInWatch(MAC, "GTR2-0042", 256), MAC);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        CardViewModel vm = new ViewModelProvider(menu).get(CardViewModel.class);
        // The manager wraps the view model's BLE client and a main-looper handler and is stored
        // back in the view model; the Kotlin error callback must return Unit.INSTANCE.
        vm.setManager(new BCentralManager(menu, vm.getBleClient(), new Handler(Looper.getMainLooper()), vm));
        vm.getManager().connectTo(MAC, vm.getConnectSettings(), error -> Unit.INSTANCE);
        // Connecting is asynchronous, so isConnected is polled before the fragment is built.
        IBinFragmentTest.await(() -> vm.getManager().isConnected());

        GattFragment gatt = new GattFragment();
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        menu.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gatt).commitNow();
        ListView list = gatt.requireView().findViewById(R.id.list_link);
        // Three rows are expected; their order is not relied on.
        assertEquals(3, list.getAdapter().getCount());
        // at advances until a row's text equals FIRMWARE's string form; if no row matches, getView
        // is asked past the end and the test fails there.
        int at = 0;
        while (!((TextView) list.getAdapter().getView(at, null, list)).getText().toString().equals(StandInWatch.FIRMWARE.toString())) at++;
        list.performItemClick(null, at, 0);
        BluetoothGattCharacteristic control = (BluetoothGattCharacteristic) list.getAdapter().getItem(at);
        // The tap must write ENABLE_NOTIFICATION_VALUE to the characteristic's first descriptor;
        // the write lands later, so the value is polled until set.
        IBinFragmentTest.await(() -> control.getDescriptors().get(0).getValue() != null);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, control.getDescriptors().get(0).getValue());
    }

    @Test
    public void startActBleShowsTheFaceAndScansForTheWatch() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // Gson fills only id, name and the thumbnail address, and every other Item field keeps its
        // default.
        Item item = new Gson().fromJson("{\"id\":\"1003\",\"name\":\"Ocean\",\"thumb_normal\":\"https://faces.example/thumbs/1003.png\"}", Item.class);
        StartActBle screen = Robolectric.buildActivity(StartActBle.class,
                new Intent(ctx, StartActBle.class).putExtra("item", item).putExtra("pos", 2)).setup().get();
        // The pos extra must reach the public position field, and the description must begin with
        // the face name and a line break.
        assertEquals(2, screen.position);
        assertTrue(screen.descriptionText.getText().toString().startsWith("Ocean\n"));
        // The logo loads asynchronously, so the drawable is polled for.
        IBinFragmentTest.await(() -> screen.logoImage.getDrawable() != null);
        assertTrue(screen.logoImage.getDrawable() != null);

        // the stand-in watch in place of the phone's BLE client; it answers a scan with itself
        screen.manager = new StandInWatch(MAC, "GTR2-0042", 256) {
            // Observable.just emits this single result and completes, so the search sees exactly
            // one device; -50 is passed as the RSSI.
            @Override
            public Observable<ScanResult> scanBleDevices(ScanSettings settings, ScanFilter... filters) {
                return Observable.just(new ScanResult(getBleDevice(MAC), -50, 0, ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null, IsConnectable.LEGACY_UNKNOWN));
            }
        };
        // The manager field has to be replaced before this click, which starts the scan.
        screen.searchButton.performClick();
        IBinFragmentTest.await(() -> screen.deviceList.getAdapter().getCount() == 1);
        TextView row = (TextView) screen.deviceList.getAdapter().getView(0, null, screen.deviceList);
        // A row shows the device name, then the address on a second line.
        assertEquals("Watch GTR2-0042\n" + MAC, row.getText().toString());
        // Picking the row must copy the name and address into the header and dispose of the scan
        // subscription.
        screen.deviceList.performItemClick(row, 0, 0);
        assertEquals("Watch GTR2-0042", screen.nameText.getText().toString());
        assertEquals(MAC, screen.addressText.getText().toString());
        assertTrue(screen.subscription.isDisposed());
        // Removing the device must clear installer and reset the info text to not_connected.
        screen.removeDeviceButton.performClick();
        assertNull(screen.installer);
        assertEquals(ctx.getString(R.string.not_connected), screen.infoText.getText().toString());
    }
}
