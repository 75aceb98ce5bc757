// Replacement for the BLESSED BLE central (not served; the code named it d.r.a.a): scanning over
// android.bluetooth's LE scanner, reporting each device found to the callback on the handler, and
// connecting peripherals by address (their GATT work is in BluetoothPeripheral).
package com.welie.blessed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

@SuppressLint("MissingPermission")
public class BluetoothCentralManager {
    private final Context context;
    private final BluetoothAdapter adapter;
    private final BluetoothCentralManagerCallback callback;
    private final Handler handler;
    private BluetoothLeScanner scanner;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.post(() -> callback.onDiscoveredPeripheral(new BluetoothPeripheral(result.getDevice()), result));
        }
    };

    public BluetoothCentralManager(Context context, BluetoothCentralManagerCallback callback, Handler handler) {
        this.context = context;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.callback = callback;
        this.handler = handler;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** Scans for every LE device; nothing happens while Bluetooth is off. */
    public void scanForPeripherals() {
        scanner = isBluetoothEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) scanner.startScan(scanCallback);
    }

    public void stopScan() {
        if (scanner != null) scanner.stopScan(scanCallback);
        scanner = null;
    }

    /** The peripheral at a valid address (AA:BB:CC:DD:EE:FF). */
    public BluetoothPeripheral getPeripheral(String address) {
        return new BluetoothPeripheral(adapter.getRemoteDevice(address));
    }

    /** Connects over GATT; the central callback hears of the connection once services are known. */
    public void connectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        peripheral.connect(context, handler, callback, peripheralCallback);
    }

    public void cancelConnection(BluetoothPeripheral peripheral) {
        peripheral.disconnect();
    }
}
