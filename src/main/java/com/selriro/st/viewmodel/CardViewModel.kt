package com.selriro.st.viewmodel

import android.app.Application
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lyft.kronos.KronosClock
import com.selriro.st.R
import com.selriro.st.ktln.toChunkLength
import com.selriro.st.obj.DevBluetObj
import com.selriro.st.utilities.BCentralManager
import com.selriro.st.utilities.BLETypeConversions
import com.selriro.st.utilities.CheckSums
import com.selriro.st.utilities.NormezoService
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.BluetoothPeripheralCallback
import com.welie.blessed.WriteType
import java.io.File

/** Opens a fresh install screen: no transfer under way. */
object ScreenEvent

/**
 * The BLE central of the install screens, the devices its scans found, and the face install of
 * the BLESSED installer (bleFragment): the firmware protocol's parameters-first form, driven by the
 * watch's replies on the firmware characteristic.
 */
class CardViewModel(application: Application) : AndroidViewModel(application) {
    val devices = ArrayList<DevBluetObj>()
    /** The number of devices found, each time one is added. */
    val scanUpdates = MutableLiveData<Int>()
    val scanning = MutableLiveData<Boolean>()
    val deviceSelected = MutableLiveData<Boolean>()

    val bleClient = object : BluetoothCentralManagerCallback() {
        override fun onDiscoveredPeripheral(peripheral: BluetoothPeripheral, scanResult: android.bluetooth.le.ScanResult) {
            if (devices.none { it.mac == peripheral.address }) {
                devices.add(DevBluetObj(peripheral.name, peripheral.address))
                scanUpdates.value = devices.size
            }
        }

        override fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {
            connectionState.value = true
        }

        override fun onDisconnectedPeripheral(peripheral: BluetoothPeripheral) {
            connectionState.value = false
        }
    }
    var bluetoothCentral: BluetoothCentralManager? = BluetoothCentralManager(application, bleClient, Handler(Looper.getMainLooper()))

    fun setScanning(on: Boolean) {
        scanning.value = on
    }

    lateinit var manager: BCentralManager
    var kronosClock: KronosClock? = null
    /** Bytes per write to the data characteristic (20 or 244, from the install mode). */
    var mtu = 20
    private var firmware: ByteArray? = null
    private var chunkLength = 0
    private var offset = 0

    /** True once the watch has confirmed the installed face. */
    val installState = MutableLiveData<Boolean>()
    /** The serial the watch reports. */
    val deviceInfo = MutableLiveData<String>()
    /** Percent of the face sent. */
    val transferState = MutableLiveData<Int>()
    val connectionState = MutableLiveData<Boolean>()
    /** The name of the face file to send. */
    val itemState = MutableLiveData<String>()
    val messageEvent = MutableLiveData<String>()
    val errorEvent = MutableLiveData<String>()
    val errorMessage: MutableLiveData<String> get() = errorEvent
    val macSaved = MutableLiveData<Boolean>()
    val isInstalling = MutableLiveData<Boolean>()
    /** The characteristics of the connected watch's services. */
    val characteristics = ArrayList<BluetoothGattCharacteristic>()

    fun onEvent(event: ScreenEvent) {
        transferState.value = 0
    }

    fun loadFaceFile(file: File) {
        firmware = file.readBytes()
        itemState.value = file.name
    }

    /** Reads the serial once connected, then passes the watch's replies to the install. */
    val connectSettings = object : BluetoothPeripheralCallback() {
        override fun onServicesDiscovered(peripheral: BluetoothPeripheral) {
            characteristics.clear()
            peripheral.services.flatMapTo(characteristics) { it.characteristics }
            manager.getCharacteristic(NormezoService.UUID_SERVICE_DEVICE_INFORMATION, NormezoService.UUID_CHARACTERISTIC_SERIAL)
                ?.let { manager.read(it) }
        }

        override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic) {
            if (characteristic.uuid == NormezoService.UUID_CHARACTERISTIC_SERIAL) deviceInfo.value = String(value)
            else if (characteristic.uuid == NormezoService.UUID_CHARACTERISTIC_FIRMWARE) onReply(value)
        }
    }

    private fun characteristic(id: java.util.UUID) = manager.getCharacteristic(NormezoService.UUID_SERVICE_FIRMWARE, id)

    private fun command(vararg bytes: Byte) {
        characteristic(NormezoService.UUID_CHARACTERISTIC_FIRMWARE)?.let { manager.write(it, bytes, WriteType.WITH_RESPONSE) }
    }

    /** Turns on the watch's replies; with send (and a face loaded) asks for the transfer parameters. */
    fun startInstall(send: Boolean) {
        val control = characteristic(NormezoService.UUID_CHARACTERISTIC_FIRMWARE)
            ?: return errorEvent.setValue(getApplication<Application>().getString(R.string.not_connected))
        manager.notify(control, true)
        if (send && firmware != null) command(-48)
    }

    /** A reply is 16, the command it answers, 1 on success, then the command's data. */
    private fun onReply(reply: ByteArray) {
        if (reply.size < 3 || reply[0] != 16.toByte()) return
        if (reply[2] != 1.toByte()) return errorEvent.setValue(getApplication<Application>().getString(R.string.retry_again))
        val face = firmware ?: return
        when (reply[1].toInt()) {
            -48 -> {
                chunkLength = reply.toChunkLength()
                command(-46, 8, *BLETypeConversions.fromUint32(face.size), *BLETypeConversions.fromUint32(CheckSums.getCRC32(face)),
                    *BLETypeConversions.fromUint16(chunkLength), 0, -1)
            }
            -46 -> command(-45, 1)
            -45 -> { offset = 0; sendBlock(face) }
            -44 -> sendBlock(face)
            -43 -> command(-42)
            -42 -> { transferState.value = 100; installState.value = true }
        }
    }

    /** The next block of chunkLength bytes in writes of mtu bytes; after the last, completes the transfer. */
    private fun sendBlock(face: ByteArray) {
        if (offset >= face.size) return command(-43)
        val data = characteristic(NormezoService.UUID_CHARACTERISTIC_FIRMWARE_DATA) ?: return
        val end = minOf(offset + chunkLength, face.size)
        for (start in offset until end step mtu) manager.write(data, face.copyOfRange(start, minOf(start + mtu, end)), WriteType.WITHOUT_RESPONSE)
        offset = end
        transferState.value = minOf(offset * 100 / face.size, 99)
    }
}
