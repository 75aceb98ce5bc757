/*
 * Drives the install screen for a watch over Bluetooth LE and relays events between the Moxy
 * presenter and the layout. onViewCreated fills the title, image and repack choice, asks for
 * location permission when it is missing, and then either connects to the stored paired device or
 * offers a search button. The presenter answers through the InstallView callbacks: found bands
 * open a device sheet, a chosen device starts a connection, watch data updates the battery text
 * and stores the serial, and errors reset the flags and offer a retry. Stats go to the activity's
 * FirmwareViewModel with the Kronos clock and the stored serial.
 */
package com.selriro.st.ktln_frag

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lyft.kronos.AndroidClockFactory
import com.lyft.kronos.KronosClock
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import com.selriro.st.R
import com.selriro.st.frag_bs.BottomSheetDevices
import com.selriro.st.frag_bs.PermissionsGEO_BS
import com.selriro.st.ktln.GBApplication
import com.selriro.st.ktln.adress
import com.selriro.st.ktln.compatable
import com.selriro.st.ktln.device
import com.selriro.st.ktln.dpiScreen
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.hideFrag
import com.selriro.st.ktln.infoStat
import com.selriro.st.ktln.searchNameDevice
import com.selriro.st.ktln.isBip
import com.selriro.st.ktln.isCor
import com.selriro.st.ktln.isGTR
import com.selriro.st.ktln.isGTS
import com.selriro.st.ktln.isMiBAND4
import com.selriro.st.ktln.isMiBAND5
import com.selriro.st.ktln.isPaired
import com.selriro.st.ktln.isTRex
import com.selriro.st.ktln.isVergeLight
import com.selriro.st.ktln.nameDeviceTitle
import com.selriro.st.ktln.placeHolder
import com.selriro.st.ktln.prepareConnectionObservable
import com.selriro.st.ktln.setPref
import com.selriro.st.ktln.setupShowIDLay
import com.selriro.st.ktln.show
import com.selriro.st.ktln.showBottom
import com.selriro.st.model_bin.InfoStat
import com.selriro.st.presenter.ConnectionConsumer
import com.selriro.st.presenter.InstallView
import com.selriro.st.presenter.MainPresenter
import com.selriro.st.presenter.SerialConsumer
import com.selriro.st.presenter.SerialMapper
import com.selriro.st.presenter.WatchData
import com.selriro.st.stat.StatType
import com.selriro.st.viewmodel.FirmwareViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import moxy.MvpAppCompatFragment
import moxy.presenter.InjectPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.TreeMap

/**
 * Each InstallView callback may arrive off the main thread, so any callback that touches views
 * launches on Main through lifecycleScope.
 */
class IBinFragment : MvpAppCompatFragment(), InstallView {
    /**
     * Moxy fills this before the view exists, and every other method reaches the presenter through
     * it.
     */
    @InjectPresenter
    lateinit var mainPresenter: MainPresenter

    /**
     * Assigned in onViewCreated; showInfoStat hands it to FirmwareViewModel when a stat is sent.
     */
    private lateinit var kronosClock: KronosClock
    /**
     * Null until showFoundBands runs; it then holds the scan results in the TreeMap's key order,
     * and updateState checks it after its wait.
     */
    var devices: List<ScanResult>? = null
    /**
     * Rebuilt on every connectDevice call, so each call replaces the observable from the previous
     * call.
     */
    internal lateinit var connectionObservable: Observable<RxBleConnection>

    /**
     * Set back to 0 by resetInstall and showError; nothing in this class moves it forward.
     */
    var installStep = 0
    var watchModel:String?=null
    /**
     * Kept in step with mainPresenter.installing, which resetInstall and showError clear together
     * with this flag.
     */
    var isInstalling = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.install_scroll, container, false)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tags crash reports with the model and compatibility strings of this device.
        FirebaseCrashlytics.getInstance().setCustomKey("model_watch", "${device(requireActivity())} ${ compatable(requireActivity())}")
        kronosClock = AndroidClockFactory.createKronosClock(requireContext())

        // connectDevice reads bleClientHolder, so the client must be set before any connection
        // attempt.
        mainPresenter.bleClientHolder = GBApplication.rxBleClient


        // Kept hidden until a scan is needed; the unpaired branch below shows it.
        requireView().findViewById<ProgressBar>(R.id.progressBar11)?.visibility =
            View.INVISIBLE
        //Set Image Device
        requireView().findViewById<ImageView>(R.id.img_install).setImageResource(
            placeHolder(requireActivity())
        )
        // For example, the result is the installer_on string, one space, and then the device
        // title.
        requireView().findViewById<TextView>(R.id.tvTitleInstall).text =
            buildString {
                append(getString(R.string.installer_on))
                append(" ")
                append(requireActivity().nameDeviceTitle())
            }
        Log.i("ww3onCrpose", "onCrpose1: ")
        // Without fine location permission the permissions sheet is shown, but setup below still
        // runs in the same pass.
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            !=
            PackageManager.PERMISSION_GRANTED
        ) {

            showBottom(childFragmentManager, "perm", PermissionsGEO_BS())

        }

        dpiScreen(requireActivity())
        requireView().findViewById<TextView>(R.id.bt_info_inst).setOnClickListener { showFavoriteFragment(this) }
        // Replaces the process-wide RxJava hook, so errors with no subscriber to take them are
        // printed rather than thrown by the default handler.
        RxJavaPlugins.setErrorHandler { it.printStackTrace() }

        //Set repack
        val repackGroup = requireView().findViewById<RadioGroup>(R.id.radioGroup7)
        // Only a stored "0" selects radioButton15; "1", an unset pref or any other value selects
        // radioButton16.
        repackGroup.check(if (getPref(requireContext(), "rep_id_pack") == "0") R.id.radioButton15 else R.id.radioButton16)
        // Writes "0" for radioButton15 and "1" for any other checked id, so the pref only ever
        // holds those two values from here.
        repackGroup.setOnCheckedChangeListener { _, id -> setPref(requireContext(), "rep_id_pack", if (id == R.id.radioButton15) "0" else "1") }
        // A paired device is shown by its stored name and connected at once; otherwise the
        // progress bar and search button appear.
        if (requireContext().isPaired) {
            requireView().findViewById<View>(R.id.incl_dev).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView139).text =
                getPref(requireContext(), "dev_ble_name")
            requireView().findViewById<TextView>(R.id.txtInfoWatch).text =
                getString(R.string.watch_connecting)
            requireView().findViewById<TextView>(R.id.tv_info_progress).text =
                getString(R.string.connected)
            requireView().findViewById<Button>(R.id.bt_set_on_search).text =
                getString(R.string.inst_watch)
            connectDevice()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.bt_set_on_search).visibility =
                View.VISIBLE
        }
        // These checks run in order and each match overwrites the previous one, so the last true
        // check wins. If isBip and isCor both match, the value is "cor". If none match, the field
        // keeps its current value, which is null on a fresh fragment.
        if (requireContext().isMiBAND4()) {
            watchModel = "band 4"
        }
        if (requireContext().isMiBAND5()) {
            watchModel = "band 5"
        }
        if (isGTR(requireContext())) {
            watchModel = "gtr"
        }
        if (isGTS(requireContext())) {
            watchModel = "gts"
        }
        if (requireContext().isVergeLight()) {
            watchModel = "verge"
        }
        if (isTRex(requireContext())) {
            watchModel = "rex"
        }
        if (isBip(requireContext())) {
            watchModel = "bip"
        }
        if (requireContext().isCor()) {
            watchModel = "cor"
        }
        // The presenter gets the model only after every check has run.
        mainPresenter.watchModel = watchModel
        // Removes any open-app card left in the child manager from an earlier view.
        hideOpenAppFragment()

        requireView().findViewById<TextView>(R.id.textView138).setOnClickListener { showFavoriteFragment(this) }
        requireView().findViewById<Button>(R.id.bt_set_on_search).setOnClickListener {
            // While paired, the button reconnects; otherwise it starts a scan filtered by the name
            // from searchNameDevice.
            if (requireContext().isPaired) connectDevice() else mainPresenter.startScan(searchNameDevice(requireContext()))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * A false value does nothing. A true value empties the presenter's device list so stale
     * results cannot count, then decides on Main after 18 seconds.
     */
    override fun updateState(isSearch: Boolean) {
        if (isSearch) {
            mainPresenter.clearDevices()
            lifecycleScope.launch(Dispatchers.IO) {
                // give the scan time to collect devices before checking the result
                delay(18000L)
                withContext(Dispatchers.Main) {
                    view?.findViewById<ProgressBar>(R.id.progressBar11)?.visibility =
                        View.INVISIBLE
                    // devices is only filled by showFoundBands, so null or empty here means no
                    // band was reported during the wait.
                    if (devices.isNullOrEmpty()) {
                        showOpenAppFragment(this@IBinFragment)
                        view?.findViewById<TextView>(R.id.tv_info_progress)?.text =
                            getString(R.string.reboot_ble)
                    } else {
                        view?.findViewById<TextView>(R.id.tv_info_progress)?.text = ""
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no paired device is stored, which also holds when showDevice calls it.
     */
    internal fun connectDevice() {
        Log.i("ba7sery", ": ")
        if (requireContext().isPaired) {
            // The address comes from stored state, not from a scan result.
            val address = requireContext().adress()
            // The !! throws if bleClientHolder is null or getBleDevice(address) returns null.
            mainPresenter.bleDevice = mainPresenter.bleClientHolder?.getBleDevice(address)!!
            // The !! throws if bleDevice is null; Observable.never() is passed as the argument, so
            // no value from it ever arrives.
            connectionObservable =
                mainPresenter.bleDevice?.let { it.prepareConnectionObservable(Observable.never<Unit>()) }!!
            Log.i("ba7sery", ": obs")
            // The same observable gets two subscriptions. One takes the connection. The
            // other maps the connection to the serial read.
            connectionObservable
                .subscribe(
                    ConnectionConsumer(mainPresenter),
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
            Log.i("readSerial", ": obs")
            // SerialMapper turns each connection into a Single whose value goes to SerialConsumer.
            // Errors from either subscription go through ON_ERROR_MISSING to RxJavaPlugins and so
            // reach the printing handler set in onViewCreated.
            connectionObservable.flatMapSingle(SerialMapper(mainPresenter))
                .subscribe(
                    SerialConsumer(mainPresenter),
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )

        }
    }

    /**
     * Clears the scan list and both install flags; only onDestroy calls it.
     */
    private fun resetInstall() {
        mainPresenter.clearDevices()
        installStep = 0
        isInstalling = false
        mainPresenter.installing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        resetInstall()
        super.onDestroy()
    }

    /**
     * The name comes from the device argument, not from the stored "dev_ble_name" pref used in
     * onViewCreated.
     */
    override fun showDevice(dev: RxBleDevice) {
        lifecycleScope.launch(Dispatchers.Main) {
            // Sets the client again before connecting, because connectDevice reads it.
            mainPresenter.bleClientHolder = GBApplication.rxBleClient
            connectDevice()
            requireView().findViewById<View>(R.id.incl_dev).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView139).text = dev.name
            requireView().findViewById<TextView>(R.id.txtInfoWatch).text =
                getString(R.string.watch_connecting)
            view?.findViewById<TextView>(R.id.tv_info_progress)?.text =
                getString(R.string.connected)
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility =
                View.INVISIBLE
            view?.findViewById<Button>(R.id.bt_set_on_search)?.text =
                getString(R.string.inst_watch)
        }
    }


    /**
     * Looks up the card by its "openApp" tag; nothing happens if it is not attached.
     */
    fun hideOpenAppFragment() {
        val openAppFragment =
            childFragmentManager.findFragmentByTag("openApp") as OpenAppFragment?
        openAppFragment?.let { hideFrag(childFragmentManager, it) }
    }

    /**
     * Safe to call after the view is gone because view is null-checked.
     */
    fun setProgressText(stat: String) {
        view?.findViewById<TextView>(R.id.tv_info_progress)?.text = stat
    }

    /**
     * The failure is recorded in Crashlytics and also sent as a failed InstalBin stat through the
     * presenter's viewState, which leads back to showInfoStat.
     */
    override fun showError(ex: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(ex)
        mainPresenter.viewState.showInfoStat(
            requireContext().infoStat(
                false,
                ex.localizedMessage ?: "",
                StatType.InstalBin
            )
        )

        // Flags are cleared at once on the calling thread; the view changes below wait for Main.
        installStep = 0
        isInstalling = false
        mainPresenter.installing = false
        lifecycleScope.launch(Dispatchers.Main) {
            requireView().findViewById<Button>(R.id.bt_set_on_search).visibility =
                View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility =
                View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar9).visibility =
                View.INVISIBLE
            mainPresenter.installing = false
            showOpenAppFragment(this@IBinFragment)
            view?.findViewById<TextView>(R.id.tv_info_progress)?.text = ""
            view?.findViewById<Button>(R.id.bt_set_on_search)?.text =
                getString(R.string.retry_again)
            // The toast text includes the exception's toString, not just its message.
            requireActivity().show(
                "Something wrong: $ex"
            )

        }

    }


    /**
     * Copies the map's values in key order into devices, which updateState reads later.
     */
    override fun showFoundBands(ls: TreeMap<String, ScanResult>) {

        lifecycleScope.launch(Dispatchers.Main) {
            devices = ArrayList(ls.values)
            view?.findViewById<Button>(R.id.bt_set_on_search)?.visibility = View.VISIBLE
            val deviceSheet =
                childFragmentManager.findFragmentByTag("dev_list") as BottomSheetDevices?
            if (deviceSheet == null || !deviceSheet.isVisible ){
                requireView().findViewById<TextView>(R.id.tv_info_progress).text = ""
                BottomSheetDevices()
                    .show(childFragmentManager, "dev_list")
                // Clears the presenter's list after opening the sheet, so later results start from
                // an empty list.
                mainPresenter.clearDevices()
            }
        }

    }


    /**
     * Each helper takes the fragment as an argument and works through that fragment's child
     * manager and lifecycleScope.
     */
    private companion object {
        /**
         * Shows the open-app card in frameInstalled under the tag "openApp", on Main, tied to the
         * given fragment's lifecycle.
         */
        fun showOpenAppFragment(fragment: IBinFragment) =
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                // This is the same "openApp" tag that hideOpenAppFragment looks up.
                fragment.childFragmentManager.setupShowIDLay("openApp", OpenAppFragment(), R.id.frameInstalled, true)
            }

        /**
         * The open-app card is hidden first, then the favorite card is placed in the same frame
         * under "fragFav".
         */
        fun showFavoriteFragment(fragment: IBinFragment) {
            fragment.hideOpenAppFragment()
            val favoriteFragment = FavoriteFragment()
            fragment.childFragmentManager.setupShowIDLay(
                "fragFav",
                favoriteFragment,
                R.id.frameInstalled,
                true
            )

        }
    }

    /**
     * lifecycleScope launches on Main by default, and the text is set for both true and false
     * values of isShow.
     */
    override fun setLoading(isShow: Boolean) {
        lifecycleScope.launch {
            setProgressText("Start downloading file ")
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility =
                if (isShow) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun showWatchData(watchData: WatchData) {
        lifecycleScope.launch(Dispatchers.Main) {
            // Battery fills the status line; Serial only persists the value and leaves the views
            // unchanged.
            when (watchData) {
                is WatchData.Battery -> {
                    if (watchData.data.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.txtInfoWatch).text =
                            buildString {
                                // The element at index 1 of the payload is appended as a number,
                                // followed by "% " and the stored "dev_ble" pref.
                                append(watchData.data[1])
                                append("% ")
                                append(getPref(requireContext(), "dev_ble"))
                            }

                    }
                }
                is WatchData.Serial -> {
                    // The bytes are decoded as UTF-8 and stored as "serial", the pref that
                    // showInfoStat reads.
                    val serial = String(watchData.data, Charsets.UTF_8)
                    setPref(requireContext(), "serial", serial)
                }

            }
        }
    }

    override fun showInfoStat(infoStat: InfoStat) {
        // The stat is stamped with the kronosClock time and the watch's serial before it is stored.
        lifecycleScope.launch(Dispatchers.IO) {
            // The ViewModel is scoped to the activity, so it outlives this fragment. The serial is
            // read when the coroutine runs, so a stat sent before any Serial data arrives carries
            // whatever value is already stored.
            ViewModelProvider(requireActivity()).get(FirmwareViewModel::class.java)
                .sendStatData(kronosClock, infoStat, getPref(requireContext(), "serial"))

        }

    }
}
