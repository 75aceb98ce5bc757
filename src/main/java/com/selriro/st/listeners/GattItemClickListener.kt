package com.selriro.st.listeners

import android.bluetooth.BluetoothGattCharacteristic
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.ViewModelProvider
import com.selriro.st.afrag.GattFragment
import com.selriro.st.viewmodel.CardViewModel

/** A tap on a characteristic of GattFragment's list turns on its notifications (the CCC descriptor write). */
class GattItemClickListener(private val fragment: GattFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val characteristic = parent.getItemAtPosition(position) as BluetoothGattCharacteristic
        ViewModelProvider(fragment.requireActivity())[CardViewModel::class.java].manager.notify(characteristic, true)
    }
}
