package com.selriro.st.amodel

import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selriro.st.ktln.ftpHost
import com.selriro.st.ktln.wfzInfo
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
}
