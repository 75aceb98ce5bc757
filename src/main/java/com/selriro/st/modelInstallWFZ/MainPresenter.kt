/*
 * Downloads a face file through FaceDownloader and uploads a cached file over FTP, reporting each
 * outcome to the view through viewState. getFile sends the download result either to getFileData
 * or to showError. sendFTP connects to port 5210 on ftpHost and logs in anonymously. It then
 * uploads in binary passive mode, closes the transporter and reports success or an error string
 * id.
 */
package com.selriro.st.modelInstallWFZ

import android.util.Log
import com.selriro.st.R
import com.selriro.st.ktln.closeFTP
import com.selriro.st.ktln.updateFace
import com.selriro.st.utilities.Item
import com.companion.transport.client.FtpClient
import com.selriro.st.data.FaceDownloader
import com.selriro.st.data.LoadResult
import com.selriro.st.ktln.GBApplication
import com.selriro.st.ktln.ftpHost
import moxy.MvpPresenter
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream

class MainPresenter : MvpPresenter<MainView>() {

    val network = FaceDownloader

    /**
     * Suspends until network.download finishes; a Success hands its bytes to getFileData, and an
     * Error hands its exception to showError.
     */
    suspend fun getFile(url: String, dt: Item) {
        val res = network.download(url)
        if (res is LoadResult.Success) {
            viewState.getFileData(res.data)
        } else if (res is LoadResult.Error) {
            viewState.showError(res.exception)
        }
    }

    fun sendFTP(
        cacheFile: File,
        transporter: FtpClient,
        transporterDone: FtpClient
    ) {
        val ftpClient = FTPClient()
        try {
            ftpClient.defaultTimeout = 60000
            ftpClient.bufferSize = 1024
            ftpClient.connect(ftpHost(GBApplication.getContext()), 5210)
            ftpClient.login("anonymous", "")
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE)
            ftpClient.enterLocalPassiveMode()
            // enterLocalPassiveMode only sets local state, so the reply code checked here comes
            // from setFileType. A negative reply skips both uploads.
            if (FTPReply.isPositiveCompletion(ftpClient.replyCode)) {
                val inM = FileInputStream(cacheFile)
                // The whole file is read into memory so the second upload gets its own stream,
                // separate from inM.
                val bytes = cacheFile.readBytes()
                ftpClient.storeFile("", inM)
                val inM2 = ByteArrayInputStream(bytes)
                val resS = ftpClient.storeFile("/WatchFace/watchface.wfz", inM2)
                Log.i("sendFTP", "result: $resS")
                inM2.close()
                ftpClient.disconnect()
                // This runs with transporterDone, and only after a successful login check and the
                // upload to /WatchFace/watchface.wfz; a refused store is shown as a failure.
                if (resS) updateFace(transporterDone)
                // closeFTP(transporter) runs on every path (success, negative reply and
                // exception), always before the view is told the outcome.
                closeFTP(transporter)
                if (resS) viewState.succes() else viewState.showError(R.string.retry_again)
            } else {
                ftpClient.disconnect()
                closeFTP(transporter)
                viewState.showError(R.string.info_error_conn)
            }
        } catch (e: Exception) {
            closeFTP(transporter)
            viewState.showError(e)
        }
    }

    /** The downloaded face (InstallQFragment keeps it here). */
    var bf: ByteArray? = null
}
