package com.selriro.st.data

import android.net.wifi.WifiManager
import com.companion.transport.client.FtpClient
import com.selriro.st.R
import com.selriro.st.ktln.GBApplication
import com.selriro.st.ktln.awaitNetwork
import com.selriro.st.ktln.enable_ftp
import com.selriro.st.ktln.networkStratos
import com.selriro.st.modelInstallWFZ.MainPresenter
import kotlinx.coroutines.delay
import java.io.File
import java.net.URL

object FaceDownloader {
    fun download(url: String): LoadResult<ByteArray> = try {
        LoadResult.Success(URL(url).readBytes())
    } catch (e: Exception) {
        LoadResult.Error(e)
    }

    /**
     * After the watch opens its hotspot: waits (about 60 s at most) until the phone is on it,
     * reports the network, asks the watch for FTP and hands the upload to the presenter.
     */
    suspend fun sendOverHotspot(classic: FtpClient, wifi: WifiManager, face: FtpClient, cache: File, presenter: MainPresenter) {
        val info = wifi.awaitNetwork(networkStratos(GBApplication.getContext()))
        if (info == null) {
            presenter.viewState.showError(R.string.error_connect)
            return
        }
        presenter.viewState.sendMsg(LoadResult.Success(info))
        enable_ftp(classic)
        delay(4000)
        presenter.sendFTP(cache, classic, face)
    }
}
