package com.selriro.st.ktln

import android.view.View

import com.selriro.st.R

import base.device.model.result.ScanResult
import base.watch.connection.ble.BleHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Scan outcome callback that updates InstallFace's status text and search button.
 */
class ScanResultListener(private val face: InstallFace) : BleHelper.ResultListener {
    override fun onResultBack(result: ScanResult) {
        // Switches to the main dispatcher because the block writes to views.
        face.launch(Dispatchers.Main) {
            // On code 1 the search button keeps its current visibility, while every other code
            // hides it.
            if (result.code == 1) {
                face.textTimer.text =
                    face.getString(R.string.not_connected_normezo_service)

            } else {
                face.textTimer.text = face.getString(R.string.discovery_start_scanning)
                face.search.visibility = View.INVISIBLE
            }
        }
    }
}
