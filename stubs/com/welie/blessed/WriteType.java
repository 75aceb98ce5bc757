// Replacement for BLESSED's write type (not served; the code named it d.r.a.v).
package com.welie.blessed;

import android.bluetooth.BluetoothGattCharacteristic;

public enum WriteType {
    WITH_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT),
    WITHOUT_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

    final int writeType;

    WriteType(int writeType) {
        this.writeType = writeType;
    }
}
