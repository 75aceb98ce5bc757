/*
 * Two ArrayAdapters over the platform's one-line list item that replace the default toString text.
 * CharacteristicAdapter lets the superclass create or recycle the TextView and then overwrites its
 * text with the UUID. DeviceListAdapter inflates the item itself when no recycled view is given.
 * It shows the device name and MAC address on two lines.
 */
package com.selriro.st.adapter

import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.polidea.rxandroidble2.scan.ScanResult

/** The watch's characteristics, one UUID a row. */
class CharacteristicAdapter(activity: Activity, characteristics: List<BluetoothGattCharacteristic>) :
    ArrayAdapter<BluetoothGattCharacteristic>(activity, android.R.layout.simple_list_item_1, characteristics) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = getItem(position)!!.uuid.toString() }
}

/** Devices a scan found: the name above the MAC address. */
class DeviceListAdapter(activity: Activity, items: List<ScanResult>) :
    ArrayAdapter<ScanResult>(activity, android.R.layout.simple_list_item_1, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        ((convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView).apply {
            val device = getItem(position)!!.bleDevice
            // A device with no name shows the text "null" on the first line, because that is how a
            // Kotlin template renders null.
            text = "${device.name}\n${device.macAddress}"
        }
}
