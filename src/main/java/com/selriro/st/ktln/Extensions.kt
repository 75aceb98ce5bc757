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
import android.content.ContentResolver
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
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

/** The companion app the faces go to: Zepp for rep_id_pack "0", else Mi Fit (as BS_Zepp_Mifit offers). */
fun Context.serviceInfo(): ServiceInfo {
    val app = if (getPref(this, "rep_id_pack") == "0") NPacketApp.ZEPP else NPacketApp.MIFIT
    val exist = try { packageManager.getPackageInfo(app.path, 0); true } catch (e: PackageManager.NameNotFoundException) { false }
    return ServiceInfo(app.path, if (app == NPacketApp.ZEPP) "Zepp" else "Mi Fit", exist)
}

/** The companion app's local-faces folder under Android/data, e.g. "com.xiaomi.hm.health/files/watch_skin_local". */
fun Context.pathLocalFiles(): String = "${serviceInfo().pack}/files/watch_skin_local"

/** The same folder as a path on external storage, ending in "/". */
fun Context.pathFolder(): String = "${Environment.getExternalStorageDirectory()}/Android/data/${pathLocalFiles()}/"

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

/** The file name of a download URL, whole and without extension; null when the URL names no file. */
fun String.getInfoFileFromUrl(): fileExtName? = subNameFile().takeIf { it.isNotEmpty() }
    ?.let { fileExtName(it, it.substringBeforeLast('.')) }

/** A cached file by name, null when it is not there. */
fun Context.CacheByte(name: String): File? = File(cacheDir, name).takeIf { it.exists() }

fun File.copyInputStreamToFile(input: InputStream) {
    parentFile?.mkdirs()
    input.use { i -> outputStream().use { i.copyTo(it) } }
}

/** The thumbnail kept next to a face's .bin in its folder, as a path; null when there is none. */
fun Context.imageBinInfo(fileName: String): String? = File(pathFolder(), fileName.substringBeforeLast('.'))
    .listFiles()?.firstOrNull { it.name.endsWith(".png") || it.name.endsWith(".jpg") }?.path

fun Activity.setImage(url: String, iv: ImageView) {
    Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv)
}

fun placeHolder(ctx: Context): Int = if (isGTR(ctx)) R.drawable.watch_round else R.drawable.watch_square

fun dpiScreen(a: Activity): Int = a.resources.displayMetrics.densityDpi

/** The app chooser shows where a face can go to either companion app (all but Mi Band 5, which only Mi Fit takes). */
fun isTwoNeedApp(ctx: Context): Boolean = device(ctx) != "mi-band-5"

fun Context.isMiBAND4(): Boolean = device(this) == "mi-band-4"

fun isMiBAND5(ctx: Context): Boolean = device(ctx) == "mi-band-5"

fun Context.isMiBAND6(): Boolean = device(this) == "mi-band-6"

fun Context.titleDev(): String = nameDeviceTitle()

/** Adds the fragment under its tag into the container, or shows the one already there. */
fun FragmentManager.setupShowIDLay(tag: String, fragment: Fragment, @IdRes containerId: Int, show: Boolean) {
    val old = findFragmentByTag(tag)
    val tr = beginTransaction()
    if (old == null) tr.add(containerId, fragment, tag) else if (show) tr.replace(containerId, fragment, tag)
    tr.commitAllowingStateLoss()
}

fun FragmentManager.hideFrag(fragment: Fragment) {
    beginTransaction().hide(fragment).commitAllowingStateLoss()
}

/** The companion app's name for messages. */
fun Context.OpenAppName(): String = serviceInfo().name

fun Context.packageTo(): String = serviceInfo().pack

fun Activity.openPackage(pack: String) {
    packageManager.getLaunchIntentForPackage(pack)?.let { startActivity(it) }
        ?: show(getString(R.string.app_not_installed, pack))
}

/** A help video for the replace path; none is set. */
fun youtubeLink(ctx: Context): String = ""

fun Activity.openYoutube(link: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}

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

/** The cache sub-folder of a face file: "<device>/<name without .wfz>". */
fun pathSaveFile(ctx: Context, file: File): String = "${device(ctx)}/${file.name.removeSuffix(".wfz")}"

/** Unzips a .wfz (description.xml, previews) into cacheDir/fileNameSave. */
fun wfzInfo(inputFileName: File, cacheDir: File, fileNameSave: String) {
    ZipFile(inputFileName).extractAll(File(cacheDir, fileNameSave).path)
}
