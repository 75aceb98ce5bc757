package com.selriro.st.ktln

import base.device.model.result.ScanResult
import base.watch.connection.ble.BleHelper

object UpdateFaceResultListener : BleHelper.ResultListener {
    /**
     * Every scan result is ignored here.
     */
    override fun onResultBack(result: ScanResult) {

    }
}
