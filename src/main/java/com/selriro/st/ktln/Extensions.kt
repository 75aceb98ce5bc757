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

fun setImage(ctx: Context, src: Any?, iv: android.widget.ImageView) {
    com.bumptech.glide.Glide.with(ctx).load(src).into(iv)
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

// Name of the companion app the user is sent to.
fun OpenAppName(ctx: Context): String = "Amazfit"
