package com.selriro.st.utilities

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.os.Handler
import android.util.Log
import app.watchfaces.core.viewmodel.CardViewModel
import d.r.a.a
import d.r.a.b
import d.r.a.c
import d.r.a.e
import d.r.a.o_2
import d.r.a.v
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("MissingPermission")
data class BCentralManager(val context: Context, val bluetoothCentralManagerCallback: b, val handler: Handler, val central: CardViewModel) : a(context, bluetoothCentralManagerCallback,handler  ) {
    private var peripheral: c? = null

    /**
     * An invalid MAC is reported through error, and the call returns before the current peripheral
     * is touched.
     */
    fun connectTo(adress:String,peripheralCallback:o_2,error:(String)->Unit){
        if(!BluetoothAdapter.checkBluetoothAddress(adress)){
           error("mac not correct")
            return
        }
        peripheral = getPeripheral(adress)
        peripheral?.let { connectPeripheral(it, peripheralCallback) }
    }

    fun disconnect(){
        // u() == 3 is the state that isConnected and getCharacteristic also require. In any other
        // state this does nothing.
        if(peripheral?.u()==3){  peripheral?.f() }

    }

    fun getCharacteristic(idService: UUID, idChar:UUID) : BluetoothGattCharacteristic? {
        // Yields null when not in state 3, or when the service or characteristic is absent.
        if(peripheral?.u()==3) {
            // service lookup goes through the peripheral's GATT connection, which may be absent
            return peripheral?.h?.getService(idService)?.getCharacteristic(idChar)
        } else {
            return null
        }
    }

    override fun isBluetoothEnabled(): Boolean {
        Log.i("isBluetoothEnabled",":")
        return super.isBluetoothEnabled()
    }

    fun isConnected(): Boolean {
        return peripheral?.u()==3
    }

    /**
     * it chooses enable or disable. This does nothing without a peripheral. It throws
     * IllegalArgumentException when the CCC descriptor is missing, or when the characteristic has
     * neither the notify nor the indicate property.
     */
    fun notify(characteristic: BluetoothGattCharacteristic, it:Boolean) {
        peripheral?.let { currentPeripheral ->
            if (!currentPeripheral.z()) {
                val descriptor = characteristic.getDescriptor(c.a_4)
                if (descriptor == null) {
                    throw IllegalArgumentException(
                        String.format(
                            "could not get CCC descriptor for characteristic %s",
                            characteristic.uuid
                        )
                    )
                }
                val properties = characteristic.properties
                val value: ByteArray
                // If both properties are set, notify takes precedence over indicate.
                value = if (properties and PROPERTY_NOTIFY > 0) {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                } else if (properties and PROPERTY_INDICATE > 0) {
                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                } else {
                    throw IllegalArgumentException(
                        String.format(
                            "characteristic %s does not have notify or indicate property",
                            characteristic.uuid
                        )
                    )
                }
                // Disabling always writes DISABLE_NOTIFICATION_VALUE, which also turns off
                // indications.
                val finalValue = if (it) value else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                // x() runs only when g_3 accepts the command.
                if (currentPeripheral.g_3.add(e(currentPeripheral, characteristic, it, finalValue, descriptor))) {
                    currentPeripheral.x()
                } else {
                    l0.a.a.b("could not enqueue setNotify command")
                }
            } else {
                l0.a.a.b("peripheral not connected")
            }
        }
    }

    fun  read(characteristic:BluetoothGattCharacteristic) : Boolean? {
       return peripheral?.A(characteristic)
    }

    fun  write(chract : BluetoothGattCharacteristic, bytes: ByteArray, type: v): Boolean? {
        return   peripheral?.B(chract, bytes, type)
    }
    /**
     * Runs on IO. An exception is posted to errorMessage on Main and becomes null, so null means
     * either no peripheral or a failed write.
     */
    suspend fun writeCor(chract : BluetoothGattCharacteristic, bytes: ByteArray, type: v): Boolean? {
        return   withContext(Dispatchers.IO) {
            try {
                peripheral?.B(chract, bytes, type) ?: null

            }catch (e:Exception){
                withContext(Dispatchers.Main) {
                    central.errorMessage.j(e.localizedMessage)
                }
                null
            }
        }
    }

    /**
     * The result is discarded, and exceptions propagate to the caller.
     */
    suspend fun writeN(chract : BluetoothGattCharacteristic, bytes: ByteArray, type: v) {
         peripheral?.B(chract, bytes, type)
    }
}
