/*
 * Downloads a watch face file into a local cache, then joins the watch's Wi-Fi hotspot and hands
 * the file to FaceDownloader to send. onCreate reads the item and pos from the intent, sets up two
 * FtpClient transporters in connHotAmazWatch and starts the download through the presenter. The
 * presenter reports back through the MainView overrides, which update the views on
 * Dispatchers.Main. The search button then calls startInit and startInstall. The transfer itself
 * starts from the data listener when the AP state message reports "13". The isSucces and isProcess
 * flags decide what the next tap does and are reset by showError.
 */
package com.selriro.st.ktln

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.selriro.st.R
import com.selriro.st.modelInstallWFZ.MainPresenter
import com.selriro.st.modelInstallWFZ.MainView
import com.selriro.st.utilities.Item

import com.companion.transport.client.ClientFactory
import com.companion.transport.client.FtpClient
import com.normezo.watch.transport.TransportDataItem
import com.selriro.st.alerts.AlertOpenStratos
import com.selriro.st.data.FaceDownloader
import com.selriro.st.data.LoadResult
import com.selriro.st.dialogs.HelpDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.util.ArrayList

/**
 * Implements MainView so the presenter can push file bytes, Wi-Fi info, messages and results back
 * into this screen.
 */
class InstallQ : moxy.MvpAppCompatActivity(), MainView {


    /**
     * Written by InstallQ$$PresentersBinder.bind, so it must not be read before binding has run.
     */
    lateinit var mainPresenter: MainPresenter
    /**
     * Guards startInstall: set there, cleared by both showError overloads.
     */
    private var isProcess = false
    /**
     * Set only by succes. While true, a tap on the search button finishes the activity instead of
     * retrying.
     */
    private var isSucces = false
    /**
     * Set in onCreate to filesDir/watchface.wfz. It is deleted there, so its length in
     * startInstall reflects only this screen's download.
     */
    lateinit var cache: File
    var item: Item? = null
    /**
     * transporterClassic carries both listeners and is the one closed by closeFTP. transporterFace
     * is only started and passed to FaceDownloader.
     */
    var transporterClassic: FtpClient? = null
    var transporterFace: FtpClient? = null
    /**
     * Used whenever the "stratos" preference is not "3".
     */
    private val ssid_stratos = "normezo-amazfit-notify-4E68"
    /**
     * The dash after "normezo" is an en dash, not a hyphen. The SSID must match the watch byte for
     * byte, so keep the character as it is.
     */
    private val ssid_stratos3 =
        "normezo–amazfit-A1929-9861"
    var mConnectivityManager: ConnectivityManager? = null
    private var isHaveNetwork = -1

    private val PATH = "path"
    private val SOURCE = "source"
    private var start_service = false
    private val localIP = "N/A"
    private val pswd = "12345678"
    /**
     * Index into item.downloadUrls, taken from the "pos" extra with a default of 0.
     */
    private var pos = 0

    @SuppressLint("WifiManagerPotentialLeak")

    lateinit var mWifiManager: WifiManager
    private var request: NetworkRequest? = null
    /**
     * Kept so a retry in startInit and onDestroy can unregister the previous callback.
     */
    private var networkCallback: ConnectivityCallback? = null

    /**
     * Creates both clients, registers the listeners on transporterClassic, then starts the clients
     * and schedules start_service.
     */
    private fun connHotAmazWatch() {


        transporterClassic = ClientFactory.create(this, "com.normezo.wififtp") as FtpClient?
        transporterFace = ClientFactory.create(
            this,
            "com.normezo.watch.companion"
        ) as FtpClient?
        transporterClassic?.addChannelListener(object : ClientFactory.ChannelListener {
            override fun onChannelChanged(ready: Boolean) {
                Log.i(" connHotAmazWatch", "ready: $ready")
                if (ready) {
                    Log.i("connHotAmazWatch", "SEND START: ")
                }
            }
        })

        // Every message is logged key by key and then dispatched on its action string.
        transporterClassic?.addDataListener(object : ClientFactory.DataListener {
            override fun onDataReceived(transportDataItem: TransportDataItem) {
                if (transportDataItem.action == "start_service") {
                    start_service = true
                }
                val dataBundle = transportDataItem.data
                for (key in dataBundle.keySet()) {
                    Log.d("Bundsice", key + " = \"" + dataBundle.get(key) + '"')
                }
                when (transportDataItem.action) {
                    "ftp_on_state_changed" -> {
                        dataBundle.prepare()
                        // If the key is absent, Kotlin's null.toString() yields "null", which
                        // matches none of the compared states.
                        val newState = dataBundle.values["key_new_state"].toString()
                        if (newState == "2") {
                        }
                    }
                    "on_ap_state_changed" -> {
                        dataBundle.prepare()
                        val newState = dataBundle.values["key_new_state"].toString()
                        Log.i("12vssd", "new_state: $newState")
                        // The !! on both transporters requires that ClientFactory returned clients
                        // for both names, otherwise the IO coroutine throws.
                        if (newState == "13") {
                            GlobalScope.launch(Dispatchers.IO) {
                                FaceDownloader.sendOverHotspot(
                                    transporterClassic!!,
                                    mWifiManager,
                                    transporterFace!!, cache,
                                    mainPresenter
                                )
                            }
                        } else if (newState == "11") {
                            // The view changes are moved to Main because the listener's calling
                            // thread is not fixed here.
                            GlobalScope.launch(Dispatchers.Main) {
                                findViewById<Button>(R.id.search).visibility = View.VISIBLE
                                findViewById<View>(R.id.barInstallerInd).visibility = View.INVISIBLE
                            }

                        }
                    }

                }

            }


        })

        val tt = Runnable {
            transporterFace?.start()
            transporterClassic?.start()
        }
        // start_service is posted with a 1000 ms delay, while tt runs at once below. So both
        // transporters' start() calls happen before start_service.
        val rte_service = Runnable { transporterClassic?.let { start_service(it) } }

        // The handler is bound to the main looper, so start_service runs on the main thread one
        // second later.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(rte_service, 1000)
        tt.run()

    }


    @Suppress("DEPRECATION")
    private fun startDownload() {
        // The download needs item from the intent and a valid pos. An out-of-range pos throws
        // inside the IO coroutine.
        if (isNetworkConnected(this)) {
            findViewById<View>(R.id.barInstallerInd).visibility = View.VISIBLE
            findViewById<Button>(R.id.search).visibility = View.INVISIBLE
            GlobalScope.launch(Dispatchers.IO) {
                val urls =item!!.downloadUrls[pos]
                mainPresenter.getFile(urls, item!!)

            }

        } else mainPresenter.viewState.sendMsg(R.string.check_internet)

    }

    @SuppressLint("WifiManagerPotentialLeak")
    private fun startInit() {
        // Example: preference "3" picks ssid_stratos3, and "1" or any other value picks
        // ssid_stratos. "0" never gets here because the click handler shows AlertOpenStratos
        // instead.
        val networkSSID =if (getPref(this, "stratos") == "3")ssid_stratos3 else ssid_stratos ;

        mConnectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // The suggestion lets the system auto-join the watch network at priority 100. The
        // specifier request below asks for an immediate connection to the same SSID.
        val suggestionBuilder = WifiNetworkSuggestion.Builder()
                .setSsid((networkSSID))
                .setWpa2Passphrase(pswd)
                .setIsAppInteractionRequired(true)
                .setIsUserInteractionRequired(false)
                .setPriority(100)
                .build()
        mWifiManager.removeNetworkSuggestions(ArrayList())


        val listOfNetworkSuggestions = arrayListOf(suggestionBuilder )
        mWifiManager.addNetworkSuggestions(listOfNetworkSuggestions)

        val specifier_ = WifiNetworkSpecifier.Builder()
                .setSsid(networkSSID)
                .setWpa2Passphrase(pswd)
                .build()

        // The request is restricted to Wi-Fi transport and to the one SSID and passphrase in the
        // specifier.
        val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(specifier_)
                .build()
        this.request = request
        // A retry replaces the earlier request; the last one is released in onDestroy.
        networkCallback?.let { mConnectivityManager?.unregisterNetworkCallback(it) }
        networkCallback = ConnectivityCallback().also {
            mConnectivityManager?.requestNetwork(request, it)
        }

    }

    /**
     * Only switches the screen into its scanning state. Sending the file is started separately by
     * the on_ap_state_changed listener.
     */
    private fun startInstall() {
        // isProcess is set here and cleared by showError, so the install steps run once per
        // attempt.
        if (!isProcess) {
            // A cache of 1000 bytes or fewer (or none yet) leaves the screen unchanged.
            if (cache.length() > 1000) {
                isProcess = true
                findViewById<Button>(R.id.search).visibility = View.INVISIBLE
                findViewById<View>(R.id.barInstallerInd).visibility = View.VISIBLE
                mainPresenter.viewState.sendMsg(R.string.discovery_start_scanning)
            }
        }
    }

    // Supplies the presenter instance to the generated presenter binder.
    fun providePresenter(): MainPresenter {
        // Returns a new MainPresenter on every call; Moxy decides when to call it.
        return MainPresenter()
    }

    override fun updateDate(dt: ItemsFace) {
    }

    override fun showProgress() {
        Log.i("connEAWh", "showProgress")
    }

    /**
     * WifiInfo reports the SSID wrapped in quotes, so "\"Net\"" is shown as Net.
     */
    override fun sendMsg(res: LoadResult<WifiInfo>) {

        // Only the Success result updates the card; other results are ignored.
        if ((res is LoadResult.Success<WifiInfo>)) {
            GlobalScope.launch(Dispatchers.Main) {
                findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.tvName_ib).text =
                    res.data.ssid.replace("\"", "")
                findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.tvAdress).text =
                    res.data
                        .bssid
                findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.textView117).text =
                    getString(R.string.connected)
            }
        }

    }

    override fun defaultState(str: String) {
        Log.i("connEAWh", "defaultState")
    }

    /**
     * The file is written on IO. The nested Main launch starts only after writeBytes returns, so
     * the button offering installation appears once the cache is complete.
     */
    override fun getFileData(data: ByteArray) {

        GlobalScope.launch(Dispatchers.IO) {
            cache.writeBytes(data)
            launch(Dispatchers.Main) {

                findViewById<TextView>(R.id.tvFaceDescr).text = item!!.name
                findViewById<TextView>(R.id.textTimer).text = ""
                findViewById<View>(R.id.barInstallerInd).visibility = View.INVISIBLE
                findViewById<Button>(R.id.search).visibility = View.VISIBLE
                findViewById<Button>(R.id.search).text = getString(R.string.inst_watch)
                // This replaces the name set just above. The size uses integer division, so 2,500
                // bytes shows as "2 kb.".
                findViewById<TextView>(R.id.tvFaceDescr).text =
                    item!!.name + "\n" + data.size / 1000 + " kb."
                Log.i("onC2JJJ1se", "Error: " + data.size)
            }

        }

    }

    /**
     * error is a string resource id. isSucces and isProcess are reset so the next tap installs
     * again instead of finishing.
     */
    override fun showError(error: Int) {
        // Closes the FTP client, restores the button as a reconnect action and blanks the device
        // card.
        GlobalScope.launch(Dispatchers.Main) {
            transporterClassic?.let { closeFTP(it) }
            findViewById<Button>(R.id.search).visibility = View.VISIBLE
            findViewById<Button>(R.id.search).text = getString(R.string.reconnect)
            isSucces = false
            isProcess = false
            findViewById<View>(R.id.barInstallerInd).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.textTimer).text =
                    getString(R.string.info_error_conn, this@InstallQ.OpenAppName())
            findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.tvName_ib).text =
                    "-- -- -- --"
            findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.tvAdress).text =
                    "-- -- -- --"
            findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.textView117).text =
                    "-- -- -- --"
            findViewById<View>(android.R.id.content).snack(getString(error))
        }

    }

    /**
     * Same reset as the Int overload. The snackbar falls back to toString when localizedMessage is
     * null.
     */
    override fun showError(error: Exception) {
        GlobalScope.launch(Dispatchers.Main) {
            transporterClassic?.let { closeFTP(it) }
            findViewById<Button>(R.id.search).visibility = View.VISIBLE
            findViewById<Button>(R.id.search).text = getString(R.string.reconnect)
            isSucces = false
            isProcess = false
            findViewById<View>(R.id.barInstallerInd).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.textTimer).text =
                    getString(R.string.info_error_conn, this@InstallQ.OpenAppName())
            findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.tvName_ib).text =
                    "-- -- -- --"
            findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.tvAdress).text =
                    "-- -- -- --"
            findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.textView117).text =
                    "-- -- -- --"
            findViewById<View>(android.R.id.content).snack(error.localizedMessage ?: error.toString())
        }

    }

    /**
     * Shows the given string resource in textTimer on the main thread.
     */
    override fun sendMsg(res: Int) {

        GlobalScope.launch(Dispatchers.Main) {
            findViewById<TextView>(R.id.textTimer).text = getString(res)
        }
    }


    override fun succes() {
        // Set before the coroutine, so a tap arriving before the UI update already takes the
        // finish path.
        isSucces = true
        GlobalScope.launch(Dispatchers.Main) {
            transporterClassic?.let { closeFTP(it) }
            findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.tvName_ib).text =
                    "-- -- -- --"
            findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.tvAdress).text =
                    "-- -- -- --"
            findViewById<View>(R.id.lay_card_dev).findViewById<TextView>(R.id.textView117).text =
                    "-- -- -- --"
            // Goes through viewState, so the text reaches textTimer via sendMsg(Int).
            mainPresenter.viewState.sendMsg(R.string.installation_successful)
            findViewById<Button>(R.id.search).visibility = View.VISIBLE
            findViewById<Button>(R.id.search).text = getString(R.string.exit)
            findViewById<View>(R.id.barInstallerInd).visibility = View.INVISIBLE
        }
        Log.i("connEAWh", "succes")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cache and mWifiManager are set first because the click handler and later callbacks
        // use them.
        cache = File(filesDir, "watchface.wfz")

        mWifiManager =
                applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        setContentView(R.layout.activity_start_act_ble)
        // This screen never opens the layout's saved-faces and help panels: hidden, so the card shows.
        hideFrag(supportFragmentManager, supportFragmentManager.findFragmentByTag("fragFav")!!)
        hideFrag(supportFragmentManager, supportFragmentManager.findFragmentByTag("fragIssuse")!!)

        if (cache.exists()) cache.delete()

        Log.i("onCrpose2323", "s: $isHaveNetwork")
        findViewById<Button>(R.id.search).text = getString(R.string.inst_watch)
        findViewById<ImageView>(R.id.imageView36).setOnClickListener {
            HelpDialog(this).show()
        }

        // Preference "0" shows AlertOpenStratos. After a success the tap finishes the activity.
        // Otherwise it joins the network and then enters the install state.
        findViewById<Button>(R.id.search).setOnClickListener {

            if (getPref(this, "stratos") == "0") {
                AlertOpenStratos(this).show()
            } else {
                if (!isSucces) {
                    startInit()
                    startInstall()
                } else {
                    finish()
                }
            }
        }

        findViewById<TextView>(R.id.tvBarTitle).text = this.nameDeviceTitle()


        // Without extras, item stays null and the item!! reads in startDownload and getFileData
        // throw.
        val extras = intent.extras
        if (extras != null) {
            item = extras.getParcelable("item")
            pos = extras.getInt("pos", 0)
            Log.i("onCrpose", "onCrpose: $pos")

            findViewById<TextView>(R.id.tvFaceDescr).text =
                    String.format("%s\n%s", item!!.name, resources.getString(R.string.installer_activity_wait_while_determining_status))
            val imageUrl: String = item!!.thumbNormal
            setImage(imageUrl, findViewById<ImageView>(R.id.imFaceLogo))


        }
        // The clients are created before the download starts.
        connHotAmazWatch()
        startDownload()


    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(" connHostch", "onDestroy:  ")
        // Only transporterFace's data listeners are cleared here.
        transporterFace?.let { it.dataListeners.clear() }
        networkCallback?.let { mConnectivityManager?.unregisterNetworkCallback(it) }
    }

	
}
