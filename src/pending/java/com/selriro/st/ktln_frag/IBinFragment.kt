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
import c.l.a.d
import c.m.a.f0_2
import c.m.a.l0
import c.m.a.m0
import c.m.a.s0.e
import com.selriro.st.R
import com.selriro.st.adapter.DeviceAdapter
import com.selriro.st.frag_bs.BottomSheetDevices
import com.selriro.st.frag_bs.PermissionsGEO_BS
import com.selriro.st.install.PrepareUiTask
import com.selriro.st.install.RepackCheckListener
import com.selriro.st.install.RxErrorHandler
import com.selriro.st.ktln.FireKtln
import com.selriro.st.ktln.adress
import com.selriro.st.ktln.compatable
import com.selriro.st.ktln.device
import com.selriro.st.ktln.dpiScreen
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.hideFrag
import com.selriro.st.ktln.infoStat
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
import com.selriro.st.presenter.ConnectionFilters
import com.selriro.st.presenter.InstallType
import com.selriro.st.presenter.InstallView
import com.selriro.st.presenter.MainPresenter
import com.selriro.st.presenter.SerialConsumer
import com.selriro.st.presenter.SerialMapper
import com.selriro.st.presenter.WatchData
import com.selriro.st.transport.TransportService
import com.arellomobile.mvp.MvpAppCompatFragment
import com.arellomobile.mvp.presenter.InjectPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.InstallClickListener
import java.util.ArrayList
import java.util.TreeMap

class IBinFragment : MvpAppCompatFragment(), InstallView {
    @InjectPresenter
    lateinit var mainPresenter: MainPresenter

    private lateinit var kronosClock: d
    var devices: List<e>? = null
    internal lateinit var connectionObservable: c0.b.i<l0>

    var installStep = 0
    var watchModel:String?=null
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
        c.f.d.n.d.a().c("model_watch", "${device(requireActivity())} ${ compatable(requireActivity())}")
        kronosClock = c.l.a.a.a(requireContext())

        mainPresenter.connector.init(requireContext())
        mainPresenter.bleClientHolder = f0_2.a(requireContext())
        TransportService
        DeviceAdapter(context, devices)


        requireView().findViewById<ProgressBar>(R.id.progressBar11)?.visibility =
            View.INVISIBLE
        //Set Image Device
        requireView().findViewById<ImageView>(R.id.img_install).setImageResource(
            placeHolder(requireActivity())
        )
        requireView().findViewById<TextView>(R.id.tvTitleInstall).text =
            buildString {
                append(getString(R.string.installer_on))
                append(" ")
                append(nameDeviceTitle(requireActivity()))
            }
        Log.i("ww3onCrpose", "onCrpose1: ")
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            !=
            PackageManager.PERMISSION_GRANTED
        ) {

            // Location permission is requested because BLE scanning needs it on many Android
            // versions.
            showBottom(childFragmentManager, "perm", PermissionsGEO_BS())

        }

        if (dpiScreen(requireActivity()) < 400) {
            throw NullPointerException()
        }
        requireView().findViewById<TextView>(R.id.bt_info_inst).setOnClickListener(
            InstallClickListener(
                3,
                this@IBinFragment
            )
        )
        // This is assigned before connectDevice() subscribes to any connection observable below.
        c0.b.z.a.a_4 = RxErrorHandler

        //Set repack
        val rg2 = requireView().findViewById<RadioGroup>(R.id.radioGroup7)
        rg2.check(if (getPref(requireContext(), "rep_id_pack") == "0") R.id.radioButton15 else R.id.radioButton16)
        val rg = requireView().findViewById<RadioGroup>(R.id.radioGroup7)
        rg.setOnCheckedChangeListener(RepackCheckListener(this))
        // A paired watch connects at once and shows the name saved under "dev_ble_name". Otherwise
        // the search button and progress bar are shown so the user can scan.
        if (isPaired(requireContext())) {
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
        // These checks are not exclusive. A later match overwrites an earlier one, so if several
        // are true the last one ("cor") wins. If none match, watchModel keeps its previous value,
        // which is null on first creation.
        if (isMiBAND4(requireContext())) {
            watchModel = "band 4"
        }
        if (isMiBAND5(requireContext())) {
            watchModel = "band 5"
        }
        if (isGTR(requireContext())) {
            watchModel = "gtr"
        }
        if (isGTS(requireContext())) {
            watchModel = "gts"
        }
        if (isVergeLight(requireContext())) {
            watchModel = "verge"
        }
        if (isTRex(requireContext())) {
            watchModel = "rex"
        }
        if (isBip(requireContext())) {
            watchModel = "bip"
        }
        if (isCor(requireContext())) {
            watchModel = "cor"
        }
        // The presenter gets whatever model string was settled on above, possibly null.
        mainPresenter.watchModel = watchModel
        hideOpenAppFragment()

        requireView().findViewById<TextView>(R.id.textView138).setOnClickListener(
            InstallClickListener(
                4,
                this@IBinFragment
            )
        )
        throw NullPointerException()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun SearchDevice(isSearch: Boolean) {
        if (isSearch) {
            mainPresenter.clearDevices()
            lifecycleScope.launch(Dispatchers.IO) {
                // give the scan time to collect devices before checking the result
                delay(18000L)
                withContext(Dispatchers.Main) {
                    view?.findViewById<ProgressBar>(R.id.progressBar11)?.visibility =
                        View.INVISIBLE
                    // Both a null list and an empty one count as "nothing found" and show the
                    // reboot_ble hint.
                    if (devices.isNullOrEmpty()) {
                        launchOnMain(this@IBinFragment)
                        view?.findViewById<TextView>(R.id.tv_info_progress)?.text =
                            getString(R.string.reboot_ble)
                    } else {
                        view?.findViewById<TextView>(R.id.tv_info_progress)?.text = ""
                    }
                }
            }
        }
    }

    internal fun connectDevice() {
        Log.i("ba7sery", ": ")
        if (isPaired(requireContext())) {
            val address = adress(requireContext())
            // The !! throws if bleClientHolder is null or b(address) returns null.
            mainPresenter.bleDevice = mainPresenter.bleClientHolder?.b(address)!!
            connectionObservable =
                mainPresenter.bleDevice?.let { prepareConnectionObservable(it, null) }!!
            mainPresenter.bleDevice?.e()
            Log.i("ba7sery", ": obs")
            // The same observable gets two subscriptions. One reacts only to CONNECTED states. The
            // other maps the connection to the serial read.
            connectionObservable.s(ConnectionFilters.CONNECTED)
                .A(
                    ConnectionConsumer(mainPresenter),
                    c0.b.w.b.a.e,
                    c0.b.w.b.a.c,
                    c0.b.w.b.a.d
                )
            Log.i("readSerial", ": obs")
            connectionObservable.s(SerialMapper(mainPresenter))
                .A(
                    SerialConsumer(mainPresenter),
                    c0.b.w.b.a.e,
                    c0.b.w.b.a.c,
                    c0.b.w.b.a.d
                )

        }
    }

    private fun resetInstall() {
        mainPresenter.clearDevices()
        // The fragment flags and the presenter flag are cleared together so both report no install
        // in progress.
        installStep = 0
        isInstalling = false
        mainPresenter.installing = false
        throw NullPointerException()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        resetInstall()
        throw NullPointerException()
    }

    override fun Connected(dev: m0) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The connector and client holder are rebuilt before connectDevice(), which reads
            // bleClientHolder.
            mainPresenter.connector.init(requireContext())

            mainPresenter.bleClientHolder = f0_2.a(requireActivity())
            connectDevice()
            requireView().findViewById<View>(R.id.incl_dev).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView139).text = dev.c()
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
     * Does nothing when no child fragment is tagged "openApp".
     */
    fun hideOpenAppFragment() {
        val openAppFragment =
            childFragmentManager.findFragmentByTag("openApp") as OpenAppFragment?
        openAppFragment?.let { hideFrag(childFragmentManager, it) }
    }

    fun setProgressText(stat: String) {
        view?.findViewById<TextView>(R.id.tv_info_progress)?.text = stat
    }

    /**
     * The exception is recorded and sent as a failed InstalBin stat. If it has no localized
     * message, an empty string is sent instead.
     */
    override fun showError(ex: Throwable) {
        c.f.d.n.d.a().b(ex)
        mainPresenter.viewState.sendStat(
            infoStat(
                requireContext(),
                false,
                ex.localizedMessage ?: "",
                InstallType.InstalBin
            )
        )

        // The fragment flags and the presenter flag are reset together so both sides agree no
        // install is running.
        installStep = 0
        isInstalling = false
        mainPresenter.installing = false
        // UI changes are posted to a Main coroutine in the fragment's lifecycle scope.
        lifecycleScope.launch(Dispatchers.Main) {
            requireView().findViewById<Button>(R.id.bt_set_on_search).visibility =
                View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility =
                View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar9).visibility =
                View.INVISIBLE
            mainPresenter.installing = false
            launchOnMain(this@IBinFragment)
            view?.findViewById<TextView>(R.id.tv_info_progress)?.text = ""
            view?.findViewById<Button>(R.id.bt_set_on_search)?.text =
                getString(R.string.retry_again)
            show(
                requireActivity(),
                "Something wrong: $ex"
            )

        }

    }


    override fun FindDevice(ls: TreeMap<String, e>) {

        lifecycleScope.launch(Dispatchers.Main) {
            // The values are copied in the TreeMap's key order. The copy stays in devices after
            // the presenter's list is cleared below.
            devices = ArrayList(ls.values)
            view?.findViewById<Button>(R.id.bt_set_on_search)?.visibility = View.VISIBLE
            val fr =
                childFragmentManager.findFragmentByTag("dev_list") as BottomSheetDevices?
            if (fr == null || !fr.U() ){
                requireView().findViewById<TextView>(R.id.tv_info_progress).text = ""
                BottomSheetDevices(devices as ArrayList<e>, mainPresenter, null)
                    .show(childFragmentManager, "dev_list")
                // Clearing after showing means the next scan result starts from an empty list.
                mainPresenter.clearDevices()
            }
        }

    }


    private companion object {
        /**
         * This runs PrepareUiTask on Main, tied to the given fragment's lifecycle.
         */
        fun launchOnMain(fragment: IBinFragment) =
            fragment.lifecycleScope.launch(Dispatchers.Main, block = PrepareUiTask(fragment))

        /**
         * The open-app child is hidden first, then favorites are shown in frameInstalled under the
         * tag "fragFav".
         */
        fun showFavoriteFragment(fragment: IBinFragment) {
            fragment.hideOpenAppFragment()
            val favoriteFragment = FavoriteFragment(
                mainPresenter = fragment.mainPresenter
            )
            fragment.childFragmentManager.setupShowIDLay(
                "fragFav",
                favoriteFragment,
                R.id.frameInstalled,
                true
            )

        }
    }

    override fun Loading(isShow: Boolean) {
        // With no dispatcher given, lifecycleScope runs on the main thread. The "Start downloading
        // file" text is set even when isShow is false.
        lifecycleScope.launch {
            setProgressText("Start downloading file ")
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility =
                if (isShow) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun dataWatch(watchData: WatchData) {
        lifecycleScope.launch(Dispatchers.Main) {
            when (watchData) {
                is WatchData.Battery -> {
                    if (watchData.data.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.txtInfoWatch).text =
                            buildString {
                                // The battery percentage is read from index 1 of the data.
                                append(watchData.data[1])
                                append("% ")
                                append(getPref(requireContext(), "dev_ble"))
                            }

                    }
                }
                is WatchData.Serial -> {
                    // The serial bytes are decoded as UTF-8 and stored under "serial".
                    val sertmp = String(watchData.data, Charsets.UTF_8)
                    setPref(requireContext(), "serial", sertmp)
                }

            }
        }
    }

    override fun sendStat(infoStat: InfoStat) {
        // The stat is stamped with the presenter's current step and the kronosClock time before it
        // is stored.
        lifecycleScope.launch(Dispatchers.IO) {
            infoStat.setStep(mainPresenter.step)
            infoStat.time = kronosClock.a()
            // A null or empty message is normalized to "".
            if (infoStat.message == null || infoStat?.message?.isEmpty() == true)
                infoStat.setMessage("")
            FireKtln.setInfoStat(kronosClock, infoStat)

        }

    }
}
