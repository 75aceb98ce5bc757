/*
 * Keeps one session per process that sends a face file to the watch over the companion transport
 * and reports back to a MessageListener. Callers set the file and listener, then call start with
 * the current activity. A nonzero send result becomes a failure, and the watch's reply arrives
 * through onDataReceived. Every report is posted to the activity's UI thread. stop clears the
 * listener, activity and singleton.
 */
package com.selriro.st.helper.normezo

import android.app.Activity
import com.companion.transport.client.ClientFactory
import com.companion.transport.client.FtpClient
import com.selriro.st.helper.message.FailureMessage
import com.selriro.st.helper.message.Message
import com.selriro.st.helper.message.MessageListener
import com.selriro.st.helper.message.ResultMessage
import com.normezo.watch.transport.TransportDataItem as DataItem
import com.normezo.watch.transport.DataBundle as DataPacket
import java.io.File

/**
 * Sends a face file to the watch through the companion transport ("send_file" with the file's
 * bytes and name) and tells the listener, on the main thread, the watch's answer or why the file
 * could not be sent.
 */
class NormezoSession private constructor(activity: Activity) : ClientFactory.DataListener {
    /**
     * Built on the application context, so the client outlives any one activity. init registers
     * this session as its data listener.
     */
    val client = ClientFactory.create(activity.applicationContext, "com.normezo.watch.companion") as FtpClient
    private var file: File? = null
    private var listener: MessageListener? = null
    private var activity: Activity? = null

    init {
        client.addDataListener(this)
    }

    fun setFile(file: File?) {
        this.file = file
    }

    fun setListener(listener: MessageListener?) {
        this.listener = listener
    }

    fun start(activity: Activity) {
        this.activity = activity
        val face = file
        // A null file, a missing path or a directory ends here with a failure, and nothing is
        // sent.
        if (face == null || !face.isFile) return tell(FailureMessage("No face file"))
        val packet = DataPacket()
        // The whole file is read into memory in one go.
        packet.values["file"] = face.readBytes()
        packet.values["nameFile"] = face.name
        client.send("send_file", packet) { result -> if (result.resultCode != 0) tell(FailureMessage("The watch is not connected")) }
    }

    override fun onDataReceived(item: DataItem) {
        // Replies for other actions are ignored. A reply with no result string is reported as an
        // empty result.
        if (item.action == "send_file") tell(ResultMessage(item.data.getString("result") ?: ""))
    }

    private fun tell(message: Message) {
        // If start never ran or stop already did, activity is null and the message is dropped.
        activity?.runOnUiThread { listener?.onMessage(message) }
    }

    fun stop() {
        listener = null
        activity = null
        // With the singleton cleared, the next getInstance creates a new session and client.
        instance = null
    }

    companion object {
        private var instance: NormezoSession? = null

        /**
         * The activity matters only on first creation; later calls return the existing session
         * whatever activity they pass.
         */
        fun getInstance(activity: Activity): NormezoSession =
            instance ?: NormezoSession(activity).also { instance = it }
    }
}
