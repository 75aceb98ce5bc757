package com.selriro.st.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.selriro.st.obj.DevBluetObj
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral

/** The BLE central of the install screens and the devices its scans found. */
class CardViewModel(application: Application) : AndroidViewModel(application) {
    val devicess = ArrayList<DevBluetObj>()
    /** The number of devices found, each time one is added. */
    val scanUpdates = MutableLiveData<Int>()
    val scanning = MutableLiveData<Boolean>()
    val deviceSelected = MutableLiveData<Boolean>()

    val bleClient = object : BluetoothCentralManagerCallback() {
        override fun onDiscoveredPeripheral(peripheral: BluetoothPeripheral, scanResult: android.bluetooth.le.ScanResult) {
            if (devicess.none { it.mac == peripheral.address }) {
                devicess.add(DevBluetObj(peripheral.name, peripheral.address))
                scanUpdates.value = devicess.size
            }
        }
    }
    var bluetoothCentral: BluetoothCentralManager? = BluetoothCentralManager(application, bleClient, Handler(Looper.getMainLooper()))

    fun setScanning(on: Boolean) {
        scanning.value = on
    }
}
