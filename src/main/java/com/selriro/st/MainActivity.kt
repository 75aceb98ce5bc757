/*
 * Hosts the Flutter UI and answers its method-channel calls for permissions, storage paths, file
 * handling and watch-face installation. Calls arrive on the channels registered in
 * configureFlutterEngine. Most are answered at once, but the storage-picker flows save the call's
 * Result in pendingResult and start a system activity, and onActivityResult later picks the flow
 * by request code and answers that saved Result. Face installation writes files straight to
 * external storage on older releases; on newer ones it asks the user for a document tree and
 * copies a binary, a preview image and an infos.xml built from a bundled asset into it. A
 * NormezoSession started over the channel reports through onMessage, which answers the same saved
 * Result, so each new dev-channel call replaces any earlier unanswered one.
 */
package com.selriro.st

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope

import com.selriro.st.helper.normezo.NormezoSession
import com.selriro.st.helper.message.FailureMessage
import com.selriro.st.helper.message.Message
import com.selriro.st.helper.message.MessageListener
import com.selriro.st.helper.message.ResultMessage
import com.selriro.st.helper.model.FaceInfo
import com.selriro.st.helper.util.RandomFileEditor
import com.selriro.st.helper.util.XmlUtils
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.setPref
import com.selriro.st.watcfaces.normezo.UMPManager
import com.google.gson.Gson

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringWriter
import java.util.zip.CRC32

import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.commons.io.FilenameUtils
import org.apache.commons.net.io.Util

import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 * Implements MessageListener so a NormezoSession can report back. State lives in fields because
 * many replies are completed in later callbacks rather than in the call handler.
 */
class MainActivity: FlutterActivity(), MessageListener {

    /**
     * Gates only the verbose logs. Several logs with other tags are written whatever its value.
     */
    private var debugEnabled: Boolean = false
    /**
     * These four names must equal the channel names used on the Flutter side, or calls on that
     * channel reach no handler.
     */
    private val devChannelName = "st.helper.dev/ktl"
    private val permChannelName = "st.helper.perm/ktl"
    private val filesChannelName = "st.helper.files/ktl"
    private val umpChannelName = "st.helper.ump/ktl"
    /**
     * Holds the Result of the latest dev-channel call. It is answered later by onActivityResult,
     * addWatchFace, copyFaceFile or onMessage. Some of these set it back to null after replying,
     * so a stale Result is not answered a second time; the Flutter embedding raises an error when
     * a reply is submitted twice.
     */
    private var pendingResult: MethodChannel.Result? = null

    /**
     * Set at the start of every permissions-channel call. It is answered and cleared in
     * onRequestPermissionsResult for the calls that wait on a system permission dialog.
     */
    private var pendingPermissionResult: MethodChannel.Result? = null
    /**
     * Receives the whole content of the file named in a replaceFile call, read into memory.
     */
    private var pendingFileBytes: ByteArray? = null

    /**
     * Marked volatile so that a write on one thread is seen by reads on other threads.
     */
    @Volatile private var replacementFile: File? = null
    private var normezoSession: NormezoSession? = null

    /**
     * Filled by addFace on API 30 and above just before the folder picker opens. addWatchFace
     * reads it when the picked tree comes back under request code 0x4b.
     */
    private var pendingFaceImages: FaceRequest? = null

    /**
     * onActivityResult tells flows apart by these codes. They only need to differ from each other
     * and from the literal 0x4b used by requestFolderAccess.
     */
    private val openTreeRequestCode = 0x87
    private val storageRequestCode = 0xef
    private val fileRequestCode = 0x61
    private val permissionRequestCode = 0xd5

    /**
     * The lookup is deferred to first use, when the activity already has a base context. A plain
     * initializer would run during construction, before the context is attached.
     */
    private val contentResolverLazy: ContentResolver by lazy { contentResolver }

    // Writes the bundled infos.xml, with the face title set to the given value, into the folder.
    private fun loadFace(title: String, folderPath: String){
        // Runs on the IO dispatcher because reading the asset, parsing it and writing the file all
        // block.
        lifecycleScope.launch(Dispatchers.IO) {
            val ins = assets.open("infos.xml")
            val xmlD = XmlUtils.parseXml(ins)

            // Walks the document's top-level children and handles only element nodes (type 1). A
            // parsed document has a single root element, so the file is written once.
            val children: NodeList? = xmlD?.childNodes
            for (i1 in 0 until children?.length!!) {
                val node: Node = children?.item(i1)!!
                Log.i("xmls233", "node: xml " + node.nodeName + " ")
                if (node.nodeType == 0x1.toShort()) {

                    // The root's first child holds the JSON text. For a file like
                    // <a><b>{"title":"Old"}</b></a>, r is <b>: its text is parsed, and its own
                    // first child, the text node, receives the rewritten JSON.
                    val r: Node = node.childNodes.item(0)

                    if (debugEnabled){
                        Log.i("xml233", "nodeType: xml " + node.nodeName + " r " + r.nodeName  + "  " + r.textContent)
                    }
                    // Gson maps the JSON onto FaceInfo. Only the title is changed. Any key that
                    // FaceInfo does not map is not carried into the rewritten text.
                    val newElement: FaceInfo =
                        Gson().fromJson(r.textContent, FaceInfo::class.java)
                    Log.i("test3del", "nodeType: xml " + newElement.getTitle() + " ")
                    newElement.setTitle(title)
                    if (debugEnabled){
                        Log.i("test3del", "nodeTypsoO " + newElement.getTitle()  + " ")
                    }
                    val jsonString = Gson().toJson(newElement)
                    r.childNodes.item(0).textContent = jsonString
                    if (debugEnabled){
                        Log.i("test3del", "jsonString: O03oO " + jsonString + " ")
                    }

                    val tempFile = File(folderPath, "infos.xml")

                    // A default Transformer serializes the whole edited DOM, not just the changed
                    // node. The result is buffered in a StringWriter and then handed to
                    // XmlUtils.writeToFile.
                    val transformer = TransformerFactory.newInstance().newTransformer()
                    val writer = StringWriter()
                    val result = StreamResult(writer)
                    transformer.transform(DOMSource(xmlD), result)

                    if (debugEnabled){
                        Log.i("in23ssiew", "initView: $writer")
                    }
                    XmlUtils.writeToFile(tempFile, writer.toString().byteInputStream())
                }
            }
        }
    }

    // Returns the bundled infos.xml, with the face title set to the given value, as a stream.
    private fun buildInfosStream(jsonValue: String): ByteArrayInputStream? {
        val ins = assets.open("infos.xml")
        val xmlD = XmlUtils.parseXml(ins)
        val children: NodeList? = xmlD?.childNodes
        for (i in 0 until children?.length!!) {
            val node: Node = children?.item(i)!!
            if (debugEnabled) Log.i("xmls233", "node: xml ${node.nodeName} ")
            // Same edit as loadFace, but it returns after the first element. The caller gets null
            // only when the document has no element child.
            if (node.nodeType != 0x1.toShort()) continue
            val r: Node = node.childNodes.item(0)
            // This log runs even when debugEnabled is false.
            Log.i("xml233", "nodeType: xml ${node.nodeName} r ${r.nodeName}  ${r.textContent}")
            val newElement = Gson().fromJson(r.textContent, FaceInfo::class.java)
            if (debugEnabled) Log.i("test3del", "nodeType: xml ${newElement.getTitle()} ")
            newElement.setTitle(jsonValue)
            if (debugEnabled) Log.i("test3del", "nodeTypsoO ${newElement.getTitle()} ")
            val jsonString = Gson().toJson(newElement)
            r.childNodes.item(0).textContent = jsonString
            if (debugEnabled) Log.i("test3del", "jsonString: O03oO $jsonString ")
            val transformer = TransformerFactory.newInstance().newTransformer()
            val writer = StringWriter()
            transformer.transform(DOMSource(xmlD), StreamResult(writer))
            if (debugEnabled) Log.i("in23ssiew", "initView: $writer")
            // The stream is in memory, so addWatchFace can copy it into a document-provider file
            // without any temporary file.
            return writer.toString().byteInputStream()
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Turns on edge-to-edge drawing before super.onCreate, so the Flutter view is laid out
        // under the system bars from the start.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // On API 31 and above, the splash view is removed as soon as its exit would begin, which
        // skips the exit animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen.setOnExitAnimationListener { splashScreenView -> splashScreenView.remove() }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopped here because the session holds this activity as its listener, set in
        // normezo_start.
        normezoSession?.stop()
        normezoSession = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> {
                if (debugEnabled) Log.i("onReque3nsResult", ": $grantResults permissions ${permissions.size} grantResults ${grantResults[0] == PackageManager.PERMISSION_GRANTED}" )
                // Only the first grant result decides the reply. For the storage request of READ
                // then WRITE, grants of [GRANTED, DENIED] answer true, and an empty array (a
                // cancelled dialog) answers false.
                pendingPermissionResult?.success(!(grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED))
                pendingPermissionResult = null
            }
            // Code 2 re-checks location permission through the checkLocation helpers instead of
            // reading grantResults.
            2 -> {
                // The field is cleared below, so the posted callback answers the captured result.
                val permissionResult = pendingPermissionResult
                if (permissionResult != null) {
                    // The check runs on a later turn of the main loop, after this callback has
                    // returned.
                    Handler(Looper.getMainLooper()).post {
                        if (Build.VERSION.SDK_INT >= 31) {
                            permissionResult.success(checkLocationPermissionS(this))
                        } else {
                            permissionResult.success(checkLocationPermission(this))
                        }
                    }
                }
            }
        }
        // Cleared for every request code, including codes not handled above.
        pendingPermissionResult = null
    }

    /**
     * Lint's missing-permission warning is suppressed because the Bluetooth enable call is guarded
     * by a manual BLUETOOTH_CONNECT check.
     */
    @SuppressLint("MissingPermission")
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        //CHANNEL_KOTLIN_UMP (consent)
        UMPManager(this, MethodChannel(flutterEngine.dartExecutor.binaryMessenger, umpChannelName))

        //CHANNEL_KOTLIN_PERMISSIONS_STATUS
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, permChannelName)
            .setMethodCallHandler { call, result ->

                pendingPermissionResult = result
                if (call.method == "granted_storage"){
                    // Only read access is checked, not write access.
                    var readGrant = ContextCompat.checkSelfPermission(this@MainActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    if (debugEnabled)Log.i("REAsTORAGE", "readGrant: $readGrant  ")
                    result.success(readGrant ==  PackageManager.PERMISSION_GRANTED)
                    pendingPermissionResult = null

                }
                else if (call.method == "storage"){
                    if (debugEnabled)Log.i("confiwse", "storage2222")

                    Log.i("confiwse", "NOT_GRANTED")

                    val permissions = arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // Below API 33 the dialog is shown and the reply comes from
                    // onRequestPermissionsResult. On API 33 and above these legacy storage
                    // permissions no longer gate media access, so the call answers true at once.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        Log.i("STORAG2SION", "requestPermissions")

                        ActivityCompat.requestPermissions(this@MainActivity, permissions, permissionRequestCode)

                    }else{result.success(true)}

                } else if (call.method == "serviceStatus"){
                    if (debugEnabled)Log.i("confiwse", "locationEnabled: ")

                    result.success(locationServiceStatus(this@MainActivity))

                }else if (call.method == "updadeLocPerm"){
                    if (debugEnabled)Log.i("confiwse", "locationEnabled: ")

                    // No reply is sent here. The saved pendingPermissionResult is answered only
                    // when a permission result with request code 2 arrives.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                           requestLocationPermissionS(this@MainActivity)
                    } else {
                           requestLocationPermission(this@MainActivity)
                    }
                }else if (call.method =="permGeo"){
                    if (debugEnabled)Log.i("confiwse", "permGeo: ")

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        result.success(checkLocationPermissionS(this@MainActivity))
                    } else {
                        result.success(checkLocationPermission(this@MainActivity))
                    }

                } else if (call.method =="goSettings"){
                    if (debugEnabled)Log.i("goSettings", "goSettings: ")
                    openAppSettings(this@MainActivity)
                    result.success(true)
                }
                 else if (call.method == "locationService"){
                    if (debugEnabled)Log.i("confiwse", "locationService: ")
                    result.success(isLocationEnabled(this@MainActivity))
                }else if (call.method == "perm_folder"){
                    if (debugEnabled)Log.i("confiwrEngine", "enable_bt: ")
                    // On API 30 and above the first entry of the storage volume list is used, and
                    // its directory can be null, which makes the reply null. Older releases use
                    // the legacy external storage root.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val storageManager = getSystemService(Context.STORAGE_SERVICE) as StorageManager
                        val storageVolume1 = storageManager.storageVolumes[0]
                        if (debugEnabled)Log.i("confiwrEngine", "file32: ${storageVolume1.directory?.path}" )
                        result.success(storageVolume1.directory?.path)
                    }
                    else{
                        result.success(Environment.getExternalStorageDirectory().path)
                    }


                }
            }
        //CHANNEL_KOTLIN_FILES
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger,filesChannelName)
            .setMethodCallHandler { call, result ->

                if (call.method == "files"){
                    if (debugEnabled)Log.i("confiwrEngine", "CHANNEL_KOTLIN_FILES: ")

                    val path = call.argument<String>("path")
                    if (debugEnabled)Log.i("confwfiles", ": $path")

                    // Answers true when the path exists and lists at least one entry. It answers
                    // false when the path is a file (listFiles gives null) or an empty directory,
                    // and notImplemented when the argument is missing or the path does not exist.
                    if (path!=null && File(path).exists()){
                        val children = File(path).listFiles()
                        if(children!=null && children.isNotEmpty()  ) result.success(true)
                        else result.success(false)
                    }
                    else{
                        result.notImplemented()}
                }
            }
        //CHANNEL_KOTLIN
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, devChannelName)
            .setMethodCallHandler { call, result ->

                val sdk = Build.VERSION.SDK_INT
                if (debugEnabled)Log.i("configureFlutterEngine", "configureFlutterEngine: call ${call.method}")
                // Overwritten on every call, even for calls that are answered at once, so only the
                // latest call can be completed by a later callback.
                pendingResult = result

                 if (call.method == "macAdress") {
                    if (debugEnabled)Log.i("confiwrEngine", "getBatteryLevel: ")

                    val adress = call.argument<String>("adress")
                    if (debugEnabled)Log.i("confwrEngine", ": $adress")

                    if (adress != null) {
                        // Android's address check needs six colon-separated pairs of upper-case
                        // hex digits. "00:11:22:AA:BB:CC" passes, while the same address in lower
                        // case fails.
                        val res = isValidBluetoothAddress(adress)
                        result.success(res)
                    } else {
                        result.notImplemented()
                    }
                }else if (call.method == "all_dir") {
                    Log.i("csg43533ine", "all_dir: ")
                    val lnk = call.argument<String>("lnk")
                    if (debugEnabled)Log.i("csg43533ine", "path: $lnk")

                    // This branch only logs the storage state and a listing count of the Download
                    // tree; it always answers true.
                    if (sdk>=29) {
                        val storageState = isStorageMounted()
                        val storageStateReadOnly = isStorageReadable()

                        val downloadsTreeUri: Uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Download")

                        val documentsTree: DocumentFile? = DocumentFile.fromTreeUri(context, downloadsTreeUri)

                        if (debugEnabled)Log.i("csg43533ine", "documentsTree: ${documentsTree?.listFiles()?.size} re2 $storageState re3 $storageStateReadOnly")

                    }
                   result.success(true)
                } else if (call.method =="permFldrShortsView"){
                     val videoURL = call.argument<String>("videoURL")
                     val idURL = call.argument<String>("idURL")
                     if (debugEnabled)Log.i("permFlstsView", "permFldrShortsView idURL $idURL videoURL $videoURL")

                     // First tries the app-specific video scheme built from idURL. If no activity
                     // handles it, the plain videoURL is opened instead, and the reply is true
                     // either way.
                     val url2 = "vnd.youtube:$idURL"
                    val uri2 = Uri.parse(url2)
                     val openIntent = Intent(Intent.ACTION_VIEW, uri2)

                     val uri3 = Uri.parse(videoURL)
                     val openIntent2 = Intent(Intent.ACTION_VIEW, uri3)

                     try {
                         startActivity(openIntent)
                     }
                     catch (ex: ActivityNotFoundException) {
                         startActivity(openIntent2)
                     }
                     result.success(true)

                 } else if (call.method =="update"){
                    if (debugEnabled)Log.i("confiwse", "update: ")
                    // Answers null without doing any work.
                    result.success(null)
                }else if (call.method =="clearApp"){
                    if (debugEnabled)Log.i("confiwse", "update: ")
                    // Wipes the app's data directory contents, except the native library folder,
                    // before reporting true.
                    clearAppCache()
                    result.success(true)
                }
                else if (call.method =="openFile"){
                    if (debugEnabled)Log.i("confiwse", "goSettings: ")
                    val dir  = call.argument<String>("dir")
                    val file =  call.argument<String>("file")
                    val model =  call.argument<String>("model")
                    if (debugEnabled)Log.i("openFile323", "dir $dir file $file model $model")

                    // Only the file argument is used; dir and model are just logged. The reply
                    // tells whether the file existed, which is also whether openFile was called.
                    val files = File(file)
                    if (files.exists())  openFile(this@MainActivity, files)
                    result.success(files.exists())


                }
                else if (call.method =="openapp"){
                    if (debugEnabled)Log.i("confiwse", "openapp: ")
                    val package_ = call.argument<String>("pack")

                    if (package_ != null) {
                        // Answers true only when the package manager gives a launch intent,
                        // meaning the named package is installed and has a launcher activity.
                        val launchIntent: Intent? = activity.packageManager.getLaunchIntentForPackage(package_)
                        if (launchIntent != null) {
                            activity.startActivity(launchIntent)
                            result.success(true)
                        }else{
                            result.success(false)
                        }
                    }
                }else if (call.method == "enable_bl"){
                    if (debugEnabled)Log.i("confiwrEngine", "enable_bt: ")
                    val perm = ContextCompat.checkSelfPermission(this@MainActivity, android.Manifest.permission.BLUETOOTH_CONNECT)
                    // Without BLUETOOTH_CONNECT the call answers false. Otherwise it answers what
                    // enable() returns, which tells whether the request to turn the adapter on was
                    // started, not whether it is already on.
                    if (perm != PackageManager.PERMISSION_GRANTED) result.success(false)

                    else result.success(BluetoothAdapter.getDefaultAdapter().enable())
                    if (debugEnabled)Log.i("confwrEngine", ":  " )

                }else if (call.method == "versionName"){
                    // Reports a fixed string rather than reading the installed package's version.
                    result.success("4.1.294")
                }else if (call.method == "sdkVer"){
                     result.success(sdk)
                } else if (call.method == "crc32"){
                    val fileP = call.argument<String>("file")

                    if(fileP!= null){
                        val fileRelace = File(fileP).readBytes()
                        // The whole file is read into memory. Files of 10 bytes or fewer, and a
                        // missing argument, answer -1.
                        if(fileRelace.size>10)  result.success(crc32Value(fileRelace))
                        else result.success(-1)
                    }else{
                        result.success(-1)
                    }
                }

                else if (call.method == "replaceFile"){
                    val fileP = call.argument<String>("file")
                    val fileFaceP  = call.argument<String>("fileFace")
                    val model = call.argument<String>("model")
                    val useApp = call.argument<String>("useapp")
                    // A useapp value of "0" selects the first package. Any other value, including
                    // a missing argument, selects the second.
                    val appPackage =if (useApp == "0")"com.normezo.watch.hmwatchmanager" else "com.xiaomi.hm.health"
                    replacementFile = File(fileP)
                    pendingFileBytes = replacementFile?.readBytes()

                    if (debugEnabled)Log.i("co3n678e", "fl ${replacementFile}    ${pendingFileBytes?.size}")

                    // copyFaceFile later reads the path back from this preference key rather than
                    // from the field.
                    setPref(this@MainActivity, "file_repl", replacementFile!!.path)
                    // From API 29 onward, the reply is left to copyFaceFile after the user picks
                    // the target folder. Older releases patch the file in place and answer null at
                    // once.
                    if (sdk >= Build.VERSION_CODES.Q) requestAppDataAccess(this@MainActivity,appPackage)
                    else{
                        if (model!=null && replacementFile != null ){
                            replaceFaceBinary(model, replacementFile!!)
                        }
                        result.success(null)
                    }
                }else if (call.method == "addFace"){

                    // Arguments are read inside the IO coroutine. The Result was already stored in
                    // pendingResult on the main thread before the launch.
                    lifecycleScope.launch(Dispatchers.IO) {
                        val file = call.argument<String?>("file")
                        val img = call.argument<String?>("img")
                        val model = call.argument<String?>("model")
                        // Above API 29 the request is kept and the folder picker opens.
                        // addWatchFace sends the reply once a tree comes back under request code
                        // 0x4b.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            pendingFaceImages = FaceRequest(file, img, model)
                            if (model != null) requestFolderAccess(
                                context,
                                model
                            )
                        } else {
                            // The target subfolder depends only on whether the model string
                            // matches this one value. Every other model uses watch_skin_local.
                            val mifitFacePath = if (model == "mi-band-5_Mi_Band_5") {
                                "watch_skin_file/59/"
                            } else {
                                "watch_skin_local/"
                            }

                            val imgBase = FilenameUtils.getName(img)
                            val binBase = FilenameUtils.getName(file)
                            val mifitFacePath2 = Environment.getExternalStorageDirectory().toString()+"/Android/data/com.xiaomi.hm.health/files/" + mifitFacePath
                            if (debugEnabled)Log.i("mifitFacePath3", "model $model mifitFacePath $mifitFacePath2")

                            // Drops the last four characters (the extension) and removes dashes
                            // and underscores. For example, "my-face_01.bin" becomes "myface01",
                            // which names both the folder and the written binary.
                            val idBin = binBase.substring(0, binBase.length - 4).replace("-", "").replace("_", "")
                            val binFile: ByteArray? = file?.let { File(it).readBytes() }
                            val imageFile: ByteArray? = img?.let { File(it).readBytes() }
                            // Resolves to <external
                            // root>/Android/data/<package>/files/<subfolder><id>/. mkdirs creates
                            // every missing level.
                            val faceFolder = File("$mifitFacePath2$idBin/")
                            if (!faceFolder.exists()) {
                                faceFolder.mkdirs()
                            }
                            // The binary is renamed to <id>.bin, while the image keeps its
                            // original base name.
                            val binTarget = File(faceFolder.path, "$idBin.bin")
                            val imageTarget = File(faceFolder.path, imgBase)
                            if (binFile != null) {
                                binTarget.writeBytes(binFile)
                            }
                            if (imageFile != null) {
                                imageTarget.writeBytes(imageFile)
                            }
                            // loadFace starts its own coroutine, so the reply below can be sent
                            // before infos.xml has been written.
                            loadFace("Perfect Light", faceFolder.path)
                            // The reply is sent on the main thread.
                            withContext(Dispatchers.Main) { result.success(true) }
                        }
                    }
                }else if (call.method =="ext_dir"){
                    result.success(Environment.getExternalStorageDirectory().toString())

                } else if (call.method == "externalStorage") {
                     val subPath =  call.argument<String>("path")

                     if (sdk >= Build.VERSION_CODES.R) {
                         val storageManager = getSystemService(Context.STORAGE_SERVICE) as StorageManager
                         val storageVolume1 = storageManager.storageVolumes[0]
                         // subPath is appended right after "/Download", so it must begin with a
                         // slash. For example, "/AmazFaces" gives ".../Download/AmazFaces".
                         var folderPath: String? = storageVolume1.directory?.path+"/Download$subPath"
                         val file  = File(folderPath)
                         Log.i("hssdfstart", "file :${file.path} " )
                         // The folder is created if missing. The path is answered whether or not
                         // mkdirs succeeded.
                         if (!file.exists()) file.mkdirs()
                         result.success(file.path)
                         pendingResult = null
                     } else {
                         var folderPath: String? = Environment.getExternalStoragePublicDirectory(
                             Environment.DIRECTORY_DOWNLOADS)?.path +
                                 subPath
                         val file = File(folderPath)
                         if (!file.exists()) file.mkdirs()
                         result.success(file.path)
                         pendingResult = null
                     }
                }
                else if (call.method == "clear_externalStorage") {
                     // Any exception while resolving or deleting the folder is answered as false
                     // instead of surfacing to Flutter.
                     try {
                         if (sdk >= Build.VERSION_CODES.R) {
                             val storageManager = getSystemService(Context.STORAGE_SERVICE) as StorageManager?
                                 ?: throw NullPointerException("null cannot be cast to non-null type android.os.storage.StorageManager")
                             val storageVolume1 = storageManager.storageVolumes[0]
                             var folderPath: String? = storageVolume1.directory?.path+"/Download/AmazFaces"

                             val file  = File(folderPath)
                             // Deletes the Download/AmazFaces tree, including its subfolders. A
                             // missing folder still answers true.
                             file.deleteRecursively()
                            result.success(true)
                             pendingResult = null
                         } else {
                             val path: String = Environment.getExternalStoragePublicDirectory(
                                 Environment.DIRECTORY_DOWNLOADS)?.path + "/AmazFaces"
                             val file = File(path)
                             file.deleteRecursively()
                             result.success(true)
                             pendingResult = null
                         }
                     }catch (e: Exception){
                         result.success(false)
                    }
                }
                else if (call.method == "normezo_start"){
                     val filePath =  call.argument<String>("file")
                     if (debugEnabled) Log.i("normezo_start", "file :${filePath} " )

                     // No reply is sent here; onMessage answers pendingResult with the session's
                     // text. File and listener are set before start, so both are in place once the
                     // session runs.
                     normezoSession = NormezoSession.getInstance(this)
                     normezoSession?.setFile(filePath?.let { File(it) })
                     normezoSession?.setListener(this)
                     normezoSession?.start(this)

                }else if (call.method == "normezo_close"){
                     // stop runs only when a session exists. The call answers null either way.
                     normezoSession?.apply {
                         stop()
                         normezoSession = null

                    }
                     result.success(null)
                }

                else if (call.method =="perm_folder_req"){

                    // From API 29 onward, the reply comes from the storageRequestCode branch of
                    // onActivityResult once a tree is picked.
                    if (sdk >= Build.VERSION_CODES.Q) {
                        requestDocumentTreeAccess(this@MainActivity)
                    }


                }
                else if (call.method =="fileQ"){
                    // The reply comes from the fileRequestCode branch, with the path of a cached
                    // copy of the picked file.
                    openDocumentPicker()
                }
                else {
                    if (debugEnabled)Log.i("confwrEngine", ": notImplemented ")

                    result.notImplemented()
                }

            }
    }

    /**
     * The return value is a constant, and the caller ignores it. createOpenDocumentTreeIntent
     * needs API 29, which is why the caller checks for Q first.
     */
    private fun requestDocumentTreeAccess(context: Context): Int {
        Log.i("confwrEngine", ": notImplemented ")

        // Choose a directory using the system's file picker.
        val sdcardUri: Uri = Uri.Builder().scheme("content")
            .authority("com.android.externalstorage.documents")
            .appendEncodedPath("tree")
            .appendPath("primary:")
            .appendPath("document")
            .appendPath("primary:Download/AmazFaces")
            .build()

        if (debugEnabled)Log.i("confwrEngine", ": androidDataUri $sdcardUri" )


        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val storageVolume = storageManager.primaryStorageVolume
        val intent = storageVolume.createOpenDocumentTreeIntent()
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, sdcardUri)
        startActivityForResult(intent, storageRequestCode)
        return -1
    }

    /**
     * Opens the picker inside the chosen package's watch_skin_local folder. The result arrives
     * under openTreeRequestCode and is handled by copyFacesFromTree.
     */
    private fun requestAppDataAccess(context: Context, appPackage: String): Int {
        Log.i("confwrEngine", ": notImplemented ")

        // Choose a directory using the system's file picker.
        val sdcardUri: Uri = Uri.Builder().scheme("content")
            .authority("com.android.externalstorage.documents")
            .appendEncodedPath("tree")
            .appendPath("primary:")
            .appendPath("document")
            .appendPath("primary:Android/data/$appPackage/files/watch_skin_local/")
            .build()

            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolume = storageManager.primaryStorageVolume
            val intent = storageVolume.createOpenDocumentTreeIntent()
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, sdcardUri)
            startActivityForResult(intent, openTreeRequestCode)
        return -1
    }

    /**
     * Opens the picker at the same subfolder that addFace would write to on older releases. The
     * result arrives under 0x4b and is handled by addWatchFace.
     */
    private fun requestFolderAccess(context: Context, faceModel: String): Int {
        val mifitFacePath = if (faceModel == "mi-band-5_Mi_Band_5") {
            "watch_skin_file/59/"
        } else {
            "watch_skin_local/"
        }
        val mifitFacePath2 = "Android/data/com.xiaomi.hm.health/files/$mifitFacePath"
        if (debugEnabled)Log.i("mifitFacePath3", "model $mifitFacePath mifitFacePath $mifitFacePath2")

        Log.i("confwrEngine", ": notImplemented ")

        val androidDataUri: Uri = Uri.Builder().scheme("content")
            .authority("com.android.externalstorage.documents")
            .appendEncodedPath("tree")
            .appendPath("primary:")
            .appendPath("document")
            .appendPath("primary:$mifitFacePath2")
            .build()


        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val storageVolume = storageManager.primaryStorageVolume
        val intent = storageVolume.createOpenDocumentTreeIntent()
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, androidDataUri)
        startActivityForResult(intent, 0x4b)
        return -1
    }

    /**
     * Accepts any MIME type and a single file. The chosen document is handled in the
     * fileRequestCode branch of onActivityResult.
     */
    fun openDocumentPicker() {
        Log.i("setPermissionFolder", ": notImplemented ")

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        startActivityForResult(intent, fileRequestCode)

        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
        // browser.
    }

    /**
     * Reads the whole content into memory. If the resolver returns no stream, !! throws, and both
     * streams are closed by use.
     */
    fun readUriData(uri: Uri):ByteArray?{
        return uri.let { contentResolver.openInputStream(it)
        }!!.use { inputStream ->
            ByteArrayOutputStream().use { byteArrayOutputStream ->
                inputStream.copyTo(byteArrayOutputStream)
                byteArrayOutputStream.toByteArray()
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1, then returns everything read. If the resolver
     * gives no stream, !! throws on the first read.
     */
    private fun readUriBytes(uri: Uri, resolver: ContentResolver): ByteArray? {
        val inputStream = resolver.openInputStream(uri)
        val byteArrayOutputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        while (true) {
            val read = inputStream!!.read(buffer)
            if (read == -1) {
                return byteArrayOutputStream.toByteArray()
            }
            byteArrayOutputStream.write(buffer, 0, read)
        }
    }

    /**
     * Reads the display-name column from the first row of the query. If the query returns no
     * cursor, !! throws before any column is read.
     */
    private fun queryDisplayName(resolver: ContentResolver, uri: Uri): String? {
        val cursor: Cursor = resolver.query(uri, null, null, null, null)!!
        val columnIndex = cursor.getColumnIndex("_display_name")
        cursor.moveToFirst()
        val name = cursor.getString(columnIndex)
        cursor.close()
        return name
    }

    /**
     * CRC32 yields an unsigned 32-bit value in a Long. toInt keeps the low 32 bits, so values from
     * 0x80000000 upward come back negative; 0x80000000 becomes -2147483648.
     */
    fun crc32Value(byteArray: ByteArray):Int {
        val crc32 = CRC32()
        crc32.update(byteArray)
        return crc32.value.toInt()
    }

    /**
     * True for both writable and read-only mounts.
     */
    fun isStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
    }

    /**
     * True only for a writable mount.
     */
    fun isStorageMounted(): Boolean {
        return Environment.getExternalStorageState() ==  Environment.MEDIA_MOUNTED
    }

    private fun isValidBluetoothAddress(address: String): Boolean {
        return BluetoothAdapter.checkBluetoothAddress(address)
    }

    // Writes the model id of the target device into the binary, starting at offset 0x20.
    fun replaceFaceBinary(model: String, fileRelace: File) {
        // The model name selects a fixed replacement string. Any model other than the two named
        // ones gets the last one.
        val replace = if (model == "isBip") {
            "0F00EE0000003960"
        } else if (model == "isMiBAND4") {
            "2400"
        } else{ "0f00"}

        Log.i( "start323f", replace)
        try {
            val randomFileAccess = RandomFileEditor(fileRelace.path)
            var pointer = 0x20
            // Each character is written at the next offset, one position per character, starting
            // at 0x20. For "2400" the writes land at 0x20 through 0x23. The editor is flushed
            // after every write.
            for (charAt in replace) {
                if (debugEnabled)Log.i("replaceString", "$replace  $pointer")

                randomFileAccess.writeChar(pointer, charAt)
                pointer++
                randomFileAccess.flush()
            }

        } catch (e: IOException) {
            // An IOException is only logged. The caller gets no sign that the patch failed.
            Log.i("replsptionEX", "${e.localizedMessage}")
        }
    }

    /**
     * The name depends only on the extension. A second call with the same extension overwrites the
     * earlier file in the cache directory.
     */
    fun saveTempFile(data: ByteArray?, end: String): File {
        return File(cacheDir, "tempwf.$end").apply {
            FileOutputStream(this).use { it.write(data) }
        }
    }

    // Deletes everything in the app's data directory except the native libraries.
    fun clearAppCache() {
        val cacheDirectory = cacheDir
        // The parent of the cache directory is the app's data directory, so this reaches files,
        // databases, preferences and the cache itself.
        val appDir = File(cacheDirectory.parent)
        if (appDir.exists()) {
            val fileNames: Array<String> = appDir.list()
            for (fileName in fileNames) {
                if (fileName != "lib") {
                    deleteDir(File(appDir, fileName))
                }
            }
        }
    }

    // Deletes the files inside the directory tree, or the file itself; directories are kept.
    fun deleteDir(dir: File?): Boolean {
        var success = true
        if (dir != null) {
            if (dir.isDirectory) {
                val children = dir.list()
                success = true
                for (child in children) {
                    // The recursive call comes before && success, so it still runs after an
                    // earlier failure. The result is false if any single delete failed.
                    success = deleteDir(File(dir, child)) && success
                }
            } else {
                success = dir.delete()
            }
        }
        return success
    }

    private fun addWatchFace(directoryUri: Uri?) {
        // A missing or unreadable tree returns without answering pendingResult. So does a missing
        // pendingFaceImages below.
        if (directoryUri == null) return
        val res = DocumentFile.fromTreeUri(context, directoryUri) ?: return
        val watchface = pendingFaceImages
        if(watchface != null){
            val mifitFacePath = if (watchface.getModel() == "mi-band-5_Mi_Band_5") {
                "watch_skin_file/59/"
            } else {
                "watch_skin_local/"
            }
            try {
                val imageName = FilenameUtils.getName(pendingFaceImages?.getImagePath())
                val binBase = FilenameUtils.getName(pendingFaceImages?.getBinPath())
                if (debugEnabled)Log.i("mifitF2ath3", "model ${pendingFaceImages?.getModel()}  ")

                // Uses the same naming rule as the older-release path of addFace. Here, though,
                // the binary keeps its original name inside the new folder.
                val idBin = binBase.substring(0, binBase.length - 4).replace("-", "").replace("_", "")

                // Folder and files are created through the document provider under the picked
                // tree, each with the wildcard MIME type.
                val folder = res.createDirectory(idBin)
                val binFile = folder?.createFile("*/*", binBase)
                val imageFileName = folder?.createFile("*/*", imageName)
                val infos = folder?.createFile("*/*", "infos.xml")

                // infos.xml is built from the bundled asset with a fixed title instead of the
                // title used by loadFace.
                val infosStream = buildInfosStream("Kilendar")
                context.contentResolver.openOutputStream(infos?.uri!!)?.use { data ->
                    data as FileOutputStream
                    data.channel.truncate(0)
                    Util.copyStream(infosStream, data)
                }

                val inser = pendingFaceImages?.getImagePath()?.let { FileInputStream(File(it)) }
                context.contentResolver.openOutputStream(imageFileName?.uri!!)?.use { image ->
                    image as FileOutputStream
                    image.channel.truncate(0)
                    Util.copyStream(inser, image)
                }

                val binInput = pendingFaceImages?.getBinPath()?.let { FileInputStream(File(it)) }
                context.contentResolver.openOutputStream(binFile?.uri!!)?.use { data ->
                    data as FileOutputStream
                    data.channel.truncate(0)
                    Util.copyStream(binInput, data)
                }

                // Reports true once all three files are written. Any exception in between is
                // logged and reported as false.
                pendingResult?.success(true)
            } catch (e: Exception) {
                Log.i("addWF30233", ": ${e.localizedMessage}  ")
                pendingResult?.success(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // This value is used only in the log line below.
        val sd: Any? = if (Build.VERSION.SDK_INT >= 30) {
            intent?.hasExtra("android.provider.extra.WIFI_NETWORK_RESULT_LIST")
        } else {
            "none4"
        }
        if (debugEnabled)Log.i("onAc9esult2566", "sd $sd requestCode $requestCode $resultCode")

        if (requestCode == openTreeRequestCode) {

            val directoryUri = intent?.data

            if (debugEnabled)Log.i("directoryUriwe", ": $directoryUri")

            // A read grant is persisted for the picked tree before its entries are listed and
            // overwritten.
            if (directoryUri != null) {
                contentResolverLazy.takePersistableUriPermission(
                    directoryUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            if (directoryUri != null) {
                copyFacesFromTree(directoryUri)

            }

        } else if (requestCode == 0x4b) {
            // Both read and write grants are persisted for the tree picked for a new face.
            // addWatchFace handles a null tree itself.
            val directoryH = intent?.data

            if (directoryH != null) {
                contentResolverLazy.takePersistableUriPermission(directoryH, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                contentResolverLazy.takePersistableUriPermission(directoryH, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }
            addWatchFace(directoryH)

        }else if (requestCode == fileRequestCode) {
            val content: Uri? = intent?.data
            if (content != null) {
                contentResolverLazy.takePersistableUriPermission(
                    content,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                contentResolverLazy.takePersistableUriPermission(
                    content,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }

            if (content != null) {
                // The extension is the last three characters of the URI path. For example, a path
                // ending in "face.bin" gives "bin". When the picker returns no data, nothing is
                // sent back from here.
                if (content.path!=null){
                    val mm = content.path
                    if (mm!!.length> 5) {

                        lifecycleScope.launch(Dispatchers.IO) {

                            // The document is read on the IO dispatcher, and the temp file path is
                            // answered on the main thread.
                            val bytes = readUriData(content)
                            val ml = content.path?.substring(content.path!!.length-3)

                            val tempFile = ml?.let { saveTempFile(bytes, it) }

                            withContext(Dispatchers.Main) {
                                Log.i("OPEN_sE46", "sd ${tempFile?.path} ")
                                if (tempFile != null) pendingResult?.success(tempFile.path)
                            }
                        }
                    }
                }

            }
        }else if (requestCode == storageRequestCode) {
            val directoryUri = intent?.data

            // Read and write grants are persisted for the picked tree before it is copied and then
            // deleted.
            if (directoryUri != null) {
                contentResolverLazy.takePersistableUriPermission(directoryUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                contentResolverLazy.takePersistableUriPermission(directoryUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }

            // Copies <tree>/<face>/<folder>/<file> into the app's AmazFaces directory.
            lifecycleScope.launch(Dispatchers.IO) {
                if (directoryUri != null) {
                val documentsTree: DocumentFile? = DocumentFile.fromTreeUri(context, directoryUri)
                    val dirs = documentsTree?.listFiles()
                    if (dirs != null) {
                        for (dirre in dirs){
                            val fieldBase = dirre.name
                            val dirres: Array<DocumentFile> = dirre.listFiles()
                            for (dir in dirres){
                                val fieldFolder = dir.name
                                if (debugEnabled) Log.i("docewee", ": $fieldFolder")
                                val dirres2: Array<DocumentFile> = dir.listFiles()
                                for (file in dirres2){
                                    val fileNode = file.name
                                    val fileName: Uri = file.uri

                                    val byteRead = readUriBytes(fileName, context.contentResolver)

                                    if (debugEnabled) Log.i("readBytesUri", "res ${byteRead?.size}  pathStart ${fieldBase} pathFolder ${fieldFolder} pathName $fileNode")
                                    val createImg = File(filesDir,
                                        "AmazFaces/$fieldBase/$fieldFolder/")
                                    if (!createImg.exists()) {
                                        createImg.mkdirs()
                                        createImg.mkdir()
                                    }
                                    if (byteRead != null) {
                                        val faviewFile = File(filesDir, "AmazFaces/${fieldBase}/$fieldFolder/$fileNode")
                                        faviewFile.writeBytes(byteRead)
                                    }
                                }
                            }
                        }
                    }
                    // The picked tree is deleted after its files are copied into app storage.
                    documentsTree?.delete()

                }
                // The reply is true whether or not a tree was picked or any file was copied.
                lifecycleScope.launch(Dispatchers.Main) {
                    pendingResult?.success(true)
                }}
        }
    }

    /**
     * Failures and results are both sent as a success carrying the message text, so Flutter can
     * tell them apart only by that text. Other message types are ignored.
     */
    override fun onMessage(message: Message) {
        if (message is FailureMessage) {
            Log.i("wfzError", "msg: ${message.getText()}")
            pendingResult?.success(message.getText())
            // Cleared after replying, so a later message from the session does not answer the same
            // Result again.
            pendingResult = null

        }else if (message is ResultMessage) {

            Log.i("wfzError", "msg: ${message.getText()}")
            pendingResult?.success(message.getText())
            pendingResult = null
        }
    }


    private fun copyFacesFromTree(directoryUri: Uri) {
        if (debugEnabled)Log.i("checkFierwles", ": $directoryUri")


        val documentsTree: DocumentFile = DocumentFile.fromTreeUri(context, directoryUri) ?: return
        if (debugEnabled)Log.i("documewTree", ": ${documentsTree.name}")
        val dirs = documentsTree.listFiles()
        var cover: DocumentFile? = null
        // The cover is the last entry whose path does not end in .bin, .zip or .xml. For entries
        // a.bin, b.png and infos.xml, the cover is b.png.
        dirs.forEach {
            if (!it.uri.path?.endsWith(".bin")!! && !it.uri.path?.endsWith(".zip")!! && !it.uri.path?.endsWith(".xml")!!) {
               cover = it
            }
        }

        // Each .bin or .zip entry is overwritten with the same replacement file and cover.
        // copyFaceFile clears pendingResult after replying, so only the first target sends a
        // reply.
        for (dirre in dirs){
            if (dirre.uri.path?.endsWith(".bin")!! || dirre.uri.path?.endsWith(".zip")!!) {
                if (debugEnabled)Log.i("child1111ents", "${dirre.uri}  ${dirre.name}")

                copyFaceFile(dirre, context, cover)
            }
            if (debugEnabled)Log.i("childwerents", "${dirre.uri}  ")
        }
    }

    private fun copyFaceFile(it: DocumentFile, context: Context, cover: DocumentFile?) {
        // The replacement path comes from the preference saved by replaceFile, so replaceFile must
        // have run first.
        val fileRepl = getPref(this@MainActivity, "file_repl")
        val replacementFile = File(fileRepl)
        try {

            val tempFile: File?
            if (cover?.uri != null) {
                val fileData = readUriBytes(cover.uri, context.contentResolver)
                val displayName = queryDisplayName(context.contentResolver, cover.uri)
                // The extension is taken from the last three characters of the display name. For
                // example, "cover.png" gives a cache copy named "imgtemp.png".
                val ml = displayName?.substring(displayName.length - 3)

                tempFile = File(context.cacheDir, "imgtemp.$ml")
                tempFile.writeBytes(fileData!!)

                if (debugEnabled)Log.i("pickedFele", "name $ml  res $fileData")
            } else {
                tempFile = null
            }

            // The document is opened for writing, and its channel is truncated before the
            // replacement bytes are copied in. This way, a longer old file leaves no trailing
            // bytes behind.
            val data = context.contentResolver.openOutputStream(it.uri)

            data?.use { outputData ->
                outputData as FileOutputStream
                FileInputStream(replacementFile).use { inputStream ->
                    outputData.channel.truncate(0)
                    Util.copyStream(inputStream, outputData)
                }
            }
            Log.i("pickedFile111", "GOOD")

            // Answers the cached cover path, or null when there was no cover.
            pendingResult?.success(tempFile?.path)
            pendingResult = null
        } catch (e: java.lang.Exception) {
            Log.i("pickedFile", "Exception: ${e.localizedMessage}")
            // Any failure answers an empty string, and pendingResult is cleared as on success.
            pendingResult?.success("")
            pendingResult = null
        }


    }



}
