/*
 * Sets up the main screen and turns RxAndroidBle logging up to verbose. It then gets the device's
 * Bluetooth adapter and, if there is none or it is switched off, asks the system to prompt the
 * user to turn Bluetooth on. The lifecycle overrides below only pass through to the superclass.
 */
package com.selriro.st;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.polidea.rxandroidble2.LogConstants;
import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;

public class Main2Activity extends AppCompatActivity {
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothManager bluetoothManager;

    public Main2Activity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main2);
        new Handler();
        // Only the log level is set; the other log options keep their values.
        RxBleClient.updateLogOptions(new LogOptions.Builder().setLogLevel(LogConstants.VERBOSE).build());
        this.bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on a device without Bluetooth, so the check below tests for null
        // before calling isEnabled.
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        if (this.bluetoothAdapter ==null || !this.bluetoothAdapter.isEnabled()) {
            Intent bluetoothEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer comes back to onActivityResult with request code 7.
            this.startActivityForResult(bluetoothEnable, 7);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
