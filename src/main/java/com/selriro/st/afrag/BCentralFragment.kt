/*
 * Drives a screen that sends the selected watch face to a paired Bluetooth watch. onCreate builds
 * a BCentralManager, hands it to the activity-scoped CardViewModel and subscribes observer objects
 * to the view model's state streams. onViewCreated then fills the layout from preferences and
 * device checks, wires the buttons, and connects at once if a device is paired and connect
 * permission is granted. The main button's label and action follow pairing and connection state:
 * it either connects or runs installFlow. The companion object lets callers that hold the fragment
 * report progress, start installing or open the sync and saved screens.
 */
package com.selriro.st.afrag

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.selriro.st.R
import com.selriro.st.ktln.GBApplication
import com.selriro.st.ktln.adress
import com.selriro.st.ktln.bleInstal
import com.selriro.st.ktln.click
import com.selriro.st.ktln.device
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.isAdsOff
import com.selriro.st.ktln.isBip
import com.selriro.st.ktln.isBipS
import com.selriro.st.ktln.isBipU
import com.selriro.st.ktln.isHaylou
import com.selriro.st.ktln.isPaired
import com.selriro.st.ktln.isTwoNeedApp
import com.selriro.st.ktln.isVergeLight
import com.selriro.st.ktln.nameDeviceTitle
import com.selriro.st.ktln.permBleconnect
import com.selriro.st.ktln.permBluetoothConnect
import com.selriro.st.ktln.placeHolder
import com.selriro.st.ktln.registerAfterMacTextChangedCallback
import com.selriro.st.ktln.setPref
import com.selriro.st.ktln.youtubeLink
import com.selriro.st.ktln.show
import com.selriro.st.utilities.BCentralManager
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton

import com.selriro.st.viewmodel.CardViewModel
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.viewmodel.ScreenEvent
import com.selriro.st.callbacks.CheckedChangeListener
import com.selriro.st.callbacks.ConnectCallback
import com.selriro.st.callbacks.ConnectionObserver
import com.selriro.st.callbacks.DeviceObserver
import com.selriro.st.callbacks.ItemObserver
import com.selriro.st.callbacks.MacObserver
import com.selriro.st.callbacks.detachCleanup
import com.selriro.st.callbacks.installFlow
import com.selriro.st.databinding.BCentralBinding
import androidx.core.os.bundleOf

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.selriro.st.callbacks.EventObserver
import com.selriro.st.callbacks.StateObserver

class BCentralFragment : Fragment() {

    /**
     * Set in onCreateView and read by almost every method here, onDetach included; since it is
     * lateinit, any read before onCreateView has run throws.
     */
    lateinit var _binding: BCentralBinding
    /**
     * Request code sent with the enable-Bluetooth intent, which is only used below Android 12 (API
     * 31).
     */
    val REQUEST_ENABLE_BLUETOOTH: Int = 111
    var defaultMtu = 20

    /**
     * Both view models are scoped to the activity, so they outlive this fragment and are shared
     * with any other fragment of the same activity that asks for them.
     */
    private val viewModel: CardViewModel by activityViewModels { SavedStateViewModelFactory(
            requireActivity().application, requireActivity(), null) }
    private val mainViewModel: MainViewModel by activityViewModels { SavedStateViewModelFactory(
            requireActivity().application, requireActivity(), null) }


    /**
     * Created in onCreate and also stored in viewModel.manager; every isConnected check and
     * connectTo call in this fragment goes through this instance.
     */
    lateinit var manager: BCentralManager
    /**
     * Bound to the main looper and passed to the manager when it is constructed.
     */
    lateinit var mHandler: Handler



    /**
     * Picks one of three labels: scanning text when nothing is paired, the install text when
     * paired and connected, and the connect text when paired but not connected.
     */
    fun updateConnectionButton() {

        if (requireContext().isPaired) {
            val text = getString(
                if (manager.isConnected()) R.string.inst_watch else R.string.connect
            )
            setButtonText(text)
        } else {
            setButtonText(getString(R.string.discovery_start_scanning))
        }
    }

    /**
     * Posts the change through lifecycleScope on the main dispatcher, so it is safe to call from
     * callbacks on other threads, and it is dropped once the fragment's lifecycle is destroyed.
     */
    private fun setButtonText(text: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val button = _binding.root.findViewById<MaterialButton>(R.id.bt_set_on_search)
            button?.text = text
        }
    }

    /**
     * Unlike the helpers on either side of it, this one touches the view directly, so callers must
     * already be on the main thread. INVISIBLE keeps the button's layout space.
     */
    private fun setSearchButtonVisible(visible: Boolean) {
        val button = _binding.root.findViewById<MaterialButton>(R.id.bt_set_on_search)
        button?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setProgressBarVisible(visible: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            val bar = _binding.root.findViewById<ProgressBar>(R.id.progressBar11)
            bar?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Reads the stored name, address and serial, and treats the stored value "0" as unset for each
     * one: the name and address then show dashes and the serial shows "...". The name is drawn in
     * one color while the manager reports a connection and in another otherwise.
     */
    fun updateWatchInfo() {
        lifecycleScope.launch(Dispatchers.Main) {
            val view = _binding.include.root.findViewById<TextView>(R.id.textView139)

            val color = if (manager.isConnected()) {
                "#FEBA00"
            } else {
                "#B9C1C9"
            }
            view.text = when {
                getPref(requireContext(), "dev_ble_name") != "0" -> getPref(requireContext(), "dev_ble_name")
                else -> "--:--:--:--"
            }
            view.setTextColor(Color.parseColor(color))
            val addr = when {
                requireContext().adress() != "0" -> requireContext().adress()
                else -> "--:--:--:--"
            }
            val serl = when {
                getPref(requireContext(), "serial") == "0" -> "..."
                else -> getPref(requireContext(), "serial")
            }
            Log.i("setInfoWatch", "addr: $addr serl $serl")

            _binding.include.root.findViewById<TextView>(R.id.txtInfoWatch).text = "$addr $serl"
        }
    }

    /**
     * Lets the user type the watch address by hand. The field is prefilled with the stored
     * address, or left empty when the stored value is "0".
     */
    private fun showMacInputDialog() {

        val builder = AlertDialog.Builder(requireActivity())

        builder.setTitle(getString(R.string.enter_mac))

        val inputMac = EditText(requireContext())
        inputMac.registerAfterMacTextChangedCallback()
        val adress = when {
            requireContext().adress() == "0" -> ""
            else -> requireContext().adress()
        }
                inputMac.setText(adress)
        inputMac.setTextColor(requireContext().resources.getColor(R.color.white))
        inputMac.setHintTextColor(requireContext().resources.getColor(R.color.light_grey))
        inputMac.inputType = InputType.TYPE_CLASS_TEXT

// Wrap the input in a FrameLayout so it can have a start margin inside the dialog
        val frameLayout = FrameLayout(requireActivity())
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = resources.getDimensionPixelSize(R.dimen._12sdp)
        inputMac.layoutParams = params
        frameLayout.addView(inputMac)

        builder.setView(frameLayout)

        val positiveText = getString(R.string.save)
        builder.setPositiveButton(positiveText,
            DialogInterface.OnClickListener { _, _ ->
                val mac = inputMac.text.toString()

                // checkBluetoothAddress only accepts six colon-separated pairs of uppercase hex
                // digits. "AA:BB:CC:DD:EE:FF" is saved, but "aa:bb:cc:dd:ee:ff" or a value without
                // colons gets the error message.
                if (BluetoothAdapter.checkBluetoothAddress(mac)) {

                    setPref(requireContext(), "dev_ble", mac)
                    // Setting macSaved notifies the MacObserver registered in onCreate, which is
                    // how the rest of the screen learns of the new address.
                    viewModel.macSaved.setValue(true)

                } else {
                    // The positive button dismisses the dialog in both branches, so after bad
                    // input the user has to open it again.
                    requireActivity().show(getString(R.string.not_correct_data))
                }

                Log.i("showdialog", "m_Text: $mac")
            })
        val negativeText = getString(R.string.cancel)

        builder.setNegativeButton(negativeText,
            DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
        builder.create().show()



    }

    /**
     * Runs installFlow on the main dispatcher inside the lifecycle scope. It is used by the main
     * button, by textView138 and, through the companion, by outside callers.
     */
    private fun startInstallFlow(enableSend: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            installFlow(enableSend)
        }
    }


    /**
     * Dispatching on Dispatchers.Main queues the update even when the caller is already on the
     * main thread, so the text changes slightly after this returns.
     */
    fun setInfoProgressText(mes: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val view = _binding.root.findViewById<TextView>(R.id.tv_info_progress)
            view?.text = mes
        }
    }

    /**
     * Registered as a property initializer because the launcher has to exist before the fragment
     * is created. The results are only logged, so a refusal changes nothing on this screen.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            it.entries.forEach { entry -> Log.d("test006", "${entry.key} = ${entry.value}") }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHandler = Handler(Looper.getMainLooper())
        // The manager is rebuilt each time the fragment is created and written into the
        // activity-scoped view model, so that reference always points at the newest fragment's
        // manager.
        manager = BCentralManager(requireContext(), viewModel.bleClient, mHandler, viewModel)
        viewModel.manager = manager
        viewModel.kronosClock = GBApplication.kronosClock



        viewModel.onEvent(ScreenEvent)
        // The observers are tied to the fragment's own lifecycle, not the view's, and each one
        // receives this fragment so it can call back into the methods and companion functions
        // here. The 0 or 1 argument tells two observers of the same class apart.
        viewModel.installState.observe(this, StateObserver(0, this))
        viewModel.deviceInfo.observe(this, DeviceObserver(this))
        viewModel.transferState.observe(this, StateObserver(1, this))
        viewModel.connectionState.observe(this, ConnectionObserver(this))
        viewModel.macSaved.observe(this, MacObserver(this))
        viewModel.itemState.observe(this, ItemObserver(this))
        viewModel.messageEvent.observe(this, EventObserver(0, this))
        viewModel.errorEvent.observe(this, EventObserver(1, this))

    }

    /**
     * Maps the percentage onto the widgets. At 0, the counter bar and main button show and the
     * text is cleared. At 50, the button hides, isInstalling becomes true and the text reads
     * installing 50 %. At 100, the bar hides, the button returns and isInstalling goes back to
     * false.
     */
    private fun updateInstallProgress(progress: Int) {
        if (!isAdded) return

        _binding.root.findViewById<ProgressBar>(R.id.progressBarCounter).visibility =
            if (progress < 100) View.VISIBLE else View.INVISIBLE

        _binding.root.findViewById<MaterialButton>(R.id.bt_set_on_search).visibility =
            if (progress in 1..99) View.INVISIBLE else View.VISIBLE

        // This same range is what sets isInstalling, which the back button checks before it lets
        // the user leave.
        val inProgress = progress  in 1..99
        viewModel.isInstalling.setValue(inProgress)

        setInfoProgressText(when {
            inProgress -> "${getString(R.string.installing_face)} $progress %"
            else -> ""
        })
        _binding.root.findViewById<ProgressBar>(R.id.progressBarCounter).progress = progress
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = BCentralBinding.inflate(inflater, container, false)
        return _binding.root
    }

    /**
     * This depends on onCreateView having set _binding and on onCreate having set the manager;
     * both are lateinit and would throw if unset.
     */
    override fun onDetach() {
        Log.i("onDetach", "connected: ${manager.isConnected()}")

            // The counter is reset to 0 before cleanup runs. It runs here and now: by onDetach the
            // lifecycle is destroyed, so lifecycleScope would never start it.
            _binding.root.findViewById<ProgressBar>(R.id.progressBarCounter).progress = 0
            detachCleanup()

        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The face file chosen elsewhere is taken from the shared MainViewModel, if one is set,
        // and loaded into CardViewModel before anything is wired.
        mainViewModel.file.value?.let { viewModel.loadFaceFile(it) }


        // Leaving is blocked while a face is being sent; the user only gets a message.
        _binding.root.findViewById<ImageView>(R.id.backInstBin).click {
            if (viewModel.isInstalling.value == true) {
                requireActivity().show(getString(R.string.ispendinginstall))
                return@click
            }
            findNavController().navigateUp()
        }
        // Asks for the Bluetooth connect permission on entry if it is missing; the main button
        // repeats this check on each tap.
        if (!requireActivity().permBleconnect()) {
            requireActivity().permBluetoothConnect()
        }

        _binding.root.findViewById<View>(R.id.incl_ch_app).visibility =
            if (requireActivity().isTwoNeedApp()) View.VISIBLE else View.GONE
        setProgressBarVisible(false)

        // The same placeholder resource is also given to Glide below, so it stays visible while
        // the thumbnail loads or if it fails.
        val placeHolder = placeHolder(requireActivity())
        requireView().findViewById<ImageView>(R.id.img_install)
            .setImageResource(placeHolder)
        listOf(
            _binding.include.root.findViewById<TextView>(R.id.tvTitleInstall)

        ).forEach {
            val title = getString(R.string.installer_on)+" ${requireActivity().nameDeviceTitle()}"
            it.text = title

        }

        // Only round bodies get the extra circleCrop() step; both branches load the same thumbnail.
        if (mainViewModel.face.value?.bodytype?.isround == true) {
            Glide.with(requireActivity()).load(mainViewModel.selectedItem.value?.thumbNormal)
                .placeholder(placeHolder)
                .circleCrop()
                .into(requireView().findViewById<ImageView>(R.id.img_install));
        } else {
            Glide.with(requireActivity()).load(mainViewModel.selectedItem.value?.thumbNormal)
                .placeholder(placeHolder)
                .into(requireView().findViewById<ImageView>(R.id.img_install));
        }

        // Hidden for a Bip that is neither a Bip U nor a Bip S, and for a Verge Light; shown
        // otherwise. A Bip S, for example, is shown unless it is also a Verge Light. The Haylou
        // check below can still hide it.
        _binding.root.findViewById<View>(R.id.layinstble).visibility =
            if (isBip(requireContext()) && !requireContext().isBipU && !requireContext().isBipS) {
                View.GONE
            } else {
                if (requireContext().isVergeLight()) {
                    View.GONE

                } else View.VISIBLE
            }
        if (isBip(requireContext()) && !requireContext().isBipU && !requireContext().isBipS) {
            _binding.root.findViewById<TextView>(R.id.textView46).visibility = View.GONE
        } else {
            if (requireContext().isVergeLight()) {
                _binding.root.findViewById<TextView>(R.id.textView46).visibility = View.GONE

            } else _binding.root.findViewById<TextView>(R.id.textView46).visibility = View.VISIBLE


        }
        _binding.root.findViewById<TextView>(R.id.textView46).visibility =
            View.VISIBLE
        _binding.root.findViewById<TextView>(R.id.textView46).click {
            showMacInputDialog()
        }
        // Runs after the other visibility rules, so on a Haylou device these four views end up
        // hidden whatever was set before.
        if (requireContext().isHaylou) {
            _binding.root.findViewById<TextView>(R.id.textView46).visibility = View.GONE
            _binding.root.findViewById<View>(R.id.incl_ch_app).visibility = View.GONE
            _binding.root.findViewById<ImageView>(R.id.rowsimg).visibility = View.GONE
            _binding.root.findViewById<View>(R.id.layinstble).visibility = View.GONE

        }

        // Sets the label early. The paired branch below calls it again after the device panel is
        // shown.
        updateConnectionButton()
        _binding.root.findViewById<Button>(R.id.btBugReport).click {
            findNavController().navigate(R.id.sendBugFragment)
        }

        // A stored install mode of 0 selects radioButton155; any other value selects
        // radioButton166.
        requireView().findViewById<RadioGroup>(R.id.radioGroup77).check(
            when {
                requireContext().bleInstal() == 0 -> R.id.radioButton155
                else -> R.id.radioButton166
            })
        requireView().findViewById<View>(R.id.bt_info_inst).click {
            // The tutorial of the chosen watch: its id as the slug and the help video as the link.
            findNavController().navigate(R.id.action_bCentral_to_totorial,
                bundleOf("slug" to device(requireContext()), "link" to requireContext().youtubeLink())
            )
        }
        requireView().findViewById<View>(R.id.ibtSettings).click {
            findNavController().navigate(
                R.id.serverInstallFragment
            )
        }




        // Ads load only when they are not turned off and the shared view model already holds a
        // request; in every other case the ad view is removed from the layout.
        val adRequest: AdRequest? = mainViewModel.adRequest
        if (!isAdsOff(requireContext()) && adRequest != null) {
            Log.i("isAdsOffss", "false")

            _binding.root.findViewById<AdView>(R.id.adViewBin)?.loadAd(adRequest)
        } else {
            _binding.root.findViewById<AdView>(R.id.adViewBin)?.visibility = View.GONE
        }



        // A paired device shows the device panel and its details and hides the main button;
        // connection callbacks can bring it back later.
        if (requireContext().isPaired) {
            Log.i("isPaired23", "SetupStart: ")
            _binding.root.findViewById<View>(R.id.incl_dev).visibility = View.VISIBLE
            updateWatchInfo()
            updateConnectionButton()
            setSearchButtonVisible(false)
        }



        requireView().findViewById<View>(R.id.textView139).click {
            showMacInputDialog()
        }
        requireView().findViewById<View>(R.id.imageView55).click {
            findNavController().navigate(R.id.fitnesNavhost)
        }
        requireView().findViewById<View>(R.id.button50).click {
            findNavController().navigateUp()
        }
        _binding.root.findViewById<TextView>(R.id.textView138).click {
            startInstallFlow(enableSend = true)
        }
        // Tapping this asks for permission if it is missing, installs if the manager is already
        // connected, and otherwise connects to the stored address. The result of a connection
        // comes back through ConnectCallback.
        _binding.root.findViewById<MaterialButton>(R.id.bt_set_on_search)?.click {
            when {
                !requireActivity().permBleconnect() -> requireActivity().permBluetoothConnect()

                else -> {
                    when (manager.isConnected()) {
                        true -> {
                            startInstallFlow(enableSend = true)
                        }

                        else -> {
                            manager.connectTo(
                                requireContext().adress(),
                                viewModel.connectSettings,
                                ConnectCallback(this@BCentralFragment)
                            )
                        }
                    }
                }
            }

        }


        // This repeats the check above with the same mapping (0 to radioButton155, anything else
        // to radioButton166). It runs before the listener is attached below, so the initial
        // selection never reaches CheckedChangeListener.
        _binding.include.root.findViewById<RadioGroup>(R.id.radioGroup77).check(
            when {
                requireContext().bleInstal() != 0 -> R.id.radioButton166
                else -> R.id.radioButton155
            }
        )

        // The install mode also sets the MTU used for transfer: a mode of 0 gives 20 and any other
        // value gives 244.
        viewModel.mtu = when {
            requireContext().bleInstal() == 0 -> 20
            else -> 244
        }
        // The listener is attached only after the selection and the MTU are set, so changes made
        // from here on come from the user.
        _binding.include.root.findViewById<RadioGroup>(R.id.radioGroup77)
            .setOnCheckedChangeListener(
                CheckedChangeListener(this)
            )

        // Auto-connects as the view is created when a device is paired, but only if connect
        // permission was already granted.
        if (requireContext().isPaired == true) {

            if (requireActivity().permBleconnect()) {
                manager.connectTo(
                    requireContext().adress(),
                    viewModel.connectSettings,
                    ConnectCallback(this)
                )
            }
        }

        // From Android 12 (API 31) the scan and connect permissions are requested at runtime, but
        // there is no prompt to turn Bluetooth on. Below that version, the user is asked to enable
        // the adapter if it is off, and nothing happens if the device has no adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionLauncher.launch(
                arrayOf(
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_CONNECT
                ), null
            )

        } else {

            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (mBluetoothAdapter == null) {
                // Device doesn't support Bluetooth
                Log.i("mBluetoothAdapter", "null: ")
            } else {
                if (!mBluetoothAdapter.isEnabled) {
                    val enableBtIntent =
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH)
                }
            }

        }


    }

        /**
         * Static entry points that take the fragment explicitly, so that code outside the class
         * can reach its private methods and its nav controller.
         */
        companion object {
            /**
             * Does nothing if the fragment is not attached, and also if the current destination's
             * label is already "Sync", so repeated calls do not stack duplicate sync screens.
             */
            fun navigateToSyncScreen(fragment: BCentralFragment) {
                if (fragment.isAdded) {
                    val currentFragment = fragment.findNavController()
                        .currentDestination?.label
                    Log.i("appOpen6786", "currentDestination: $currentFragment ")
                    when (currentFragment) {
                        "Sync" -> return
                        else -> {
                            fragment.findNavController()
                                .navigate(
                                    R.id.bs_syncDevice,null, null
                                )
                        }

                    }


                }
            }

            /**
             * Gives outside callers access to the private progress update. It runs synchronously,
             * so it must be called on the main thread; it returns early if the fragment is not
             * added.
             */
            fun updateInstallProgress(fragment: BCentralFragment, progress: Int) {
                fragment.updateInstallProgress(progress)
            }

            /**
             * Works the same way as navigateToSyncScreen, but the duplicate check compares the
             * label with "saved".
             */
            fun openSavedDialog(fragment: BCentralFragment) {
                if (fragment.isAdded) {

                    Log.i("openFavSTART", ": ")
                    val currentFragment = fragment.findNavController()
                        .currentDestination
                    when (currentFragment?.label) {
                        "saved" -> return
                        else -> {
                            fragment.findNavController()
                                .navigate(
                                    R.id.savedDialog,
                                    null, null
                                )
                        }

                    }


                }
            }

            /**
             * Passes enableSend through to the private helper, which queues installFlow on the
             * fragment's lifecycle scope.
             */
            fun startInstallFlow(fragment: BCentralFragment, enableSend: Boolean) {
                fragment.startInstallFlow(enableSend)
            }
        }







}
