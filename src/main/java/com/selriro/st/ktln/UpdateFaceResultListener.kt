/*
 * Send callback that ignores every transfer result it receives, so the outcome is discarded.
 */
package com.selriro.st.ktln

import com.companion.transport.client.FtpClient
import com.normezo.watch.transport.DataTransportResult

object UpdateFaceResultListener : FtpClient.SendCallback {
    override fun onResultBack(result: DataTransportResult) {

    }
}
