package com.selriro.st.ktln

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.selriro.st.R
import com.selriro.st.frag_bs.PermissionsFile_BS
import java.util.Locale
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.core.app.ActivityCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.selriro.st.frag_bs.Net_Connect_BS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.math.BigInteger
import java.net.URLEncoder
import java.security.MessageDigest
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import android.os.Build
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.selriro.st.model_bin.InfoStat
import com.selriro.st.stat.StatType
import com.selriro.st.utilities.BLETypeConversions
import com.selriro.st.utilities.CheckSums
import io.reactivex.Observable
import android.net.Uri
import android.content.ContentResolver
import android.os.Environment
import android.provider.OpenableColumns
import com.bumptech.glide.load.engine.DiskCacheStrategy
import net.lingala.zip4j.ZipFile
import java.io.InputStream

// Top-level helpers of the Kotlin app (Java calls them as com.selriro.st.ktln.ExtensionsKt).
// Preferences are Strings in the "MyPrefs" file, "0" when unset, as in PrefHelper.java.

fun setPref(ctx: Context, key: String, value: String?) {
    ctx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString(key, value).apply()
}

fun getPref(ctx: Context, key: String): String =
    ctx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(key, "0") ?: "0"

/** The chosen watch id ("gts", "bip", ...), "0" when none is chosen yet. */
fun device(ctx: Context): String = getPref(ctx, "device")

/** A signed-in account: uid set by the login, neither unset nor the "anonym" of a skip. */
fun isReg(ctx: Context): Boolean = getPref(ctx, "uid").let { it != "0" && it != "anonym" }

fun isAnonym(ctx: Context): Boolean = getPref(ctx, "uid") == "anonym"

@Suppress("DEPRECATION")
fun isNetworkConnected(ctx: Context): Boolean =
    (ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

fun showBottom(fm: FragmentManager, tag: String, sheet: BottomSheetDialogFragment) {
    sheet.show(fm, tag)
}

fun View.snack(msg: String) {
    Snackbar.make(this, msg, Snackbar.LENGTH_LONG).show()
}

fun View.click(action: (View) -> Unit) {
    setOnClickListener(action)
}

fun Context.show(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/** The startup answer's secret as it is kept under "suk"; null when the answer has none. */
fun sk(sec: String?): String? = sec

/** "versionName.versionCode", e.g. "2.1.15"; "" if the package is not found (PrefHelper.getVer). */
fun getVer(ctx: Context): String = try {
    val p = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
    p.versionName + "." + p.versionCode
} catch (e: PackageManager.NameNotFoundException) {
    ""
}

@get:JvmName("ver")
val Context.ver: String
    get() = getVer(this)

/** The stored UI language code (pref "code"), else the system one. */
val Context.langCode: String
    get() = getPref(this, "code").let { if (it == "0") Locale.getDefault().language else it }

/** Applies the stored language (pref "code") without restarting anything (PrefHelper.setLocaleSilent). */
@Suppress("DEPRECATION")
fun setLocaleNotRefresh(ctx: Context) {
    val lang = getPref(ctx, "code")
    if (lang != "0") {
        val configuration = ctx.resources.configuration
        configuration.locale = Locale(lang)
        ctx.resources.updateConfiguration(configuration, ctx.resources.displayMetrics)
    }
}

/** The sub-model chosen on the welcome slides as a catalogue query part, "" when there is none. */
fun compatable(ctx: Context): String {
    val key = if (device(ctx) == "mi-band-5") "band5" else device(ctx)
    val sub = getPref(ctx, key)
    return if (key in arrayOf("gts", "gtr", "bip", "stratos", "band5") && sub != "0") "&compat=$sub" else ""
}

fun isBip(ctx: Context): Boolean = device(ctx) == "bip"

fun isGTR(ctx: Context): Boolean = device(ctx) == "gtr"

fun isGTS(ctx: Context): Boolean = device(ctx) == "gts"

fun isStratos(ctx: Context): Boolean = device(ctx) == "stratos"

fun isTRex(ctx: Context): Boolean = device(ctx) == "t-rex"

/** Forgets the MTU of the previous watch ("0" = not measured yet). */
fun preInstalMtu(ctx: Context) {
    setPref(ctx, "mtu", "0")
}

/** Asks to confirm a watch that installs faces through its companion app; answers true on OK. */
fun showAlertDialog(a: Activity, deviceId: String, cb: (Boolean) -> Unit) {
    AlertDialog.Builder(a)
        .setMessage(a.getString(R.string.dev_confirm, deviceId))
        .setPositiveButton(android.R.string.ok) { _, _ -> cb(true) }
        .setNegativeButton(android.R.string.cancel) { _, _ -> cb(false) }
        .show()
}

/** Offers the storage permission sheet while the permission is missing. */
fun permStorage(a: Activity, fm: FragmentManager) {
    if (ContextCompat.checkSelfPermission(a, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        PermissionsFile_BS().show(fm, "perm_file")
}

fun ViewGroup.inflate(@LayoutRes layout: Int, attach: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attach)

/** A count as short text: 950 -> "950", 1234 -> "1.2K", 2500000 -> "2.5M". */
fun smartNumber(n: Int): String = when {
    n >= 1_000_000 -> String.format(Locale.US, "%.1fM", n / 1_000_000.0)
    n >= 1_000 -> String.format(Locale.US, "%.1fK", n / 1_000.0)
    else -> n.toString()
}

fun hideKeyboard(a: Activity) {
    (a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow((a.currentFocus ?: a.window.decorView).windowToken, 0)
}

/** Grid columns setting (pref "column"); the grid shows one more. */
fun column(ctx: Context): String = getPref(ctx, "column")

/** The account id of the login (pref "uid"; "anonym" after a skip). */
fun uid(ctx: Context): String = getPref(ctx, "uid")

/** The Firebase user id kept by StartActivity (pref "user"). */
fun userid(ctx: Context): String = getPref(ctx, "user")

/** The login's user name (pref "uname"); "Anonym" when nobody signed in, as AlertProfile shows it. */
fun Context.username(): String = getPref(this, "uname").let { if (it == "0") "Anonym" else it }

/** The Gravatar key of the account: MD5 of its trimmed, lower-case login name. */
fun Context.emailhash(): String = BigInteger(1, MessageDigest.getInstance("MD5")
    .digest(username().trim().lowercase(Locale.ROOT).toByteArray())).toString(16).padStart(32, '0')

/** Ads switched off (pref "ads_off" = "1"). */
fun isAdsOff(ctx: Context): Boolean = getPref(ctx, "ads_off") == "1"

/** A tag list as one URL-encoded query value, e.g. ["red", "sport"] -> "red%2Csport". */
fun Array<String>.toEncode(): String = URLEncoder.encode(joinToString(","), "UTF-8")

/** The chosen watch's display name ("gts" -> "GTS"), "" when none is chosen. */
fun Context.nameDeviceTitle(): String = resources.getStringArray(R.array.device_titles)
    .getOrElse(resources.getStringArray(R.array.device_ids).indexOf(device(this))) { "" }

/** A BLE watch is stored (pref "dev_ble" holds its MAC). */
val Context.isPaired: Boolean
    get() = getPref(this, "dev_ble") != "0"

fun dev_ble(ctx: Context, mac: String) = setPref(ctx, "dev_ble", mac)

fun dev_ble_name(ctx: Context, name: String) = setPref(ctx, "dev_ble_name", name)

/** Shows the no-network sheet under the tag "net". */
fun Context.showCheckNet(fm: FragmentManager) {
    Net_Connect_BS().show(fm, "net")
}

/** Asks for storage access (request 213, answered in the activity) while neither is granted. */
fun storPerm(a: Activity) {
    if (ContextCompat.checkSelfPermission(a, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(a, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        ActivityCompat.requestPermissions(a, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 213)
}

/** The Firebase user, signing in anonymously first when there is none; null if that fails. */
suspend fun auth(a: Activity, au: FirebaseAuth): FirebaseUser? = au.currentUser ?: suspendCoroutine { c ->
    au.signInAnonymously().addOnCompleteListener(a) { c.resume(if (it.isSuccessful) au.currentUser else null) }
}

/** Sign in / log out from the drawer: forgets the account and starts over at the login form. */
suspend fun Activity.showMain() = withContext(Dispatchers.Main) {
    setPref(this@showMain, "uid", "0")
    setPref(this@showMain, "uname", "0")
    startActivity(Intent(this@showMain, StartActivity::class.java))
    finish()
}

/** Tells which .bin the app was opened with, or that it is missing. */
fun Activity.loadFile(path: String) {
    show(if (File(path).isFile) File(path).name else getString(R.string.not_found_file))
}

// Address of the watch's FTP server while the phone is on its hotspot (pref "ftp_host").
fun ftpHost(ctx: Context): String = getPref(ctx, "ftp_host").let { if (it == "0") "192.168.43.1" else it }

// SSID of the watch hotspot chosen in the help panel (pref "stratos").
fun networkStratos(ctx: Context): String =
    if (getPref(ctx, "stratos") == "3") "normezo–amazfit-A1929-9861" else "normezo-amazfit-notify-4E68"

private fun isInstalled(ctx: Context, pkg: String): Boolean =
    try { ctx.packageManager.getPackageInfo(pkg, 0); true } catch (e: PackageManager.NameNotFoundException) { false }

fun isAmazfitHave(ctx: Context): Boolean = isInstalled(ctx, "com.normezo.watch.hmwatchmanager")

fun isAmazmod(ctx: Context): Boolean = isInstalled(ctx, "com.edotassi.amazmod")

fun isCircleWFZ(ctx: Context): Boolean = device(ctx) in arrayOf("verge-lite", "verge", "stratos")

// Asks the watch's wififtp module to start its FTP server.
fun enable_ftp(t: com.companion.transport.client.FtpClient) = t.send("enable_ftp", null, null)

fun setTint(iv: android.widget.ImageView, colorRes: Int) = iv.setColorFilter(ContextCompat.getColor(iv.context, colorRes))

fun setupShowFrag(fm: FragmentManager, tag: String, frag: androidx.fragment.app.Fragment) {
    fm.beginTransaction().addToBackStack(tag)
        .setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_top)
        .show(frag).commit()
}

fun hideFrag(fm: FragmentManager, frag: androidx.fragment.app.Fragment) {
    fm.beginTransaction().hide(frag).commit()
}

// Cache sub-folder of a face file: "<device>/<name without .wfz>".
fun pathSaveFile(ctx: Context, file: File): String = device(ctx) + "/" + file.name.removeSuffix(".wfz")

fun CacheByte(ctx: Context, name: String): File? = File(ctx.cacheDir, name).takeIf { it.exists() }

fun Context.copyToCacheByte(bytes: ByteArray, name: String): File = File(cacheDir, name).apply { writeBytes(bytes) }

// Unpacks a .wfz (a zip with description.xml and previews) into cacheDir/fileNameSave.
fun File.wfzInfo(cacheDir: File, fileNameSave: String) {
    net.lingala.zip4j.ZipFile(this).extractAll(File(cacheDir, fileNameSave).path)
}

fun File.readXml(): org.w3c.dom.Document? = try {
    javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(this)
} catch (e: Exception) {
    null
}

// The saved .wfz faces in the cache.
fun Context.listFiles(): Array<File>? = cacheDir.listFiles { f -> f.name.endsWith(".wfz") }

fun Context.reloadData(): MutableList<File> = listFiles()?.toMutableList() ?: ArrayList()

fun fileBinInfo(ctx: Context, name: String): File? = CacheByte(ctx, name)

fun imageBinInfo(ctx: Context, name: String): File? =
    File(ctx.cacheDir, pathSaveFile(ctx, File(name)) + "/preview.png").takeIf { it.exists() }
/** The stored BLE watch's MAC (pref "dev_ble"; "0" = none). */
fun Context.adress(): String = getPref(this, "dev_ble")

/** The BLE install mode chosen with radioGroup77 (pref "ble_instal"): 0 = 20-byte writes, 1 = 244-byte writes. */
fun Context.bleInstal(): Int = getPref(this, "ble_instal").toIntOrNull() ?: 0

/** Bytes per firmware write: 20 (the default BLE payload) in mode 0, else 244. */
fun Context.packetSize(): Int = if (bleInstal() == 0) 20 else 244

/** The measured MTU payload (pref "mtu", "0" = not measured), else the packet size. */
fun Context.mtu(): Int = getPref(this, "mtu").toIntOrNull()?.takeIf { it > 0 } ?: packetSize()

fun Context.isMiBAND4(): Boolean = device(this) == "mi-band-4"

fun Context.isMiBAND5(): Boolean = device(this) == "mi-band-5" && getPref(this, "band5") != "1"

/** Band 6 is chosen as the second sub-model of the band-5 slide (pref "band5" = "1"). */
fun Context.isMiBAND6(): Boolean = device(this) == "mi-band-5" && getPref(this, "band5") == "1"

fun Context.isGTR2(): Boolean = isGTR(this) && getPref(this, "gtr") == "GTR_2"

fun Context.isGTS2(): Boolean = isGTS(this) && getPref(this, "gts") == "GTS_2"

fun Context.isGTS_mini(): Boolean = isGTS(this) && getPref(this, "gts") == "GTS_2_mini"

fun Context.isVergeLight(): Boolean = device(this) == "verge-lite"

fun Context.isCor(): Boolean = device(this) == "cor"

fun Context.amazfitx(): Boolean = device(this) == "amazfit-x"

/** Second-generation watches (GTR 2, GTS 2, GTS 2 mini, Band 6) that speak the parameters-first protocol. */
fun Context.isVer2(): Boolean = isGTR2() || isGTS2() || isGTS_mini() || isMiBAND6()

/** The bands install through their companion app as well, so the app chooser is shown. */
fun Activity.isTwoNeedApp(): Boolean = isMiBAND4() || isMiBAND5() || isMiBAND6()

/** The watch outline for the chosen model: band, round (GTR, Verge, Stratos, T-Rex) or square. */
@DrawableRes
fun placeHolder(ctx: Context): Int = when (device(ctx)) {
    "mi-band-4", "mi-band-5" -> R.drawable.watch_band
    "gtr", "verge-lite", "verge", "stratos", "t-rex" -> R.drawable.watch_round
    else -> R.drawable.watch_square
}

fun Activity.setImage(src: Any?, view: ImageView) {
    Glide.with(this).load(src).into(view)
}

/** Shows f in the container under tag: replacing what is there when replace is true, else added on top. */
fun FragmentManager.setupShowIDLay(tag: String, f: Fragment, @IdRes container: Int, replace: Boolean) {
    beginTransaction().apply { if (replace) replace(container, f, tag) else add(container, f, tag) }.commit()
}

/** A stat record of an install on the chosen watch. */
fun Context.infoStat(isCrash: Boolean, info: String, type: StatType): InfoStat =
    InfoStat(type = type, api = Build.VERSION.SDK_INT.toString(), phone = Build.MODEL, device = device(this),
        email = emailhash(), isCrash = isCrash, info = info, ver = compatable(this), verApp = ver)

/**
 * The install protocol for the watch that reported this serial; null until a serial has been read.
 * Bands 4 and 5 and the Bip have their own; GTR/GTS speak the parameters-first one from the
 * second generation on, else the sub-device one; the other watches the plain one.
 */
fun Context.sendInstall(serial: String): Install? = when {
    serial.isEmpty() -> null
    isMiBAND4() -> Install.band4
    isMiBAND5() -> Install.subDevBand5X
    isBip(this) -> Install.subDev
    isVer2() -> Install.send30
    isGTR(this) || isGTS(this) -> Install.subDevGTR
    else -> Install.install2
}

/** The chunk length of a parameters reply [16, cmd, status, version, low, high]. */
fun ByteArray.toChunkLength(): Int = (this[4].toInt() and 255) or ((this[5].toInt() and 255) shl 8)

/** The offset of a progress reply [16, cmd, status, b0, b1, b2(, b3)], little-endian. */
fun ByteArray.offset(): Int = (3 until minOf(size, 7)).fold(0) { acc, i -> acc or ((this[i].toInt() and 255) shl (8 * (i - 3))) }

/** The init packet of the 20-byte protocol: 1, the three length bytes, 8. */
fun ByteArray.sendFwInfoX(): ByteArray? = BLETypeConversions.fromUint32(size).let { byteArrayOf(1, it[0], it[1], it[2], 8) }

/** The init packet of the band/GTR protocol: 1, 8, the four length bytes, the four CRC32 bytes. */
fun ByteArray.sendFwInfoBAND(): ByteArray? =
    byteArrayOf(1, 8) + BLETypeConversions.fromUint32(size) + BLETypeConversions.fromUint32(CheckSums.getCRC32(this))

/** The start-data command: the bands ask for the 3, 1 form. */
fun Activity.getFirmwareStartCommandBAND(): ByteArray = if (isMiBAND4() || isMiBAND5() || isMiBAND6()) byteArrayOf(3, 1) else byteArrayOf(3)

/** One shared connection that ends when trigger emits. */
fun RxBleDevice.prepareConnectionObservable(trigger: Observable<*>): Observable<RxBleConnection> =
    establishConnection(false).takeUntil(trigger).replay(1).refCount()

/** The companion app that syncs the watch. */
fun Context.packageTo(): String = "com.normezo.watch.companion"

/** The companion app's name as installed, else a plain description. */
fun Context.OpenAppName(): String = try {
    packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageTo(), 0)).toString()
} catch (e: PackageManager.NameNotFoundException) {
    getString(R.string.companion_app)
}

fun Activity.openPackage(pkg: String) {
    packageManager.getLaunchIntentForPackage(pkg)?.let { startActivity(it) }
}

/** The help video for syncing, "" when there is none. */
fun Context.youtubeLink(): String = getString(R.string.help_video_link)
/** The companion app the faces go to: Zepp for rep_id_pack "0", else Mi Fit (as BS_Zepp_Mifit offers). */
fun Context.serviceInfo(): ServiceInfo {
    val app = if (getPref(this, "rep_id_pack") == "0") NPacketApp.ZEPP else NPacketApp.MIFIT
    val exist = try { packageManager.getPackageInfo(app.path, 0); true } catch (e: PackageManager.NameNotFoundException) { false }
    return ServiceInfo(app.path, if (app == NPacketApp.ZEPP) "Zepp" else "Mi Fit", exist)
}

/** The companion app's local-faces folder under Android/data, e.g. "com.xiaomi.hm.health/files/watch_skin_local". */
fun Context.pathLocalFiles(): String = "${serviceInfo().pack}/files/watch_skin_local"

/** The same folder as a path on external storage, ending in "/"; on Mi Band 5 its own faces folder (pathMiFitBand5). */
fun Context.pathFolder(): String = if (isMiBAND5()) pathMiFitBand5() else "${Environment.getExternalStorageDirectory()}/Android/data/${pathLocalFiles()}/"

/** Mi Band 5's face folder of Mi Fit (watch_skin_file/59). */
fun Context.pathMiFitBand5(): String = "${Environment.getExternalStorageDirectory()}/Android/data/${NPacketApp.MIFIT.path}/files/watch_skin_file/59/"

/** The faces in the companion folder: the first .bin of each face folder; null when there is no folder. */
fun Context.getNameReplaceList(): Array<File>? = File(pathFolder()).listFiles()?.sortedBy { it.name }
    ?.mapNotNull { dir -> dir.listFiles()?.firstOrNull { it.name.endsWith(".bin") } }?.toTypedArray()

/** Keeps the listed faces: every face folder of the companion folder whose .bin is not in the list is deleted. */
fun Context.writeNameReplaceList(list: List<File>) {
    getNameReplaceList()?.filter { it !in list }?.forEach { it.parentFile?.deleteRecursively() }
}

/** The file name of a URL ("https://x/a/abc-def.bin" -> "abc-def.bin"). */
fun String.subNameFile(): String = substringAfterLast('/').substringBefore('?')

/** The extension of a file name without its dot ("abc-def.bin" -> "bin"). */
fun String.extension(): String = substringAfterLast('.', "")

/** The file name of an image URL. */
fun String.nameFileUrl(): String = subNameFile()

/** The name of a URL's file without its extension ("https://x/abc.bin" -> "abc"). */
fun String?.getNameFileFromUrl(): String = this?.subNameFile()?.substringBeforeLast('.') ?: ""



fun File.copyInputStreamToFile(input: InputStream) {
    parentFile?.mkdirs()
    input.use { i -> outputStream().use { i.copyTo(it) } }
}

/** The thumbnail kept next to a face's .bin in its folder, as a path; null when there is none. */
fun Context.imageBinInfo(fileName: String): String? = File(pathFolder(), fileName.substringBeforeLast('.'))
    .listFiles()?.firstOrNull { it.name.endsWith(".png") || it.name.endsWith(".jpg") }?.path

fun dpiScreen(a: Activity): Int = a.resources.displayMetrics.densityDpi

fun Context.titleDev(): String = nameDeviceTitle()

fun Activity.openYoutube(link: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}

/** Faces go on as .bin files through the companion app (Bip and the bands). */
/** The companion app that installs .bin faces is on the phone. */
fun isDialBinInstal(ctx: Context): Boolean =
    ctx.packageManager.getLaunchIntentForPackage("com.normezo.watch.hmwatchmanager") != null

/** The direct install mode is chosen (pref "dial_inst" = "0"). */
fun Context.isDirect(): Boolean = getPref(this, "dial_inst") == "0"
/** Applies the language just chosen in the settings (pref "code") to this activity's resources. */
fun Activity.setLocaleReg() = setLocaleNotRefresh(this)

/** Whether an app with this package is installed. */
private fun Context.hasPackage(pack: String): Boolean = try {
    packageManager.getPackageInfo(pack, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/** The Mi Fit companion app is installed (PrefHelper.isExistMiFit). */
fun Context.isExistMiFit(): Boolean = hasPackage("com.xiaomi.hm.health")

/** The location service is on. */
fun locationService(ctx: Context): Boolean =
    androidx.core.location.LocationManagerCompat.isLocationEnabled(ctx.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)

/** Fine location is not granted yet, so it is still needed. */
fun permGeo(a: Activity): Boolean =
    ContextCompat.checkSelfPermission(a, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
/** The display name of a shared Uri. */
fun getContentName(resolver: ContentResolver, uri: Uri): String? =
    resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    }

/** Copies a shared Uri into the cache under its name. */
fun copyToCache(ctx: Context, resolver: ContentResolver, uri: Uri, name: String): File {
    val out = File(ctx.cacheDir, name)
    resolver.openInputStream(uri)!!.use { i -> out.outputStream().use { i.copyTo(it) } }
    return out
}

// The face card (afrag/navFrag FullCardF): cached files, the install route and card texts.

/** The file name of a download URL without query: "https://h/files/12.bin?x=1" -> ("12", "12.bin"). */
fun String.getInfoFileFromUrl(): fileExtName? = substringBefore('?').substringAfterLast('/')
    .takeIf { it.isNotEmpty() }?.let { fileExtName(it.substringBeforeLast('.'), it) }


/** The face file extension the chosen watch takes. */
fun ext(ctx: Context): String = if (device(ctx) in arrayOf("verge", "stratos")) ".wfz" else ".bin"

/** Android 10 or newer: other apps' folders are reached through the Storage Access Framework only. */
fun isQApiOrHigher(ctx: Context): Boolean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q

/**
 * The install route for the chosen watch: bip and cor take a .bin over BLE, stratos a .wfz over the
 * watch's hotspot, verge a .wfz through the companion transport, the bands a face added to the band
 * app, and the others a replaced face file (through a granted folder from Android 10).
 */
fun screenState(ctx: Context): com.selriro.st.ui.InstallScreen = when (device(ctx)) {
    "bip", "cor" -> com.selriro.st.ui.InstallScreen.InstallBin()
    "stratos" -> com.selriro.st.ui.InstallScreen.InstallWFZ9()
    "verge" -> com.selriro.st.ui.InstallScreen.InstallWFZX()
    "mi-band-4", "mi-band-5" -> com.selriro.st.ui.InstallScreen.AddWFBand()
    else -> if (isQApiOrHigher(ctx)) com.selriro.st.ui.InstallScreen.InstReplaceR() else com.selriro.st.ui.InstallScreen.InstReplace()
}

/** The body of a GET, null when the request fails. */
fun fetchBytes(url: String): ByteArray? = try {
    okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute()
        .use { if (it.isSuccessful) it.body?.bytes() else null }
} catch (e: java.io.IOException) {
    null
}

fun Activity.openFile(file: File) {
    val uri = androidx.core.content.FileProvider.getUriForFile(this, "com.selriro.st.provider", file)
    startActivity(Intent(Intent.ACTION_VIEW).setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}

fun shareFile(a: Activity, file: File) {
    val uri = androidx.core.content.FileProvider.getUriForFile(a, "com.selriro.st.provider", file)
    a.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("application/octet-stream")
        .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null))
}

/** Opens [url] in the browser; nothing for an empty one. */
fun Context.openUrl(url: String?) {
    if (!url.isNullOrEmpty()) startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)))
}

/** [text] with the part from [start] on in bold. */
fun Context.setSpanText(text: String, start: Int): CharSequence = android.text.SpannableString(text).apply {
    setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, text.length, 0)
}

/** Language codes as names in the UI language: ["en", "de"] -> "English, German". */
fun Context.toLangInfo(langs: List<String>): String =
    langs.joinToString(", ") { Locale(it).getDisplayLanguage(Locale(langCode)) }

/** The face's particulars: name, author, verified or not, device and id. */
fun showAboutDialog(a: Activity, item: com.selriro.st.utilities.Item?) {
    item ?: return
    AlertDialog.Builder(a).setTitle(item.name)
        .setMessage(a.getString(R.string.about_face, item.author, a.getString(if (item.verified == "1") R.string.verified else R.string.not_verified), item.device, item.id))
        .setPositiveButton(android.R.string.ok, null).show()
}

// asks the watch to switch to the uploaded watchface.wfz
fun updateFace(t: com.companion.transport.client.FtpClient) {
    val bundle = com.normezo.watch.transport.DataBundle()
    bundle.prepare()
    bundle.values.put("packagename", "com.normezo.watch.watchface.analogyellow")
    bundle.prepare()
    bundle.values.put("servicename", "com.normezo.watch.watchface.ExternalWatchFace:watchface.wfz")
    t.send(
        "com.normezo.watch.companion.transport.SetWatchFace",
        bundle, UpdateFaceResultListener)
}

// Asks the watch to turn its hotspot off.
fun closeFTP(t: com.companion.transport.client.FtpClient) = t.send("disable_ap", null, null)

fun start_service(t: com.companion.transport.client.FtpClient) = t.send("start_service", null, null)


/** The scan sheet lists every device, not only the chosen model's (pref "all_result" = "1"). */
fun allResult(ctx: Context): Boolean = getPref(ctx, "all_result") == "1"

fun allResult(ctx: Context, all: Boolean) = setPref(ctx, "all_result", if (all) "1" else "0")

/** The name the chosen model advertises over BLE: its display name. */
fun searchNameDevice(ctx: Context): String = ctx.nameDeviceTitle()

/** The companion app's faces folder, as BS_InfoR names it to the user. */
fun replacePathInfo(ctx: Context): String = ctx.pathFolder()
/** The Bip's sub-model chosen on the device slide (pref "bip": "Bip", "Bip_S" or "Bip_U"). */
val Context.isBipU: Boolean
    get() = isBip(this) && getPref(this, "bip") == "Bip_U"

val Context.isBipS: Boolean
    get() = isBip(this) && getPref(this, "bip") == "Bip_S"

val Context.isHaylou: Boolean
    get() = device(this) == "haylou"

/** BLUETOOTH_CONNECT is granted (a runtime permission from Android 12 on). */
fun Activity.permBleconnect(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

fun Activity.permBluetoothConnect() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), 111)
}

/** Keeps a typed MAC in the upper case that BluetoothAdapter.checkBluetoothAddress accepts. */
fun android.widget.EditText.registerAfterMacTextChangedCallback() {
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: android.text.Editable) {
            val upper = s.toString().uppercase(Locale.ROOT)
            if (upper != s.toString()) s.replace(0, s.length, upper)
        }
    })
}
/** The SSID of the Wi-Fi network the phone is on. */
fun getSSID(ctx: Context): String =
    (ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as android.net.wifi.WifiManager).connectionInfo.ssid

/** Polls every 300 ms, `tries` times, until the phone is on the Wi-Fi network `ssid`; null when it never gets there. */
suspend fun android.net.wifi.WifiManager.awaitNetwork(ssid: String, tries: Int = 200): android.net.wifi.WifiInfo? {
    repeat(tries) {
        connectionInfo.takeIf { it.ssid.trim('"') == ssid && it.supplicantState == android.net.wifi.SupplicantState.COMPLETED }?.let { return it }
        kotlinx.coroutines.delay(300)
    }
    return null
}
