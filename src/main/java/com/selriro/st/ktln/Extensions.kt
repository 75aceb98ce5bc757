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

// The face card (afrag/navFrag FullCardF): cached files, the install route and card texts.

/** A face file cached under [name] in the cache folder, null when it is not there. */
fun Context.CacheByte(name: String): File? = File(cacheDir, name).takeIf { it.isFile }

/** Writes [bytes] to the cache folder under [name] and returns the file. */
fun Context.copyToCacheByte(bytes: ByteArray, name: String): File = File(cacheDir, name).apply { writeBytes(bytes) }

/** The file name of a download URL without query: "https://h/files/12.bin?x=1" -> ("12", "12.bin"). */
fun String.getInfoFileFromUrl(): fileExtName? = substringBefore('?').substringAfterLast('/')
    .takeIf { it.isNotEmpty() }?.let { fileExtName(it.substringBeforeLast('.'), it) }

/** The base name of a download URL: "https://h/files/12.bin" -> "12". */
fun String.getNameFileFromUrl(): String? = getInfoFileFromUrl()?.name

/** The face file extension the chosen watch takes. */
fun ext(ctx: Context): String = if (device(ctx) in arrayOf("verge", "stratos")) ".wfz" else ".bin"

/** The chosen watch has a round screen. */
fun isCircleWFZ(ctx: Context): Boolean = device(ctx) in arrayOf("gtr", "verge-lite", "verge", "stratos", "t-rex")

fun isMiBAND5(ctx: Context): Boolean = device(ctx) == "mi-band-5"

fun Context.isCor(): Boolean = device(this) == "cor"

/** Android 10 or newer: other apps' folders are reached through the Storage Access Framework only. */
fun isQApiOrHigher(ctx: Context): Boolean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q

/** The companion app that installs .bin faces is on the phone. */
fun isDialBinInstal(ctx: Context): Boolean =
    ctx.packageManager.getLaunchIntentForPackage("com.normezo.watch.hmwatchmanager") != null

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

fun setImage(a: Activity, url: String, iv: android.widget.ImageView) {
    com.bumptech.glide.Glide.with(a).load(url).into(iv)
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
