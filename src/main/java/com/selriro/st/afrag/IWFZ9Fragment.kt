/*
 * Installs a .wfz file onto a watch by joining the watch's Wi-Fi hotspot and uploading the file.
 * When the view is built, the fragment saves the hotspot as a network and loads the chosen file:
 * it unpacks the file into the cache, reads its description.xml and shows a preview. A tap on the
 * search button runs connSend. That method moves the phone onto the hotspot, polls until the link
 * completes, uploads through FileActionViewModel and then leaves the hotspot. The activity-scoped
 * view models hold the selected file and the busy flag for all of these steps, so loadFile must
 * set selectedFile before connSend has anything to send.
 */
package com.selriro.st.afrag

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import com.selriro.st.R
import com.selriro.st.frag_bs.BS_SyncDevice
import com.selriro.st.ktln.GBApplication
import com.selriro.st.ktln.enable_ftp
import com.selriro.st.ktln.hideFrag
import com.selriro.st.ktln.imageBinInfo
import com.selriro.st.ktln.isAmazfitHave
import com.selriro.st.ktln.nameDeviceTitle
import com.selriro.st.ktln.networkStratos
import com.selriro.st.ktln.pathSaveFile
import com.selriro.st.ktln.placeHolder
import com.selriro.st.ktln.readXml
import com.selriro.st.ktln.setImage
import com.selriro.st.ktln.setupShowIDLay
import com.selriro.st.ktln.showBottom
import com.selriro.st.ktln_frag.FavoriteFragment
import com.selriro.st.ktln_frag.HelpStratosFragment
import com.selriro.st.ktln_frag.OpenAppFragment
import com.google.android.material.button.MaterialButton
import com.companion.transport.client.ClientFactory
import com.companion.transport.client.FtpClient
import com.selriro.st.amodel.FileActionViewModel
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.ktln.closeFTP
import com.selriro.st.ktln.updateFace
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.w3c.dom.NodeList
import java.io.File

class IWFZ9Fragment : Fragment() {
    private val TAG: String = "IWFZ9Fragment"
    /**
     * Scoped to the activity rather than this fragment, so child fragments such as the favourites
     * list share the same instance, and its selectedFile outlives a recreated view.
     */
    private val installViewModel: FileActionViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }

    private val mainViewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }
    @JvmName("mainModel") fun getMainViewModel() = mainViewModel // the delegated property has its own getter
    @JvmName("installModel") fun getInstallViewModel() = installViewModel
    private lateinit var mWifiManager: WifiManager
    private var mContext: Context? = null
    private var ftpClient: FtpClient? = null
    private var companionClient: FtpClient? = null
    private val handler: Handler = Handler()
    /**
     * Set by connSend from the first saved configuration whose SSID contains networkStratos, or -1
     * when none matches.
     */
    private var networkId = 0
    private var name: String? = null
    private var wifiConnected = false
    private val coroutineContext: CompletableJob = Job()
    private val coroutineScope: CoroutineScope = CoroutineScope(coroutineContext + Dispatchers.Default)
    // The running connSend; a retry cancels it first, so only one loop drives Wi-Fi and the views.
    private var sendJob: Job? = null

    /**
     * Places a new FavoriteFragment in frameInstalled under the tag fragFav, the tag onViewCreated
     * later uses to look it up. It is called again on every appList emission.
     */
    fun showFavoriteFragment() {
        val favoriteFragment = FavoriteFragment()
        childFragmentManager.setupShowIDLay("fragFav", favoriteFragment, R.id.frameInstalled, true)
    }
    /**
     * Returns without doing anything for a null or unattached fragment, because
     * childFragmentManager can only be read once the fragment is attached to its host.
     */
    fun showSyncList(fr: IWFZ9Fragment?) {
        if (fr != null) {
            if (!fr.isAdded) return
            showBottom(fr.childFragmentManager, "sync_list", BS_SyncDevice())
        }
    }
    // Registers the watch hotspot as a WPA2-PSK network
    fun createWifiNetwork() {
        // Null when the fragment has no context yet; it is set in onAttach, so callers after
        // attachment get the name from networkStratos.
        val networkSSId = mContext?.let { networkStratos(it) }
        val wifiConf = WifiConfiguration()
        // WifiConfiguration takes an ASCII SSID and passphrase wrapped in double quotes, so both
        // values are quoted here.
        wifiConf.SSID = "\"" + networkSSId + "\""
        wifiConf.preSharedKey = "\"" + "12345678" + "\""
        wifiConf.status = WifiConfiguration.Status.ENABLED
        // Accepts TKIP and CCMP for both group and pairwise ciphers, with WPA-PSK key management
        // over RSN, so the entry fits either cipher the hotspot offers.
        wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
        wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
        wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
        wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
        // The id returned by addNetwork is not kept; connSend finds the saved entry again by
        // matching networkStratos in its SSID.
        mWifiManager.addNetwork(wifiConf)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the application context, so the WifiManager does not hold on to the activity.
        mWifiManager = requireContext().applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Initialised before the observers below are attached, so they see the model after its
        // setup.
        this.getInstallViewModel().initialize()
        // Observers use the fragment itself as owner, so they stay active across view recreation
        // and are removed only when the fragment is destroyed.
        this.getInstallViewModel().pathFileDesc.observe(this) {
            println("observePathFileDesc388 ${it.toString()}")
        }
        this.getInstallViewModel().installItem.observe(this) {
            println("installItem398 ${it.toString()}")
        }
        this.getInstallViewModel().downloadedFileUri.observe(this) {
            println("downloadedFileUri398 ${it.toString()}")
        }
        this.getInstallViewModel().appList.observe(this) {
            println("listApp388 ${it.toString()}")
            showFavoriteFragment()
        }
        // A tap in the favourites list picks the file to install.
        this.getInstallViewModel().selected.observe(this) { it?.let { f -> loadFile(f) } }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lay_install, container, false)
    }
    /**
     * Drops the data listeners of both clients. Callbacks added in onViewCreated then stop
     * reaching a detached fragment.
     */
    override fun onDetach() {
        companionClient?.dataListeners?.clear()
        Log.i("sendFTP", "Failed: ")
        ftpClient?.dataListeners?.clear()
        super.onDetach()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scanning and joining the hotspot in connSend both need Wi-Fi on, so it is switched on
        // when found off.
        if (mWifiManager.isWifiEnabled == false) mWifiManager.isWifiEnabled = true
        val installerOn = getString(R.string.installer_on)
        requireView().findViewById<TextView>(R.id.tvTitleInstall).text = "${installerOn} ${requireActivity().nameDeviceTitle()}"
        requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility = View.INVISIBLE
        // Saves the hotspot configuration before any connect attempt, because connSend only looks
        // up a saved entry and never creates one.
        createWifiNetwork()
        requireView().findViewById<ImageView>(R.id.img_install).setImageResource(placeHolder(requireContext()))
        requireView().findViewById<View>(R.id.incl_ch_app).visibility = View.GONE
        showFavoriteFragment()
        // Looks up child fragments by their tags and hides the favourites and open-app children if
        // the manager already holds them.
        val fragFav = this.childFragmentManager.findFragmentByTag("fragFav") as FavoriteFragment?
        val fragIssue = this.childFragmentManager.findFragmentByTag("fragIssuse") as HelpStratosFragment?
        val openApp = this.childFragmentManager.findFragmentByTag("openApp") as OpenAppFragment?
        if ((fragFav != null)
        ) {
            hideFrag(this.childFragmentManager, fragFav)
        }
        if ((openApp != null)
        ) {
            hideFrag(this.childFragmentManager, openApp)
        }
        requireView().findViewById<ImageView>(R.id.backInstBin).setOnClickListener {
            requireActivity().onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.textView138)?.setOnClickListener {
        }
        // Shows the current item's name above a waiting message until a file load or connect
        // attempt replaces the status text.
        requireView().findViewById<TextView>(R.id.tvNameIWF).text =
            String.format(
                "%s\n%s",  getMainViewModel().currentItem()?.name,
                resources.getString(R.string.installer_activity_wait_while_determining_status)
            )
        getMainViewModel().currentItem()?.thumbNormal?.let { requireActivity().setImage(it, requireView().findViewById(R.id.img_install)) }

        requireView().findViewById<com.google.android.material.button.MaterialButton>(R.id.bt_set_on_search)?.setOnClickListener {
            // The view's scope: leaving the screen ends the loop with the views it writes to.
            sendJob?.cancel()
            sendJob = viewLifecycleOwner.lifecycleScope.launch {
                connSend()
            }
        }
        // Opens the sync list as a bottom sheet in this fragment's child manager.
        requireView().findViewById<TextView>(R.id.bt_info_inst).setOnClickListener {
            showSyncList(this)
        }

        // Both clients are created only on this branch. Otherwise they stay null, and the let
        // calls in connSend skip enable_ftp, updateFace and closeFTP.
        if ( isAmazfitHave(  requireContext() )
        ) {
            createWifiNetwork()
            // The as FtpClient? cast yields null when the factory returns null. ftpClient handles
            // enable_ftp and closeFTP, while companionClient only receives updateFace.
            ftpClient = ClientFactory.create(context, "com.normezo.wififtp") as FtpClient?
            companionClient =
                ClientFactory.create(context, "com.normezo.watch.companion") as FtpClient?
            ftpClient?.addChannelListener { }
            ftpClient?.addDataListener { Log.i(TAG, "$it") }
            Runnable {
            }.run()
            handler.postDelayed(Runnable {
            }, 1000)
        }
        // selectedFile lives in the activity-scoped view model, so a file chosen before the view
        // was recreated is loaded again here; else the face the card downloaded.
        lifecycleScope.launch(Dispatchers.IO) {
            (getInstallViewModel().selectedFile ?: getMainViewModel().file.value)?.let { loadFile(it) }
        }


    }
    /**
     * Runs on the main dispatcher of the view's scope, since it writes views between its
     * suspensions. It reads saved networks, forces a connection to the hotspot, polls the
     * connection state, then runs the upload on IO and reports the result. The busy flag is set at
     * the start and cleared on every path that returns normally.
     */
    suspend fun connSend() {
        getInstallViewModel().setBusy(true)
        view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.bt_set_on_search)?.visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_info_progress).text =
            resources.getString(R.string.waiting_for_reconnect)

        println("connSend3233")
        println("connSend23")
        // Reads the last cached scan results after a short pause and does not start a scan. The
        // filtered list is only logged.
        delay(300)
        val foundList: List<ScanResult> =
            mWifiManager.scanResults!!.filter { it.SSID.equals(getString(R.string.normezo_amazfit_notify), true)
            }
        if (!foundList.isNullOrEmpty()) {
            println("lfiterList23  ${foundList.get(0).SSID}")
        }
        val existingNetwork = mWifiManager.configuredNetworks
        Log.i("getExistingNetwkId", ": ${mWifiManager.scanResults.size}")
        val existingConfig: WifiConfiguration? =
            existingNetwork?.firstOrNull { it.SSID.contains(networkStratos(requireContext())) }
        networkId = existingConfig?.networkId ?: -1
        println("lau3 netId $networkId")

        // Dropping the current link first, then enabling this entry with disableOthers set to
        // true, makes reconnect join the hotspot rather than the previous network.
        mWifiManager.disconnect()
        mWifiManager.enableNetwork(networkId, true)
        mWifiManager.reconnect()

        println("launched coroutine continie")
        view?.findViewById<TextView>(R.id.tv_info_progress)?.text =
            getString(R.string.initializing)

        // Poll every 300 ms until the watch hotspot is joined; give up after the last try
        var connected = false
        // 1 until 200 runs i from 1 to 199, so up to 199 polls spaced 300 ms apart, about 60 s in
        // all.
        for (i in 1 until 200) {
            delay(300)
            val wifiInfo = mWifiManager.connectionInfo
            // connectionInfo reports a UTF-8 SSID wrapped in quotes, so they are trimmed before
            // comparing with networkStratos.
            val name: String = wifiInfo.ssid.trim('"')
            // A match needs both the SSID (unquoted, compared case-insensitively) and a COMPLETED supplicant
            // state. Association alone is not enough.
            if (name.equals(networkStratos(requireContext()), true) && wifiInfo.supplicantState == SupplicantState.COMPLETED) {
                println("con3wq ${wifiInfo.ssid}")

                ftpClient?.let {
                    // FTP on the watch side is enabled only once the phone has fully joined the
                    // hotspot.
                    enable_ftp(it)
                }
                requireView().findViewById<TextView>(R.id.textView139).text =
                    wifiInfo.ssid
                requireView().findViewById<TextView>(R.id.txtInfoWatch).text =
                    wifiInfo.bssid
                requireView().findViewById<TextView>(R.id.tv_info_progress).text =
                    resources.getString(R.string.connected)
                delay(4000)
                connected = true
                break
            }
            // After 24 polls (about 7.2 s) the UI shows "not connected" and a retry button, but
            // polling continues until a retry tap starts over. A later success still overwrites
            // these views.
            if (i == 24) {
                // Launched separately on the main dispatcher of the fragment's scope, so the
                // polling loop does not wait for these view updates.
                lifecycleScope.launch(Dispatchers.Main) {
                    view?.findViewById<TextView>(R.id.tv_info_progress)?.text =
                        ""
                    requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tv_info_progress).text =
                        resources.getString(R.string.not_connected)

                    view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.bt_set_on_search)?.visibility = View.VISIBLE
                    view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.bt_set_on_search)?.text =
                        resources.getString(R.string.retry_again)
                }
            }
            println("launched connecting FTP $i")
        }
        // On timeout the method returns here, no longer busy, and leaves the failure UI set at
        // poll 24.
        if (!connected) { getInstallViewModel().setBusy(false); return }
        view?.findViewById<TextView>(R.id.tv_info_progress)?.text =
            getString(R.string.downloading_file)

        // The async runs in a new scope, not as a child of sendJob. Cancelling connSend therefore
        // stops only the wait on await, and the upload and disconnect keep running.
        val sendFTPRES =
            withContext(Dispatchers.IO) {
                CoroutineScope(Dispatchers.IO).async {
                    // Uploads the face; on success the watch is asked to show it. Then the phone
                    // leaves the hotspot and the watch is asked to close it.
                    val sent = getInstallViewModel().selectedFile?.let { getInstallViewModel().sendFTP(requireContext(), it) } == true
                    if (sent) companionClient?.let { updateFace(it) }
                    mWifiManager.disconnect()
                    ftpClient?.let { closeFTP(it) }
                    return@async sent
                }.await()
            }
        print("sendFTPRES $sendFTPRES")
        // The success branch resets the button to the install text. The failure branch shows the
        // button again with whatever text it last had.
        if (sendFTPRES == true) {
            view?.findViewById<TextView>(R.id.tv_info_progress)?.text =
                getString(R.string.installation_successful)
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility = View.INVISIBLE
            view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.bt_set_on_search)?.visibility = View.VISIBLE
            view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.bt_set_on_search)?.text =
                getString(R.string.inst_watch)

            getInstallViewModel().setBusy(false)
            getInstallViewModel().showMessage(R.string.installation_successful)

        } else {
            getInstallViewModel().showMessage(R.string.retry_again)
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_info_progress).text =
                resources.getString(R.string.not_connected)
            view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.bt_set_on_search)?.visibility = View.VISIBLE
            getInstallViewModel().setBusy(false)
        }

    }
    /**
     * Ignores any name not ending in .wfz; the check is case-sensitive. The work runs on IO: set
     * selectedFile, show or hide the button, unpack into the cache, parse description.xml into the
     * view model, then update the preview and status on the main thread.
     */
    fun loadFile(file: File) {
        if (file.name.endsWith(".wfz")) {
            Log.i("loadFilewe", "lang3: ")

            lifecycleScope.launch(Dispatchers.IO) {

                // Set before any extraction, so a connect tap made during loading already sends
                // this file.
                getInstallViewModel().selectedFile = file
                withContext(Dispatchers.Main) {
                    view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.bt_set_on_search)?.visibility =
                        if (getInstallViewModel().selectedFile?.exists()!!) View.VISIBLE else View.INVISIBLE
                }
                Log.i("loadFilcache", "cache: ${getInstallViewModel().selectedFile?.path}")
                getInstallViewModel().selectedFile?.let {
                    // Extraction is skipped when pathSaveFile returns null or the activity has no
                    // cache directory.
                    pathSaveFile(requireActivity(), it)?.let { path ->
                        requireActivity().cacheDir?.let { cacheDir ->
                            getInstallViewModel().extractToCache(
                                cacheDir,
                                path,
                                getInstallViewModel().selectedFile!!
                            )
                        }
                    }
                }
                // Reads description.xml from the folder under cacheDir named by pathSaveFile, the
                // same cache directory and path handed to extractToCache above.
                val n = (
                    File(
                        requireActivity().cacheDir,
                        "${getInstallViewModel().selectedFile?.let {
                            pathSaveFile(requireActivity(),
                                it
                            )
                        }}/description.xml"
                    )
                ).readXml()
                // Only watchfaceinfo elements are passed on. When readXml yields null, the view
                // model's parsed info is left unchanged.
                val list: NodeList? = n?.getElementsByTagName("watchfaceinfo")
                list?.let { getInstallViewModel().parseWatchfaceInfo(it) }
                withContext(Dispatchers.Main) {

                    // Clears the busy flag once the file is unpacked and parsed, whatever the
                    // preview lookup below returns.
                    getInstallViewModel().setBusy(false)
                    // Looks up a preview for the file name. With no preview, the status shows the
                    // txt_agree text and the placeholder image set in onViewCreated stays.
                    val im = imageBinInfo(requireContext(), file.name)
                    if (im == null ) {
                        view?.findViewById<TextView>(R.id.tv_info_progress)?.text =
                            getString(R.string.txt_agree)
                    }

                    // The button is made visible here no matter what, which overrides the
                    // existence check above. A view left meanwhile (the user moved on) is skipped.
                    view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.bt_set_on_search)?.visibility =
                        View.VISIBLE

                    if (im != null && view != null) {
                        requireActivity().setImage(
                            im,
                            requireView().findViewById<ImageView>(R.id.img_install)
                        )
                    }
                }
            }

        }

    }

}
