/*
 * Channel listener that only logs each readiness change, adding a send-start log line when the
 * channel becomes ready.
 */
package com.selriro.st.ktln

import android.util.Log

import com.companion.transport.client.ClientFactory

object ConnHotChannelListener : ClientFactory.ChannelListener {
    override fun onChannelChanged(ready: Boolean) {

        Log.i(" connHotAmazWatch", "ready: $ready")
        if (ready) {
            Log.i("connHotAmazWatch", "SEND START: ")
        }
    }
}
