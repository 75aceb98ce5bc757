package com.selriro.st.observers

import androidx.lifecycle.Observer
import com.selriro.st.frag_bs.BottomSheetDevices

/** Refilters the scan sheet's list when the scan finds a device (only while its view exists). */
class DeviceScanObserver(private val sheet: BottomSheetDevices) : Observer<Int> {
    override fun onChanged(value: Int) {
        if (sheet.view != null) BottomSheetDevices.refreshDeviceList(sheet)
    }
}
