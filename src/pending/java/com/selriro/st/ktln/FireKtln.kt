/*
 * Wraps blocking or task-based work in suspending helpers that run on IO threads: downloading a
 * URL into bytes, reading and writing Firestore documents, writing bytes to a local file, and
 * uploading a file over FTP. Every helper except setInfoStat switches to Dispatchers.IO, through
 * either GlobalScope.async followed by await or withContext. All database calls go through one
 * Firestore instance held by the object.
 */
package com.selriro.st.ktln

import android.util.Log
import data.stats.query.filter.InfoQuery
import data.stats.query.filter.FieldQuery
import com.selriro.st.obj.InfoStat
import com.selriro.st.obj.TopCash
import com.selriro.st.utilities.FaceItem
import com.selriro.st.utilities.Item
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.litesuits.common.io.FileUtils
import com.lyft.kronos.KronosClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.net.URL

object FireKtln {

    var TAG = "FireKtln3"

    init {
        println("init complete")
    }

    /**
     * All three fields are mutable, and hashCode depends on fi and bytes, so an instance must not
     * be changed while it is a key in a hash-based map or set.
     */
    data class DataFB(
        var fi: FaceItem?,
        var bytes: ByteArray?,
        var tm: Long?,
    ) {
        // tm is left out of equality and hash; bytes are compared by content
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // A null other has a null javaClass, so null never equals an instance.
            if (javaClass != other?.javaClass) return false

            other as DataFB

            if (fi != other.fi) return false
            // Two null arrays count as equal, and a null array never equals a non-null one, even
            // an empty one.
            if (bytes != null) {
                if (other.bytes == null) return false
                if (!bytes.contentEquals(other.bytes)) return false
            } else if (other.bytes != null) return false

            return true
        }

        override fun hashCode(): Int {
            // Follows equals: start from fi's hash, or 0 if fi is null, multiply by 31 and add the
            // content hash of bytes, so two nulls give 0.
            var result = fi?.hashCode() ?: 0
            result = 31 * result + (bytes?.contentHashCode() ?: 0)
            return result
        }
    }

    private val firestore = FirebaseFirestore.getInstance()


    /**
     * readBytes loads the whole response into memory. Nothing is caught here, so network errors
     * reach the caller.
     */
    suspend fun fetchFromApi(url: String) = GlobalScope.async(Dispatchers.IO) {
        return@async URL(url).readBytes()
    }.await()

    suspend fun fetchTop(topCash: TopCash): TopCash? = GlobalScope.async(Dispatchers.IO) {
        // Reads the path amazfaces/{top_type}/{sort_by}/{device}_{lang}; for example, device "a1"
        // and lang "en" give the document "a1_en".
        val doc = firestore.collection("amazfaces").document(topCash.top_type)
            .collection(topCash.sort_by).document("${topCash.device}_${topCash.lang}")
        try {
            // Tasks.await blocks this IO thread; any failure is logged and gives null, and so does
            // a missing document.
            return@async Tasks.await(doc.get()).toObject(TopCash::class.java)
        } catch (e: Exception) {
            Log.i(TAG, "geteFsile: ${e.localizedMessage}")
            return@async null
        }
    }.await()

    /**
     * The document is keyed by the item's device and id. set replaces any existing document there,
     * and a failed write throws from await.
     */
    suspend fun setItem(item: Item): Unit = withContext(Dispatchers.IO) {
        firestore.collection(item.device).document(item.id)
            .set(item)
            .await()
    }

    /**
     * The stream is opened without append, so an existing file is truncated. use closes the stream
     * even if write throws.
     */
    suspend fun saveLocalCash(file: File, byteArray: ByteArray) =
        GlobalScope.async(Dispatchers.IO) {

            FileUtils.openOutputStream(file, false).use {
                it.write(byteArray)
            }

        }.await()


    // Uploads the watch face file to the watch over FTP
    suspend fun sendFTPWF(cache: File) = GlobalScope.async(Dispatchers.IO) {

        // Each call creates its own client, so no connection is shared between uploads.
        val client = FTPClient()
        Log.i("sendFTP232", "Start: ")
        try {
            client.connect(ftpHost(GBApplication.getContext()), 5210)
            // The login result is only logged. The branch below depends on the reply code of the
            // last command sent, which is the file-type request.
            val isaut = client.login("anonymous", "")
            Log.i("sendFTP232", "isaut: ${isaut}")
            client.defaultTimeout = 60000
            client.bufferSize = 1024
            client.setFileType(FTP.BINARY_FILE_TYPE)
            client.enterLocalPassiveMode()

            val reply = client.replyCode
            Log.i("sendFTP232", "sendFTP: $reply")
            // Positive completion means a 2xx reply code.
            if (FTPReply.isPositiveCompletion(reply)) {
                // The whole file is held in memory and sent to the fixed remote path from a byte
                // stream.
                val bytes = cache.readBytes()
                client.storeFile(
                    "",
                    FileInputStream(cache)
                )
                val `is` = ByteArrayInputStream(bytes)
                Log.i("sendFTP", "Connected Success: ${bytes.size}")

                val result = client.storeFile("/WatchFace/watchface.wfz", `is`)

                Log.i("sendFTP", "result: ${result}")

                `is`.close()
                client.disconnect()
                // The storeFile result becomes the value of the async block and is returned to the
                // caller.
                result
            } else {
                Log.i("sendFTP", "Failed: ")
                client.disconnect()
                false
            }
        } catch (e: Exception) {
            println("Excep2n ${e.localizedMessage}")
            false
        }
    }.await()


    suspend fun setInfoStat(kronosClock: KronosClock, infoStat: InfoStat?) {
        Log.i(TAG, "se8w9oS:  $infoStat kronosClock ${kronosClock.b()}")
        // If infoStat is null, the assignment is skipped and the code goes on. If kronosClock.b()
        // yields null, the method returns without writing.
        infoStat?.dt = kronosClock.b() ?: return
        Log.i(TAG, "se8w9oS2: ${infoStat?.dt} $infoStat")
        if (infoStat != null) {
            // Dots in the version become underscores, so "1.2.3" maps to "1_2_3". document() with
            // no argument creates a new auto-id document, so every call adds a separate record.
            firestore.collection("infoStat3")
                .document(infoStat.verApp.replace(".", "_"))
                .collection(if (infoStat.isCrash) "Crash" else "Install")
                .document()
                .set(infoStat)
                .await()
        }
    }
    suspend fun startInfoStat(kronosClock: KronosClock, infoStat: InfoStat): Unit = withContext(Dispatchers.IO){
        infoStat.dt = kronosClock.b() ?: return@withContext
        Log.i(TAG, "se8w9oS2: ${infoStat.dt} $infoStat")
            firestore.collection("startInstall")
            .document()
            .set(infoStat)
            .await()
    }

    /**
     * The when is used as a value, so FieldQuery must cover every InfoQuery subtype for this to
     * compile. The query returns at most 300 exact-match documents.
     */
    suspend fun infoStat2(type: InfoQuery): QuerySnapshot {
        return withContext(Dispatchers.IO) {
            when (type) {
                is FieldQuery -> firestore.collection("infoStat2")
                    .whereEqualTo(type.field, type.value)
                    .limit(300)
                    .get()
                    .await()
            }
        }
    }

}
