package com.selriro.st.modelInstallWFZ

import android.util.Log
import com.selriro.st.R
import com.selriro.st.ktln.closeFTP
import com.selriro.st.ktln.updateFace
import com.selriro.st.utilities.Item
import d.a.a.r.c
import d.a.a.r.i
import d.d.a.e
import d.j.a.a.b
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream

/**
 * Presenter for installing a watch face. Results reach the screen only through viewState calls.
 */
class MainPresenter : e<MainView>() {

    val network = c.a_4

    suspend fun getFile(url: String, dt: Item) {
        // Only the two result cases checked below reach the view. Any other result produces no
        // view call.
        val res = network.b(url)
        if (res is i.b) {
            viewState.getFileData(res.a_4 as ByteArray)
        } else if (res is i.a) {
            viewState.showError(res.a_4)
        }
    }

    /**
     * Every path calls closeFTP(transporter) before the view is told the outcome. Any exception
     * thrown inside the try block is passed to showError(Exception).
     */
    fun sendFTP(
        cacheFile: File,
        transporter: b,
        transporterDone: b
    ) {
        val ftpClient = j0.a.a.a.d.b()
        try {
            ftpClient.f = 60000
            ftpClient.z = 1024
            ftpClient.f("192.168.43.1", 5210)
            ftpClient.p("anonymous", "")
            ftpClient.q(2)
            ftpClient.o()
            if (x.a.a.a.v0.m.k1.c.W(ftpClient.i)) {
                val inM = FileInputStream(cacheFile)
                // The whole file is read into memory here, so the second upload sends these bytes
                // from its own stream.
                val bytes = cacheFile.readBytes()
                ftpClient.r("", inM)
                val inM2 = ByteArrayInputStream(bytes)
                val resS = ftpClient.r("/WatchFace/watchface.wfz", inM2)
                Log.i("sendFTP", "result: $resS")
                inM2.close()
                ftpClient.n()
                // This runs with transporterDone, and only after a successful login check and the
                // upload to /WatchFace/watchface.wfz.
                updateFace(transporterDone)
                closeFTP(transporter)
                viewState.succes()
            } else {
                // When the check fails, no upload is tried. The view gets the string resource
                // error instead of an exception.
                ftpClient.n()
                closeFTP(transporter)
                viewState.showError(R.string.info_error_conn)
            }
        } catch (e: Exception) {
            closeFTP(transporter)
            viewState.showError(e)
        }
    }
}
