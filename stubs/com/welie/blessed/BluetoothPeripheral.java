// Replacement for BLESSED's peripheral (not served; the code named it d.r.a.c): a found device.
package com.welie.blessed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

public class BluetoothPeripheral {
    private final BluetoothDevice device;

    public BluetoothPeripheral(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The advertised name, "" when the device has none. */
    @SuppressLint("MissingPermission")
    public String getName() {
        String name = device.getName();
        return name == null ? "" : name;
    }
}
