/*
 * Send callback that reports a transfer result on the install screen. Result code 1 shows the
 * not-connected message. Any other code shows the scanning-start text and hides the search button.
 */
package com.selriro.st.ktln

import android.view.View

import com.selriro.st.R

import com.companion.transport.client.FtpClient
import com.normezo.watch.transport.DataTransportResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScanResultListener(private val face: InstallFace) : FtpClient.SendCallback {
    override fun onResultBack(result: DataTransportResult) {
        // Views are updated in the face's coroutine scope on Dispatchers.Main, because Android
        // views must be changed on the main thread.
        face.launch(Dispatchers.Main) {
            if (result.resultCode == 1) {
                face.textTimer.text =
                    face.getString(R.string.not_connected_normezo_service)

            } else {
                face.textTimer.text = face.getString(R.string.discovery_start_scanning)
                face.search.visibility = View.INVISIBLE
            }
        }
    }
}
