package com.selriro.st;

import a0.b.c.l;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import d.p.a.b0_2;
import d.p.a.m0.o_2;

import java.util.Objects;

public class Main2Activity extends a0.b.c.l {
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothManager bluetoothManager;

    public Main2Activity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main2);
        new Handler();
        Integer logLevel = 2;
        // Only the log level is given here. The other five options are null, so only the level is
        // taken from the new options and the rest keep their old values.
        b0_2 ni = new b0_2(logLevel, null, null, null, null, null);
        // merge the new log options into the current logger setup
        d.p.a.m0.s.a oldSetup = o_2.d_5;
        Objects.requireNonNull(oldSetup);
        // logLevel is set to 2 just above and is never null here, so the merged level is always 2.
        int mergedLevel = logLevel != null ? logLevel.intValue() : oldSetup.a_4;
        d.p.a.m0.s.a newSetup = new d.p.a.m0.s.a(mergedLevel, oldSetup.b, oldSetup.c, oldSetup.d_5, oldSetup.e, oldSetup.f);
        o_2.a("Received new options (%s) and merged with old setup: %s. New setup: %s", ni, oldSetup, newSetup);
        // The setup is replaced only after logging, so the message shows both the old and the new
        // setup.
        o_2.d_5 = newSetup;
        this.bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        // A missing or disabled adapter triggers the system enable prompt. Request code 7
        // identifies its result.
        if (this.bluetoothAdapter ==null || !this.bluetoothAdapter.isEnabled()) {
            Intent bluetoothEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(bluetoothEnable, 7);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dereferences a reference that is never set
        throw null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // dereferences a reference that is never set
        throw null;
    }
}
