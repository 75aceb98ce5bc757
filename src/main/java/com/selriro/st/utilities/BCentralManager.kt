/*
 * Wraps a BLESSED central manager around one remembered peripheral, so callers can connect by MAC
 * address and then read, write and subscribe to its characteristics. connectTo must run first,
 * because it stores the peripheral that the disconnect, query, read, write and notify methods use.
 * Until then, those methods do nothing or return null. Errors from the coroutine write path are
 * surfaced through the view model's errorMessage.
 */
package com.selriro.st.utilities

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.util.Log
import com.selriro.st.viewmodel.CardViewModel
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.BluetoothPeripheralCallback
import com.welie.blessed.ConnectionState
import com.welie.blessed.WriteType
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("MissingPermission")
data class BCentralManager(val context: Context, val bluetoothCentralManagerCallback: BluetoothCentralManagerCallback, val handler: Handler, val central: CardViewModel) : BluetoothCentralManager(context, bluetoothCentralManagerCallback,handler  ) {
    /**
     * Replaced on each successful address check in connectTo; being outside the constructor, it
     * takes no part in the data class equals, hashCode or copy.
     */
    private var peripheral: BluetoothPeripheral? = null

    fun connectTo(adress:String,peripheralCallback:BluetoothPeripheralCallback,error:(String)->Unit){
        // Only the uppercase colon form such as 00:11:22:AA:BB:CC passes; lowercase letters fail,
        // error is called and the previous peripheral stays stored.
        if(!BluetoothAdapter.checkBluetoothAddress(adress)){
           error("mac not correct")
            return
        }
        // Connecting is asynchronous, so progress and results reach the callbacks rather than this
        // method.
        peripheral = getPeripheral(adress)
        peripheral?.let { connectPeripheral(it, peripheralCallback) }
    }

    fun disconnect(){
        // CONNECTED is the state that isConnected and getCharacteristic also require. In any other
        // state this does nothing.
        if(peripheral?.state==ConnectionState.CONNECTED){  peripheral?.let { cancelConnection(it) } }

    }

    fun getCharacteristic(idService: UUID, idChar:UUID) : BluetoothGattCharacteristic? {
        // Yields null when not connected, or when the service or characteristic is absent.
        if(peripheral?.state==ConnectionState.CONNECTED) {
            return peripheral?.getCharacteristic(idService, idChar)
        } else {
            return null
        }
    }

    override fun isBluetoothEnabled(): Boolean {
        Log.i("isBluetoothEnabled",":")
        return super.isBluetoothEnabled()
    }

    fun isConnected(): Boolean {
        return peripheral?.state==ConnectionState.CONNECTED
    }

    /**
     * it chooses enable or disable. This does nothing without a peripheral; the peripheral writes
     * the CCC descriptor (notify before indicate; disabling writes DISABLE_NOTIFICATION_VALUE) once
     * connected.
     */
    fun notify(characteristic: BluetoothGattCharacteristic, it:Boolean) {
        peripheral?.setNotify(characteristic, it)
    }

    /**
     * Null means no peripheral is stored; otherwise the library's Boolean is returned, and the
     * value itself arrives later through the peripheral callback.
     */
    fun  read(characteristic:BluetoothGattCharacteristic) : Boolean? {
       return peripheral?.readCharacteristic(characteristic)
    }

    fun  write(chract : BluetoothGattCharacteristic, bytes: ByteArray, type: WriteType): Boolean? {
        return   peripheral?.writeCharacteristic(chract, bytes, type)
    }
    suspend fun writeCor(chract : BluetoothGattCharacteristic, bytes: ByteArray, type: WriteType): Boolean? {
        // Runs on the IO dispatcher. An exception is caught and its message is set on errorMessage
        // from the Main dispatcher. Null is returned then, and also when no peripheral is stored.
        return   withContext(Dispatchers.IO) {
            try {
                peripheral?.writeCharacteristic(chract, bytes, type) ?: null

            }catch (e:Exception){
                withContext(Dispatchers.Main) {
                    central.errorMessage.setValue(e.localizedMessage)
                }
                null
            }
        }
    }

    /**
     * Unlike writeCor, this stays on the caller's dispatcher, lets exceptions propagate and
     * discards the library's result.
     */
    suspend fun writeN(chract : BluetoothGattCharacteristic, bytes: ByteArray, type: WriteType) {
         peripheral?.writeCharacteristic(chract, bytes, type)
    }
}
