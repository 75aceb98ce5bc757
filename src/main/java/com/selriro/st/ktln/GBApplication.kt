/*
 * Serves as the process-wide Application: onCreate starts the ad SDKs, a BLE client, a Kronos
 * clock synced in the background, Firestore without local persistence and Crashlytics, applies the
 * stored locale, then reads connectTransport to open a transport client to the watch companion
 * package. Incoming items arrive in onDataReceived, where a "connect_dev" message stores the
 * watch's mac, model and version code as preferences, sets isConnected and reports to the listener
 * given through setListener. The companion object exposes the application statically, holds the
 * chosen language, broadcasts language changes locally and offers a byte-array chunking helper.
 */
package com.selriro.st.ktln

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Environment
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDex

import com.selriro.st.utilities.AndroidUtils
import com.applovin.sdk.AppLovinSdk
import com.selriro.st.BluetoothConnect.MyListener as ActionListener
import com.companion.transport.client.ClientFactory
import com.companion.transport.client.FtpClient
import com.google.android.gms.ads.MobileAds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.lyft.kronos.AndroidClockFactory
import com.lyft.kronos.KronosClock
import com.polidea.rxandroidble2.RxBleClient
import com.normezo.watch.transport.TransportDataItem
import com.normezo.watch.transport.DataBundle

import java.util.HashSet
import java.util.Locale
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class GBApplication : Application(), ClientFactory.DataListener {


    /**
     * Null until connectTransport is read; sendActionWithData checks it for null before sending.
     */
    var transporterClassic: FtpClient? = null


    /**
     * Becomes true only when a "connect_dev" item arrives, and nothing here sets it back to false.
     */
    @JvmField
    var isConnected = false

    /**
     * The channel callback dereferences this with !!, so a listener must be set before the channel
     * reports, while onDataReceived skips the call when it is null.
     */
    private var actionListener_: ActionListener? = null

    companion object {
        /**
         * Ends with a slash so that file names can be appended directly.
         */
        private val pthImages =
            Environment.getExternalStorageDirectory().toString() + "/ThumbsWF/"
        const val DATABASE_NAME = "AmazFaces"
        /**
         * Stays null until setLanguage runs.
         */
        var language: Locale? = null
            private set

        private val dbLock: Lock = ReentrantLock()
        private const val TAG = "AmazFacesApplication"

        /**
         * Action names for local broadcasts; updateLanguage sends ACTION_LANGUAGE_CHANGE.
         */
        const val ACTION_QUIT = "com.selriro.st.biptest.gbapplication.action.quit"
        const val ACTION_LANGUAGE_CHANGE =
            "com.selriro.st.biptest.gbapplication.action.language_change"

        private const val PREFS_VERSION = "shared_preferences_version"
        private const val CURRENT_PREFS_VERSION = 2

        private val apps_notification_blacklist: HashSet<String>? = null

        /**
         * Assigned in the init block, so getContext works from construction onward, before
         * onCreate.
         */
        private lateinit var context: GBApplication

        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException,
         * and the same holds for rxBleClient.
         */
        lateinit var kronosClock: KronosClock
            private set

        lateinit var rxBleClient: RxBleClient
            private set

        private val sharedPrefs: SharedPreferences? = null
        private val notificationManager: NotificationManager? = null

        fun getContext(): Context {
            return context
        }

        @JvmStatic
        lateinit var instance: GBApplication
            private set

        /** Applies the stored language (pref "code") to the running app, as PrefHelper.setLocaleSilent does. */
        @JvmStatic
        fun setLocaleSilent() = setLocaleNotRefresh(context)

        /**
         * Splits the array into consecutive pieces of chunkSize bytes, the last one possibly
         * shorter; for example 10 bytes with chunkSize 4 give ceil(2.5) = 3 chunks of 4, 4 and 2
         * bytes, and an empty array gives an empty result.
         */
        fun chunkArray(array: ByteArray, chunkSize: Int): Array<ByteArray?> {
            val numberOfchucks = Math.ceil(array.size.toDouble() / chunkSize.toDouble()).toInt()
            val chunks = arrayOfNulls<ByteArray>(numberOfchucks)
            if (numberOfchucks > 0) {
                var i = 0
                while (true) {
                    val chunkIndex = i
                    val offset = chunkIndex * chunkSize
                    // Only the final chunk is cut short, to the bytes that remain after offset.
                    val copylen = Math.min(array.size - offset, chunkSize)
                    val chunk = ByteArray(copylen)
                    System.arraycopy(array, offset, chunk, 0, copylen)
                    chunks[chunkIndex] = chunk
                    i = chunkIndex + 1
                    if (i >= numberOfchucks) {
                        break
                    }
                }
            }
            return chunks
        }


        /**
         * "default" selects the system locale, and any other value is taken as a language code for
         * a new Locale.
         */
        public fun setLanguage(lang: String) {
            language = if (lang == "default") {
                Resources.getSystem().configuration.locale
            } else {
                Locale(lang)
            }
            Log.i(TAG, "34setLanguage: " + (language)!!.language)
            updateLanguage(language)
        }


        /**
         * Applies the locale through AndroidUtils, then broadcasts ACTION_LANGUAGE_CHANGE within
         * the process so that registered receivers can refresh.
         */
        fun updateLanguage(locale: Locale?) {
            AndroidUtils.setLanguage(context, locale)
            val message = Intent()
            message.action = ACTION_LANGUAGE_CHANGE
            LocalBroadcastManager.getInstance(context).sendBroadcast(message)
        }
    }

    /**
     * A Unit property whose getter does the work: each read creates a new client and registers
     * both listeners again, and onCreate reads it once.
     */
    val connectTransport: Unit
        get() {
            // The cast throws ClassCastException if the factory returns anything other than an
            // FtpClient.
            transporterClassic = ClientFactory.create(this, "com.normezo.watch.companion") as FtpClient
            transporterClassic!!.addChannelListener(object : ClientFactory.ChannelListener {
                override fun onChannelChanged(ready: Boolean) {
                    Log.i(" sCirkclerter", "ready: $ready")
                    // Reports 1 whatever the value of ready.
                    actionListener_!!.click(1)
                }
            })
            // Routes received items to onDataReceived.
            transporterClassic!!.addDataListener(this)
        }

    init {
        context = this
        instance = this
    }

    fun setListener(actionListener: ActionListener?) {
        actionListener_ = actionListener
    }

    override fun onCreate() {
        instance = this
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        MultiDex.install(this)

        MobileAds.initialize(this)
        rxBleClient = RxBleClient.create(this)
        kronosClock = AndroidClockFactory.createKronosClock(applicationContext)
        kronosClock.syncInBackground()
        // Firestore settings must be applied before any other use of the instance, so they are set
        // here at startup.
        val setting: FirebaseFirestoreSettings =
            FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(
                    false
                ).build()

        val firestore = FirebaseFirestore.getInstance()
        firestore.setFirestoreSettings(setting)
        val isDebug: kotlin.Boolean? = true

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isDebug);
        // Stores the joined results of device and compatable under the key "dev" on crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("dev", device(this) + compatable(this)); 

        AppLovinSdk.initializeSdk(this@GBApplication) { configuration ->
            Log.i("onCreate3223", ": $configuration")
        }
        // Applies the stored locale before the transport is opened.
        setLocaleNotRefresh(this)
        connectTransport

    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    /**
     * Does nothing until connectTransport has been read and created the client.
     */
    fun sendActionWithData() {
        if (transporterClassic != null) {
            val builder: DataBundle = DataBundle()
            builder.prepare()
            // Sends a bundle holding "connect" = "world" under the action "connect", with no third
            // argument.
            builder.values.put("connect", "world")
            Log.i("sendActionWithData", "isTransportServiceConnected: " + transporterClassic!!.isTransportServiceConnected() + " isAvailable : " + transporterClassic!!.isTransportServiceConnected())
            transporterClassic!!.send(
                "connect",
                builder,
                null
            )
        }
    }

    /**
     * Ignores items with a null action, the actions "1", "2" and "3", and any action not listed;
     * only "connect_dev" has an effect.
     */
    override fun onDataReceived(transportDataItem: TransportDataItem) {
        Log.i(TAG, "onDataReceived: " + transportDataItem)
        val strPath = transportDataItem.getAction()
        if (strPath != null) {
            when (strPath) {
                "1", "2", "3" -> {
                }
                "connect_dev" -> {
                    // The versionCode string is later parsed with parseInt, so a missing or
                    // non-numeric value throws there.
                    val bundle: DataBundle = transportDataItem.data
                    val mac = bundle.getString("mac")
                    val model = bundle.getString("model")
                    val versionCode = bundle.getString("versionCode")
                    Log.d("isConnected", "$mac model $model $versionCode")
                    // Saves the values through setPref under the keys "mac_", "model_" and
                    // "versionCode".
                    setPref(
                        this ,
                        "mac_",
                        mac
                    )
                    setPref(
                        this,
                        "model_",
                        model
                    )
                    setPref(
                        this ,
                        "versionCode",
                        versionCode
                    )
                    isConnected = true;

                    // Watch app versions below 12 are reported as -2 instead of 1
                    actionListener_?.click(if (Integer.parseInt(versionCode!!) < 12) -2 else 1)
                }
            }
        }
    }


}
