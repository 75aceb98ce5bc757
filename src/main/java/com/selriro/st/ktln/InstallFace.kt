/*
 * Installs one watch face file on a watch over a Wi‑Fi hotspot and FTP. The face arrives as a .wfz
 * file from an intent extra, the byte cache, a download or the saved-faces panel. wfzInfo is given
 * cacheDir and a folder from pathSaveFile, description.xml is read from that folder and handed to
 * the presenter, and the search button then appears. Pressing it asks the watch, through
 * transporterClassic, to enable its access point; connSend then joins that network and waits for
 * the link, and makeDeal uploads cache by FTP, asks transporterFace to switch faces and turns the
 * access point off. The MainView callbacks move their UI work onto the main thread, so the IO
 * coroutines here call them directly.
 */
package com.selriro.st.ktln

import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.selriro.st.R
import com.selriro.st.amodel.FileActionViewModel
import com.selriro.st.data.FaceDownloader
import com.selriro.st.data.LoadResult
import com.selriro.st.dialogs.HelpDialog
import com.selriro.st.ktln_frag.FavoriteFragment
import com.selriro.st.ktln_frag.HelpStratosFragment
import com.selriro.st.BluetoothConnect.MyListener as CustomDialogCloseListener
import com.selriro.st.mvp.MainPresenter2
import com.selriro.st.mvp.MainView
import com.selriro.st.mvp.UpdateResult
import com.selriro.st.utilities.Item
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.snackbar.Snackbar

import com.companion.transport.client.ClientFactory
import com.companion.transport.client.FtpClient
import com.normezo.watch.transport.DataBundle
import com.normezo.watch.transport.TransportDataItem

import kotlinx.android.synthetic.main.activity_start_act_ble.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList

import kotlin.coroutines.CoroutineContext

/**
 * Acts as the MainView for MainPresenter2, whose viewState calls come back to the overrides below.
 * It is also the CoroutineScope for face loading, connection polling and upload.
 */
class InstallFace : moxy.MvpAppCompatActivity(), MainView,CoroutineScope {
    /**
     * Face passed in the "item" extra; when present, onCreate loads the file at its
     * downloadUrls[pos].
     */
    var item: Item? = null
    /**
     * Set to true once the classic transporter delivers an action named start_service.
     */
    private var start_service:Boolean=false
    private lateinit var tvBarTitle:TextView
    private lateinit var btRemDev :ImageView
    private lateinit var imBack :ImageView
    /**
     * Index into item.downloadUrls, read from the "pos" extra with a default of 0.
     */
    private  var pos = 0
    private lateinit var tvAdress:TextView
   private lateinit var tvName:TextView
   private var imFace:ImageView? = null
    private lateinit var listView:ListView
    lateinit var bar:ProgressBar
    lateinit var tvFaceName:TextView
    lateinit var search: Button
    lateinit var textTimer: TextView
    lateinit var tvStatus:TextView
    private var countdownTimer: CountDownTimer? = null
    /**
     * The .wfz to install. It can come from the "cashe" extra, the byte cache, a download or
     * loadFile. makeDeal, sendFTP and update read its bytes, so it must be set before an upload
     * starts.
     */
    var cache: File? = null
    private var viewDev:View? = null
    private var mInterstitialAd: InterstitialAd? = null
    lateinit var mainPresenter: MainPresenter2
    private lateinit var mWifiManager: WifiManager
    /**
     * Created with the activity on the UI thread, so the delayed start_service request runs on the
     * main looper.
     */
    private val handler = Handler()
    private val job = Job()
    /**
     * A launch with no dispatcher argument runs on the main thread, and every coroutine here is a
     * child of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    /**
     * Used when the "stratos" preference is anything but "3". getConfigWIFI and openFTPBundle pick
     * between the two SSIDs by the same test, so the saved phone config and the requested access
     * point agree.
     */
    private val ssid_stratos="normezo-amazfit-notify-4E68"
    private val ssid_stratos3="normezo–amazfit-A1929-9861"
    var name: String? = null
    /**
     * Saved network id taken from getExistingNetworkId, or -1 when none matches; passed to
     * enableNetwork in connSend.
     */
    private  var netId = 0
    private var dvFilter:String?=null
    private var isInstalled=false
    private var isStart=false
    /**
     * While true, onBackPressed shows a snackbar instead of leaving the screen.
     */
    private var isProgress=false

    /**
     * Returns a new MainPresenter2 on each call.
     */
    fun providePresenter()=MainPresenter2()

    /**
     * Creates two transport clients, one per module name. transporterClassic carries the access
     * point and service messages, and transporterFace is used only by updateFace. Data arriving on
     * the classic client is logged key by key before its action is matched.
     */
    private fun connHotAmazWatch(){
        transporterClassic = ClientFactory.create(
            this,
            "com.normezo.wififtp"
        ) as FtpClient //wifi
        transporterFace = ClientFactory.create(
            this,
            "com.normezo.watch.companion"
        ) as FtpClient //watchface
        transporterClassic?.addChannelListener(ConnHotChannelListener)
        transporterClassic?.addDataListener(object : ClientFactory.DataListener {
            override fun onDataReceived(transportDataItem: TransportDataItem) {
                Log.i("chstFils2", "getModuleName: " + transportDataItem.moduleName)
                Log.i("chstFils2", "getAction: " + transportDataItem.action)
                Log.i("chstFils2", "true: " + transportDataItem.data)
                if(transportDataItem.action=="start_service"){
                    Log.i("starta33", "start_service: ")
                    start_service=true
                }
                val bundle = transportDataItem.data
                for (key in bundle.keySet()) {
                    Log.d("Bundsice", "$key = \"" + bundle.get(key) + "\"")
                }
                when (transportDataItem.action) {
                    "ftp_on_state_changed" -> {
                        // prepare() is called before values is read, as openFTPBundle also does
                        // before each write.
                        bundle.prepare()
                        val state = bundle.values["key_new_state"].toString()
                        if(state=="2") {
                        }
                    }
                    "on_ap_state_changed" -> {
                        bundle.prepare()
                        val new_state = bundle.values["key_new_state"].toString()
                        Log.i("12vssd", "new_state: $new_state")
                        // Only this exact state string starts connHotAmazWatchSend; every other
                        // state is just logged.
                        if (new_state=="13") {
                            launch(Dispatchers.Main) {
                                connHotAmazWatchSend()
                            }
                        }
                    }
                }
            }}
        )
        // run() is called directly, so both start() calls happen synchronously on the calling thread
        // before the delayed request below is posted.
        object : java.lang.Runnable {
            override fun run() {
                transporterFace?.start()
                transporterClassic?.start()
            }
        }.run()
        // One second after both clients are started, the classic client is asked to start its
        // service.
        handler.postDelayed({
            getStateWIFI()
        }, 1000)
    }

    /**
     * Shows favorites only if the fragment already exists; unlike the imageView37 toggle, it
     * leaves the icon tint unchanged.
     */
    private fun openFav(){
        val frag = supportFragmentManager.findFragmentByTag("fragFav") as FavoriteFragment?
        if(frag!=null) {
            setupShowFrag(supportFragmentManager, "fragFav", frag)
        }
    }
    /**
     * Reveals help only when its fragment is added. Favorites is closed first so only one panel is
     * open, the panel's close callback is wired to closeHelp, and imageView36 turns yellow.
     */
    private fun openHelp(){
        val frag = supportFragmentManager.findFragmentByTag("fragIssuse") as HelpStratosFragment?
        Log.i("Favownt33", "$frag")
        if(frag!=null&&frag.isAdded) {
            closeFav()
            frag.setInterfaceCustomDialogCloseListener(object : CustomDialogCloseListener {
                override fun click(ind: Int) {
                    closeHelp()
                }
            })
            setTint(imageView36, R.color.yellow)
            setupShowFrag(supportFragmentManager, "fragIssuse", frag)
        }
    }
    private  var transporterClassic: FtpClient?=null
    private  var transporterFace: FtpClient?=null
    /**
     * Hides help and resets imageView36 to white, but only when the panel is currently visible.
     */
    private fun closeHelp(){
        val frag = supportFragmentManager.findFragmentByTag("fragIssuse") as HelpStratosFragment?
        Log.i("FavoriteFragment33", "closeHelp $frag")
        if(frag!=null) {
            if(frag.isVisible) {
                setTint(imageView36, R.color.white)
                hideFrag(supportFragmentManager, frag)
            }
        }
    }
    /**
     * Resets imageView37 to white even when the fragment is missing, then hides favorites if it is
     * present.
     */
    private fun closeFav(){
        setTint(imageView37, R.color.white)
        val frag = supportFragmentManager.findFragmentByTag("fragFav") as FavoriteFragment?
        Log.i("FavoriteFragment33",frag.toString())
        if(frag!=null) {
            hideFrag(supportFragmentManager, frag)
        }

    }

    /**
     * Registers a WPA2-PSK network (RSN protocol with TKIP or CCMP ciphers) for the watch hotspot.
     * WifiConfiguration expects plain-text SSID and key values wrapped in double quotes, hence the
     * escaped quotes.
     */
    private fun getConfigWIFI(){
        var wss=ssid_stratos
        if(getPref(this,"stratos")=="3"){
            wss=ssid_stratos3
        }
        val config = WifiConfiguration()
        config.SSID = "\"$wss\"" //Имя сети
        config.preSharedKey = "\"12345678\"" //Пароль
        config.status = WifiConfiguration.Status.ENABLED
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
        mWifiManager.addNetwork(config)
    }

   /**
    * Returns the id of the first saved network whose SSID contains networkStratos, or -1 if none
    * is found. A substring match is used so the quotes stored around the SSID do not matter.
    */
   private fun getExistingNetworkId(): Int {
        // configuredNetworks can be null, for example without the needed permission; the null
        // check below then leads to -1.
        val configuredNetworks: List<WifiConfiguration>? = mWifiManager.configuredNetworks
        mWifiManager.scanResults
        if (configuredNetworks != null) {
            for (existingConfig in configuredNetworks) {
                if (existingConfig.SSID.contains(networkStratos(this)) ) {
                    return existingConfig.networkId
                }
            }
        }
        return -1
    }


    /**
     * Binds views, hides both side panels, turns Wi‑Fi on, registers the hotspot config and then
     * loads the face. With an "item" extra the .wfz comes from the byte cache or a download.
     * Otherwise a "cashe" path ending in .wfz only has its description parsed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on so the display does not sleep during the long connect and upload
        // steps.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_start_act_ble)
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        Log.i("apControl1", "addr4: ")
        imBack=findViewById(R.id.imBack)
        btRemDev=findViewById(R.id.btRemDev)
        viewDev=findViewById(R.id.lay_card_dev)
        tvName=findViewById(R.id.tvName_ib)
        tvBarTitle=findViewById(R.id.tvBarTitle)
        tvAdress=findViewById(R.id.tvAdress)
        imFace=findViewById(R.id.imFaceLogo)
        tvStatus=findViewById(R.id.textView117)
        search=findViewById(R.id.search)
        textTimer=findViewById(R.id.textTimer)
        tvFaceName=findViewById(R.id.tvFaceDescr)
        listView=this.findViewById(R.id.lsdefv)
        bar=findViewById(R.id.barInstallerInd)
        bar.visibility=View.INVISIBLE
       // Android returns Wi‑Fi scan results and connection details only to apps holding location
       // permission, so coarse location is requested here.
       if(ContextCompat.checkSelfPermission(applicationContext,"android.permission.ACCESS_COARSE_LOCATION")!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.ACCESS_COARSE_LOCATION"),1)
       }
        // Both panels must already be in the layout: the !! casts throw if either tag is missing.
        // Each one is hidden in its own transaction.
        val transaction = supportFragmentManager
            .beginTransaction()
        val fFrag = supportFragmentManager.findFragmentByTag("fragFav") as FavoriteFragment?
        val fIFrag = supportFragmentManager.findFragmentByTag("fragIssuse") as HelpStratosFragment?
        transaction.hide(fFrag!!)
        transaction.commit()
        supportFragmentManager.beginTransaction().apply {
            this.hide(fIFrag!!)
            this.commit()
        }
        // A tap in the saved-faces panel picks the face to install.
        ViewModelProvider(this)[FileActionViewModel::class.java].selected.observe(this) { it?.let { f -> loadFile(f) } }
        print("sse2333")
        // Wi‑Fi must be on for the scans and the hotspot join in connSend.
        if(mWifiManager.isWifiEnabled()==false){
            mWifiManager.setWifiEnabled(true)
        }
        if (intent.hasExtra("cashe")) {
            cache = File(
                intent.getStringExtra("cashe")!!
            )
            Log.i("ap23bvl1", "addr4: " + cache!!.path)
        }

        // Registered before any connect attempt so getExistingNetworkId can find the watch network
        // later.
        getConfigWIFI()

       tvBarTitle.text=device(this).toUpperCase()

          // The remove-device button is hidden when isCircleWFZ is true.
          btRemDev.visibility = if (isCircleWFZ(this)) {
              View.INVISIBLE
          } else {
              View.VISIBLE
          }

        val extras = intent.extras
        if (extras != null) {
            item = extras.getParcelable("item")
        }
        if (extras != null && item != null) {
            item = extras.getParcelable("item")
            pos = extras.getInt("pos",0)
            Log.i("o2w32e", "onCrpose: $pos")
            // The name is shown with a waiting message until the face description has been parsed.
            tvFaceName.text = String.format("%s\n%s",item!!.name,resources.getString(R.string.installer_activity_wait_while_determining_status))
            setImage(item!!.thumbNormal, imFace!!)
            val ext = ".wfz"
            // File and network work runs on IO. Each branch below ends by returning to the main
            // thread to show the search button.
            launch(Dispatchers.IO) {
                // The codename is the text after "file" plus one more character, up to the next
                // "." if there is one. For example, ".../file/abc123.wfz" gives "abc123".
                val codenameWF= item!!.downloadUrls[pos].substring(item!!.downloadUrls[pos].indexOf("file")+5)
                    .substringBefore(".")
                val fileTemp =  CacheByte(this@InstallFace,"$codenameWF$ext")
                // a cached face shorter than 100 bytes is treated as missing
                if(fileTemp!=null&&fileTemp.exists()&&fileTemp.readBytes().size > 100){
                    // The cached bytes are copied into a new cache file named after the codename.
                    // wfzInfo receives cacheDir and pathSaveFile's folder, and description.xml is
                    // then read from that same folder.
                    cache = this@InstallFace.copyToCacheByte(fileTemp.readBytes(),"$codenameWF.wfz")
                    println("fileTemp323 ${fileTemp.readBytes().size}")
                    cache!!.wfzInfo(
                        cacheDir,
                        pathSaveFile(this@InstallFace, cache!!)
                    )
                    val descXml= File(cacheDir, cache?.let { pathSaveFile(this@InstallFace, it) } +"/description.xml").readXml()
                    if(descXml!=null){
                        descXml.getElementsByTagName("watchfaceinfo")?.let {
                            mainPresenter.parseWatchFaceInfo(it)
                        }
                    }
                    // showSearchButton touches views, so it runs on the main thread.
                    withContext(Dispatchers.Main) {
                        showSearchButton()
                    }
                }else{
                    println("fileTemp323 Not exist")
                    // showProgress launches on the main thread itself, so it can be called from
                    // this IO coroutine.
                    mainPresenter.viewState.showProgress(true)
                    var resc = FaceDownloader.download(item!!.downloadUrls[pos])
                    // an empty download is retried once
                    if(resc is LoadResult.Success && resc.data.isEmpty()){
                        resc = FaceDownloader.download(item!!.downloadUrls[pos])
                    }
                    // A successful download is handled the same way as a cache hit: copy to cache,
                    // call wfzInfo, parse description.xml and show the search button.
                    if(resc is LoadResult.Success){
                        cache = this@InstallFace.copyToCacheByte(resc.data,"$codenameWF.wfz")
                        cache!!.wfzInfo(
                            cacheDir,
                            pathSaveFile(this@InstallFace, cache!!)
                        )
                        val descXml= File(cacheDir, cache?.let { pathSaveFile(this@InstallFace, it) } +"/description.xml").readXml()
                        if(descXml!=null){
                            descXml.getElementsByTagName("watchfaceinfo")?.let {
                                mainPresenter.parseWatchFaceInfo(it)
                            }
                        }
                        withContext(Dispatchers.Main) {
                            showSearchButton()
                        }
                    }
                    else if(resc is LoadResult.Error){
                        launch(Dispatchers.Main) {
                            showLoadError(resc)
                        }
                    }
                    mainPresenter.viewState.showProgress(false)
                }
            }
        }
        else if(intent.hasExtra("cashe")) {
            Log.i("oww444tse", "onCrpose: ")
            val cacheName = cache?.name
            if (cacheName != null && cacheName.endsWith(".wfz")){
                launch(Dispatchers.IO) {
                    val list = File( cacheDir,
                        cache?.let { pathSaveFile(this@InstallFace, it) } +"/description.xml").readXml()
                        ?.getElementsByTagName("watchfaceinfo")
                    if (list != null) {
                        mainPresenter.parseWatchFaceInfo(list)
                    }
                    Log.i("f2333t", "onCrpose: $list")
                }
            }
        }

        // Sends enable_ap with openFTPBundle's SSID and key through the classic client, with a
        // ScanResultListener as the callback.
        search.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                transporterClassic?.send(
                    "enable_ap",
                    openFTPBundle(), ScanResultListener(this@InstallFace))
            }
        })
        imageView36.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                HelpDialog(this@InstallFace).show()
            }
        })
        // Clears only the shown address and status; it makes no network or transport call.
        btRemDev.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                tvAdress.text="--:--:-:--:--:"
                tvStatus.text=getString(R.string.not_connected)
            }
        })

        // Toggles favorites with a slide animation. The transaction is added to the back stack, so
        // Back undoes it. Opening favorites closes help first.
        imageView37.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                val frag = supportFragmentManager.findFragmentByTag("fragFav") as FavoriteFragment?
                Log.i("FavoriteFragment33",frag.toString())
                if(frag!=null) {
                    if(frag.isVisible) {
                        setTint(imageView37, R.color.white)
                        supportFragmentManager.beginTransaction().apply {
                            this.addToBackStack(null)
                            this.setCustomAnimations(
                                R.anim.slide_in_top,
                                R.anim.slide_out_top,
                                R.anim.slide_in_top,
                                R.anim.slide_out_top
                            )
                            this.hide(frag)
                            this.commit()
                        }
                    }
                    else if(frag.isAdded) {
                        setTint(imageView37, R.color.yellow)
                        closeHelp()
                        supportFragmentManager.beginTransaction().apply {
                            this.addToBackStack(null)
                            this.setCustomAnimations(
                                R.anim.slide_in_top,
                                R.anim.slide_out_top,
                                R.anim.slide_in_top,
                                R.anim.slide_out_top
                            )
                            this.show(frag)
                            this.commit()
                        }
                    }
                }
            }
        })
        // Toggles help; opening it closes favorites first so only one panel is shown.
        imageView36.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                val frag = supportFragmentManager.findFragmentByTag("fragIssuse") as HelpStratosFragment?
                Log.i("FavoriteFragment33",frag.toString())
                if(frag!=null) {
                    if(frag.isVisible) {
                        setTint(imageView36, R.color.white)
                        hideFrag(supportFragmentManager,frag)
                    }
                    else if(frag.isAdded) {
                        closeFav()
                        setTint(imageView36, R.color.yellow)
                        setupShowFrag(supportFragmentManager ,"fragIssuse",frag)
                    }
                }
            }
        })
    }
    /**
     * Asks the watch through the classic client to start its service, with no bundle and no
     * callback.
     */
    private fun getStateWIFI(){
        transporterClassic?.send(
            "start_service",
            null, null
        )
        Log.i("getStateWIFI", "start_service: ")
    }

    /**
     * Joins the watch hotspot and uploads the face. It writes to views between suspensions, so it
     * must run on the main thread. Order: reset the UI, read scan results after 300 ms, switch to
     * the saved watch network, poll until joined, enable FTP on the watch, wait 4 s, then call
     * makeDeal. Its result decides between the success state and the retry state.
     */
    suspend fun connSend(){
        this@InstallFace.search.visibility = View.INVISIBLE
        this@InstallFace.bar.visibility=View.VISIBLE
        tvAdress.setText("--:--:-:--:--:")
        tvStatus.text = resources.getString(R.string.waiting_for_reconnect)
        mainPresenter.viewState.showProgress(true)
        println("connSend3233")
        println("connSend23")
        delay(300)
        val results: List<ScanResult> = mWifiManager.scanResults!!
        val listScaAmaz: MutableList<ScanResult> = ArrayList()
        for(res in results){
            if(res.SSID.equals(getString(R.string.normezo_amazfit_notify),true)){
                listScaAmaz.add(res)
            }
        }
        if(listScaAmaz.isNotEmpty())
            println("lfiterList23  ${listScaAmaz.get(0).SSID}\"")
        netId = getExistingNetworkId()
        println("lau3 netId $netId")
        // disconnect, then enableNetwork with true, then reconnect moves the phone off its current
        // network toward the watch network. The true flag disables the other saved networks while
        // it tries.
        mWifiManager.disconnect()
        mWifiManager.enableNetwork(netId, true)
        mWifiManager.reconnect()
        println("launched coroutine continie")
        this@InstallFace.textTimer.setText(getString(R.string.initializing))
        // wait until the phone has joined the watch's hotspot, giving up after 199 checks
        var counter =1
        // Polls every 300 ms. The 24th check (about 7.2 s) opens the help panel. After the 199th
        // check (about 60 s) the method shows the retry button and returns without uploading.
        while (true) {
            delay(300)
            val connectionInfo = mWifiManager.connectionInfo
            // WifiInfo reports the SSID in double quotes, which are trimmed before a
            // case-insensitive compare. A COMPLETED supplicant state means authentication has
            // finished, not just association.
            if (connectionInfo.ssid.trim('"').equals(networkStratos(this),true) &&
                connectionInfo.supplicantState == SupplicantState.COMPLETED
            ) {
                println("con3wq ${connectionInfo.ssid}")
                transporterClassic?.let {
                    enable_ftp(it)
                }
                var name  = connectionInfo.ssid
                name=name.replace("\"","")
                this@InstallFace.tvName.text=name
                this@InstallFace.tvAdress.text=connectionInfo.bssid
                this@InstallFace.tvStatus.text = resources.getString(R.string.connected)
                // After the join, the code waits 4 s before makeDeal opens the FTP connection.
                delay(4000)
                break
            }else{
                if(counter==24){
                    launch(Dispatchers.Main) {
                        openHelp()
                    }
                }
                println("launched connecting FTP $counter")
                if(counter==199){
                    showNotConnected()
                    return
                }
                counter++
            }
        }
        this@InstallFace.textTimer.setText(getString(R.string.downloading_file))
        val sendFTP = makeDeal()
        print("sendFTPRES $sendFTP")
        // After a success the button text changes to the install-again string and isInstalled is
        // set. Name and address are blanked because makeDeal has already left the hotspot.
        if(sendFTP) {
            this@InstallFace.textTimer.setText(this@InstallFace.getString(R.string.installation_successful))
            this@InstallFace.bar.visibility = View.INVISIBLE
            this@InstallFace.search.visibility = View.VISIBLE
            this@InstallFace.tvStatus.text = resources.getString(R.string.not_connected)
            this@InstallFace.textTimer.setText(this@InstallFace.getString(R.string.initializing))
            this@InstallFace.search.setText(this@InstallFace.getString(R.string.inst_watch))
            isInstalled = true
            tvName.text="-----------"
            tvAdress.text="-----------"
            this@InstallFace.textTimer.text =
                this@InstallFace.getString(R.string.installation_successful)
            mainPresenter.viewState.showProgress(false)
            mainPresenter.viewState.succes()
        }else{
            mainPresenter.viewState.showError(R.string.retry_again)
            this@InstallFace.bar.visibility = View.INVISIBLE
            tvStatus.text = this@InstallFace.resources.getString(R.string.not_connected)
            this@InstallFace.search.visibility = View.VISIBLE
            mainPresenter.viewState.showProgress(false)
        }
    }

    /**
     * Runs the FTP upload on the IO dispatcher and suspends the caller until it finishes. Returns
     * true only if storing /WatchFace/watchface.wfz succeeded.
     */
    suspend fun makeDeal():Boolean= async(Dispatchers.IO) {
        val transport = FTPClient()
        Log.i("sendFTP232", "Start: ")
        try {
            // The host comes from ftpHost and the port is fixed at 5210. The anonymous login
            // result is only logged.
            transport.connect(ftpHost(this@InstallFace), 5210)
            val isaut = transport.login("anonymous", "")
            Log.i("sendFTP232", "isaut: $isaut")
            // Timeout is 60 s. Binary type keeps the .wfz bytes from line-ending conversion, and
            // passive mode makes the phone open the data connection.
            transport.defaultTimeout = 60000
            transport.bufferSize = 1024
            transport.setFileType(FTP.BINARY_FILE_TYPE)
            transport.enterLocalPassiveMode()
            // replyCode holds the reply to the last command sent, here the file type change, so
            // that reply decides the branch.
            val send = transport.replyCode
            Log.i("sendFTP232", "sendFTP: $send")
            // The upload happens only when FTPReply.isPositiveCompletion accepts the reply code.
            // Otherwise a connect error is shown and false is returned.
            if (FTPReply.isPositiveCompletion(send)) {
                val f = FileInputStream(cache)
                val ba: ByteArray? = cache?.readBytes()
                transport.storeFile("", f)
                val inputFileBA = ByteArrayInputStream(ba)
                if (ba != null) {
                    Log.i("sendFTP", "Connected Success: ${ba.size}")
                }
                val result =
                    transport.storeFile( "/WatchFace/watchface.wfz", inputFileBA)
                Log.i("sendFTP", "result: $result")
                inputFileBA.close()
                transport.disconnect()
                // Tells the watch to switch faces before the phone drops the hotspot, while the
                // transporter can still reach it; only a stored face is switched to.
                if (result) updateFace()
                // In both reply branches the phone leaves the hotspot and disable_ap is sent, so
                // the watch access point is turned off whether or not the store worked.
                mWifiManager.disconnect()
                closeFTP()
                result
            } else {
                Log.i("sendFTP", "Failed: ")
                transport.disconnect()
                mWifiManager.disconnect()
                closeFTP()
                // showError launches on the main thread itself, so it works from this IO block.
                mainPresenter.viewState.showError(R.string.error_connect)
                false
            }
        }catch(e:Exception){
            launch(Dispatchers.Main) {
                showDealError(e)
            }
            println("Excep2n ${e}")
            false
        }
    }.await()
    private fun closeFTP(){
        transporterClassic?.send(
            "disable_ap",
            null, null
        )
    }

    /**
     * Blocking form of makeDeal's upload with the same steps. Network calls on the main thread
     * throw, so it must run off it. Exceptions are only printed and yield false, with no UI
     * message.
     */
    fun sendFTP():Boolean{
        val transport = FTPClient()
        Log.i("sendFTP232", "Start: ")
        return try {
            transport.connect(ftpHost(this@InstallFace), 5210)
            val isaut=transport.login("anonymous", "")
            Log.i("sendFTP232", "isaut: $isaut")
            transport.defaultTimeout=60000
            transport.bufferSize=1024
            transport.setFileType(FTP.BINARY_FILE_TYPE)
            transport.enterLocalPassiveMode()
            val send =transport.replyCode
            Log.i("sendFTP232", "sendFTP: $send")
            if (FTPReply.isPositiveCompletion(send)) {
                // A null cache throws here; the catch below turns that into false.
                val f: FileInputStream = cache!!.inputStream()
                val ba: ByteArray? = cache?.readBytes()
                transport.storeFile( "", f)
                val inputFileBA = ByteArrayInputStream(ba)
                Log.i("sendFTP", "Connected Success: ${ba?.size}")
                val result =
                    transport.storeFile( "/WatchFace/watchface.wfz", inputFileBA)
                Log.i("sendFTP", "result: $result")
                inputFileBA.close()
                transport.disconnect()
                if (result) updateFace()
                mWifiManager.disconnect()
                closeFTP()
                result
            } else {
                Log.i("sendFTP", "Failed: ")
                transport.disconnect()
                mWifiManager.disconnect()
                closeFTP()
                false
            }
        }catch(e:Exception){
            println("Excep2n ${e.localizedMessage}")
            false
        }
    }

    /**
     * Builds the enable_ap request: key management code, SSID and key. Each value is written after
     * a fresh prepare() call. The SSID follows the same "stratos" preference test as
     * getConfigWIFI.
     */
    private fun openFTPBundle(): DataBundle {
        var wss=ssid_stratos
        if(getPref(this,"stratos")=="3"){
            wss=ssid_stratos3
        }
        Log.i("ope2PBundle23",wss)
        val bundle = DataBundle()
        bundle.prepare()
        bundle.values.put("key_keymgmt", 4)
        bundle.prepare()
        bundle.values.put("key_ssid", wss)
        bundle.prepare()
        bundle.values.put("key_pswd", "12345678")
        return bundle
    }

    /**
     * The listener collections of both transporters are cleared only when transporterClassic
     * exists and reports its service connected.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(transporterClassic!=null) {
            // The transporters' listener collections are cleared only when
            // isTransportServiceConnected() returns true on transporterClassic.
            if (transporterClassic?.isTransportServiceConnected()!!) {
                transporterClassic?.dataListeners?.clear()
                transporterFace?.dataListeners?.clear()
            }
        }

    }

    /**
     * Each start registers the Wi‑Fi config again and creates new transport clients, but only when
     * isAmazfitHave(this) is true.
     */
    override fun onStart() {
        super.onStart()
        if (isAmazfitHave(this)) {
            getConfigWIFI()
            connHotAmazWatch()
        }
    }

    /**
     * The size passed on is cache's byte count divided by 1000 with integer division. For example,
     * 1,234,567 bytes gives 1234; with no cache it is 0.
     */
    override fun update(res: UpdateResult) {
        val size = (cache?.readBytes()?.size ?: 0) / 1000
        launch(Dispatchers.Main) {
            applyResource(res, size)
        }
    }

    /**
     * Reached when the saved-faces panel selects a file; names not ending in .wfz are ignored. The
     * panel closes, and the file becomes cache and is processed like a downloaded face before the
     * search button shows.
     */
    override fun loadFile(file: File) {
        if(file.name.endsWith(".wfz")){
            closeFav()
            Log.i("loadFilewe", "lang3: ")
            launch(Dispatchers.IO) {
                cache = file
                Log.i("loadFilewe", "cache: ${cache!!.path}")
                cache!!.wfzInfo(
                    cacheDir,
                    pathSaveFile(this@InstallFace, cache!!)
                )
                val descXml= File(cacheDir, cache?.let { pathSaveFile(this@InstallFace, it) } +"/description.xml").readXml()
                if(descXml!=null) {
                    descXml.getElementsByTagName("watchfaceinfo")?.let {
                        mainPresenter.parseWatchFaceInfo(it)
                    }
                }
                withContext(Dispatchers.Main) {
                    showSearchButton()
                }
                mainPresenter.viewState.showProgress(false)
            }
        }
    }

    // asks the watch to switch to the uploaded watchface.wfz
    fun updateFace(){
        // Does nothing until connHotAmazWatch has created transporterFace.
        transporterFace?.let { updateFace(it) }
    }

    override fun onBackPressed() {
        if(!isProgress) {
            super.onBackPressed()
        }
        else{
            Snackbar.make(
                findViewById(android.R.id.content),
                resources.getString(R.string.updatefirmwareoperation_update_in_progress),
                Snackbar.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Shows the presenter's message in textTimer and opens the help panel.
     */
    override fun sendMsg(res: Int){
        launch(Dispatchers.Main) {
            textTimer.setText(getString(res))
            openHelp()
        }
    }

    /**
     * The bar and the search button are always set to opposite visibility, so exactly one of them
     * shows.
     */
    override fun showProgress(res: Boolean) {
        launch(Dispatchers.Main) {
            findViewById<ProgressBar>(R.id.barInstallerInd).visibility=if(res){
                View.VISIBLE
            }else{
                View.INVISIBLE
            }
            search.visibility=if(res){
                View.INVISIBLE
            }else{
                View.VISIBLE
            }
        }
    }

    /**
     * After success the bar is hidden, the success text is shown and the favorites panel opens.
     */
    override fun succes() {
        launch(Dispatchers.Main) {
            findViewById<ProgressBar>(R.id.barInstallerInd).visibility=View.INVISIBLE
            textTimer.setText(getString(R.string.installation_successful))
            openFav()
        }
    }

    /**
     * Unlike the Int overload, this one also opens the help panel and shows the exception's own
     * message.
     */
    override fun showError(error: Exception) {
        launch(Dispatchers.Main) {
            findViewById<ProgressBar>(R.id.barInstallerInd).visibility=View.INVISIBLE
            search.setText(getString(R.string.retry_again))
            textTimer.setText(error.localizedMessage)
            openHelp()
        }

    }

    /**
     * Sets the retry text on the search button and shows the given string resource, without
     * opening help.
     */
    override fun showError(error: Int) {
        launch(Dispatchers.Main) {
            findViewById<ProgressBar>(R.id.barInstallerInd).visibility=View.INVISIBLE
            search.setText(getString(R.string.retry_again))
            textTimer.setText(getString(error))
        }

    }

}
