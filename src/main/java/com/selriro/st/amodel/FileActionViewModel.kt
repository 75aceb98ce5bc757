package com.selriro.st.amodel

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.companion.transport.client.FtpClient
import com.normezo.watch.transport.DataBundle
import com.normezo.watch.transport.TransportDataItem
import com.selriro.st.R
import com.selriro.st.ktln.CacheByte
import com.selriro.st.ktln.ResultWFZ
import com.selriro.st.ktln.awaitNetwork
import com.selriro.st.ktln.closeFTP
import com.selriro.st.ktln.enable_ftp
import com.selriro.st.ktln.fileExtName
import com.selriro.st.ktln.ftpHost
import com.selriro.st.ktln.networkStratos
import com.selriro.st.ktln.pathSaveFile
import com.selriro.st.ktln.readXml
import com.selriro.st.ktln.updateFace
import com.selriro.st.ktln.wfzInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.selriro.st.utilities.Item
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import java.io.File

/**
 * The face file the user picked in a saved-faces list, and the installer's state.
 */
class FileActionViewModel : ViewModel() {
    val selected = MutableLiveData<File?>()
    fun selectFile(file: File) { selected.value = file }

    var selectedFile: File? = null
    val pathFileDesc = MutableLiveData<Map<String, String>>()
    val installItem = MutableLiveData<Item?>()
    val downloadedFileUri = MutableLiveData<Uri?>()
    val appList = MutableLiveData<List<File>>()
    val busy = MutableLiveData(false)
    val message = MutableLiveData<Int>()

    /** A fresh installer screen: no file picked yet. */
    fun initialize() {
        selectedFile = null
        selected.value = null
    }

    fun setBusy(isBusy: Boolean) = busy.postValue(isBusy)

    fun showMessage(@StringRes id: Int) = message.postValue(id)

    fun extractToCache(cacheDir: File, subPath: String, file: File) = file.wfzInfo(cacheDir, subPath)

    /** The texts of description.xml's watchfaceinfo children by tag (Title, Author, Version, Preview). */
    fun parseWatchfaceInfo(list: NodeList) {
        val desc = HashMap<String, String>()
        for (i in 0 until list.length) {
            val children = list.item(i).childNodes
            for (j in 0 until children.length) (children.item(j) as? Element)?.let { desc[it.tagName] = it.textContent }
        }
        pathFileDesc.postValue(desc)
    }

    /** Uploads the face to the watch's FTP server (anonymous, port 5210) as /WatchFace/watchface.wfz. */
    fun sendFTP(ctx: Context, file: File): Boolean = try {
        val client = FTPClient()
        client.connect(ftpHost(ctx), 5210)
        client.login("anonymous", "")
        client.setFileType(FTP.BINARY_FILE_TYPE)
        client.enterLocalPassiveMode()
        val sent = FTPReply.isPositiveCompletion(client.replyCode) &&
            file.inputStream().use { client.storeFile("/WatchFace/watchface.wfz", it) }
        client.disconnect()
        sent
    } catch (e: Exception) {
        false
    }

    // The hotspot installer screen (IWFZXFragment): the watch opens its hotspot, the phone joins it,
    // uploads the face, asks the watch to show it, leaves and has the hotspot closed.
    var connectivityManager: ConnectivityManager? = null
    var wifiManager: WifiManager? = null
    var ftpClient: FtpClient? = null
    var companionClient: FtpClient? = null
    var isForeground = false
    var isFirstLoad = true
    private var appContext: Context? = null
    var face: File? = null
    val resultLiveData = MutableLiveData<ResultWFZ>()
    val fileInfoLiveData = MutableLiveData<File?>()
    val wifiStateLiveData = MutableLiveData<WifiInfo?>()
    val connectionLiveData = MutableLiveData<Boolean>()
    val progressLiveData = MutableLiveData<Int>()

    fun setLoading(loading: Boolean) = connectionLiveData.postValue(loading)

    fun setMessage(@StringRes id: Int) = progressLiveData.postValue(id)

    /** Starts the transport clients; the watch reporting its hotspot on (13) goes on with the install. */
    fun loadInitial() {
        ftpClient?.addDataListener(::onData)
        ftpClient?.start()
        companionClient?.start()
    }

    fun onData(item: TransportDataItem) {
        item.data.prepare()
        if (item.action == "on_ap_state_changed" && item.data.values["key_new_state"].toString() == "13")
            viewModelScope.launch(Dispatchers.IO) { joinAndSend() }
    }

    fun release() {
        ftpClient = null
        companionClient = null
    }

    /** Unpacks the saved face picked from the screen, else the downloaded face; then it can be installed. */
    fun installFile(activity: Activity, fileInfo: fileExtName?) {
        appContext = activity.applicationContext
        loadFace(activity, selected.value ?: fileInfo?.fullName?.let { CacheByte(activity, it) } ?: return setMessage(R.string.not_found_file))
    }

    /** Unpacks the face and shows its description; then it can be installed (Ready). */
    fun loadFace(ctx: Context, file: File) {
        extractToCache(ctx.cacheDir, pathSaveFile(ctx, file), file)
        File(ctx.cacheDir, pathSaveFile(ctx, file) + "/description.xml").readXml()
            ?.let { parseWatchfaceInfo(it.getElementsByTagName("watchfaceinfo")) }
        face = file
        fileInfoLiveData.postValue(file)
        setMessage(R.string.wfz_ready_install)
        setLoading(false)
        resultLiveData.postValue(ResultWFZ.Ready)
    }

    /** Asks the watch, through its wififtp module, to open its hotspot. */
    fun startInstall() {
        val ctx = appContext ?: return
        setLoading(true)
        setMessage(R.string.waiting_for_reconnect)
        val bundle = DataBundle()
        bundle.values.putAll(mapOf("key_keymgmt" to 4, "key_ssid" to networkStratos(ctx), "key_pswd" to "12345678"))
        ftpClient?.send("enable_ap", bundle, null)
    }

    private suspend fun joinAndSend() {
        val ctx = appContext ?: return
        val wifi = wifiManager ?: return
        val ssid = networkStratos(ctx)
        val conf = WifiConfiguration()
        conf.SSID = "\"$ssid\""
        conf.preSharedKey = "\"12345678\""
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        wifi.disconnect()
        wifi.enableNetwork(wifi.addNetwork(conf), true)
        wifi.reconnect()
        setMessage(R.string.initializing)
        // About a minute for the phone to join the hotspot.
        val joined = wifi.awaitNetwork(ssid, 199)
        if (joined != null) {
            wifiStateLiveData.postValue(joined)
            ftpClient?.let { enable_ftp(it) }
            setMessage(R.string.downloading_file)
        }
        val sent = joined != null && face?.let { sendFTP(ctx, it) } == true
        if (sent) companionClient?.let { updateFace(it) }
        wifi.disconnect()
        ftpClient?.let { closeFTP(it) }
        setMessage(if (sent) R.string.installation_successful else if (joined == null) R.string.not_connected else R.string.error_connect)
        setLoading(false)
    }

    /** The hotspot install of a screen that hands its face to loadFace itself (ktln_frag.IWFZXFragment). */
    fun attach(ctx: Context) {
        appContext = ctx.applicationContext
    }
}
