// Replacement for BLESSED's central callback (not served; the code named it d.r.a.b).
package com.welie.blessed;

import android.bluetooth.le.ScanResult;

public abstract class BluetoothCentralManagerCallback {
    public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
    }

    public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
    }

    public void onDisconnectedPeripheral(BluetoothPeripheral peripheral) {
    }
}
