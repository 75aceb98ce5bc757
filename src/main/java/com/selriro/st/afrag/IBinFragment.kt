/*
 * Runs a watch face install over BLE from a fragment. onViewCreated loads the chosen file into the
 * activity-shared BleViewModel and sets up the screen, and when the watch is paired and Bluetooth
 * is on, it connects and reads the serial. The install button calls handleNotifications. It
 * enables notifications on the firmware characteristic, writes the first command for the protocol
 * that sendInstall picks from the serial, and passes each reply to handleInstall. handleInstall
 * answers each reply's command byte with the next command or data window and updates progress. It
 * ends by showing FavoriteFragment or by resetting to the sync screen. chunkLength, fwInfoSent and
 * startDataSent carry state from one reply to the next.
 */
package com.selriro.st.afrag

import android.bluetooth.BluetoothAdapter
import android.content.Intent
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.selriro.st.R
import com.selriro.st.databinding.InstallScrollBinding
import com.selriro.st.helper.DeviceHelper
import com.selriro.st.ktln.GBApplication
import com.selriro.st.ktln.Install
import com.selriro.st.ktln.adress
import com.selriro.st.ktln.amazfitx
import com.selriro.st.ktln.bleInstal
import com.selriro.st.ktln.compatable
import com.selriro.st.ktln.device
import com.selriro.st.ktln.getFirmwareStartCommandBAND
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.hideFrag
import com.selriro.st.ktln.infoStat
import com.selriro.st.ktln.isAdsOff
import com.selriro.st.ktln.isBip
import com.selriro.st.ktln.isCor
import com.selriro.st.ktln.isGTR
import com.selriro.st.ktln.isGTR2
import com.selriro.st.ktln.isGTS
import com.selriro.st.ktln.isGTS2
import com.selriro.st.ktln.isGTS_mini
import com.selriro.st.ktln.isMiBAND4
import com.selriro.st.ktln.isMiBAND5
import com.selriro.st.ktln.isMiBAND6
import com.selriro.st.ktln.isPaired
import com.selriro.st.ktln.isTRex
import com.selriro.st.ktln.isTwoNeedApp
import com.selriro.st.ktln.isVer2
import com.selriro.st.ktln.isVergeLight
import com.selriro.st.ktln.mtu
import com.selriro.st.ktln.nameDeviceTitle
import com.selriro.st.ktln.offset
import com.selriro.st.ktln.packetSize
import com.selriro.st.ktln.placeHolder
import com.selriro.st.ktln.prepareConnectionObservable
import com.selriro.st.ktln.setPref
import com.selriro.st.ktln.sendFwInfoBAND
import com.selriro.st.ktln.sendFwInfoX
import com.selriro.st.ktln.sendInstall
import com.selriro.st.ktln.setImage
import com.selriro.st.ktln.setupShowIDLay
import com.selriro.st.ktln.show
import com.selriro.st.ktln.toChunkLength
import com.selriro.st.watcfaces.normezo.toHexString
import com.selriro.st.ktln_frag.FavoriteFragment
import com.selriro.st.ktln_frag.OpenAppFragment
import com.selriro.st.model_bin.InfoStat
import com.selriro.st.stat.StatType
import com.selriro.st.utilities.BLETypeConversions
import com.selriro.st.utilities.CheckSums
import com.selriro.st.utilities.NormezoService
import com.selriro.st.viewmodel.BleViewModel
import com.selriro.st.viewmodel.FirmwareViewModel
import com.selriro.st.amodel.MainViewModel
import com.google.android.gms.ads.AdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.and
import java.io.File
import java.io.IOException
import java.util.UUID
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelStore
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * The view is not built from the layout id passed to the constructor. onCreateView inflates it
 * through InstallScrollBinding and stores the result in the lateinit _binding, which every view
 * helper reads, so those helpers throw if they run before onCreateView.
 */
class IBinFragment : Fragment(R.layout.install_scroll) {
    private class ViewModelFactory(private val fragment: IBinFragment) : () -> SavedStateViewModelFactory {
        override fun invoke(): SavedStateViewModelFactory = SavedStateViewModelFactory(fragment.requireActivity().application, fragment.requireActivity(), null)
    }

    private class ViewModelStoreGetter(private val fragment: Fragment) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }

    private object FirmwareCharacteristicSelector : Function<Any, Any> {
        override fun apply(value: Any): Any =
            (value as RxBleConnection)
            .setupNotification(NormezoService.UUID_CHARACTERISTIC_FIRMWARE)
    }

    private object ObservableCast : Function<Any, Any> {
        override fun apply(value: Any): Any = (value as Observable<*>)
    }

    private suspend fun showMessage() {
        withContext(Dispatchers.Main) {
            setInfoProgress(getString(R.string.switch_inst))
        }
    }

    /**
     * Each command byte is compared with byte 1 of the replies in handleInstall, where a reply is
     * recognised by byte 0 being 16. All of them except cmdUpdateProgress are also written to the
     * firmware characteristic, so the same value serves as both request and reply code.
     */
    private val cmdRequestFwInfo: Byte = -47
    private val cmdRequestParameters: Byte = -48
    private val cmdSendFwInfo: Byte = -46
    private val cmdStartTransfer: Byte = -45
    private val cmdUpdateProgress: Byte = -44
    private val cmdCompleteTransfer: Byte = -43
    private val cmdFinalizeUpdate: Byte = -42
    /**
     * The band4 branch writes this single byte after a 3-byte reply to command 1. Its value is
     * then also matched as the command byte of the next reply.
     */
    private val startCommandBytes = byteArrayOf(-96)
    /**
     * Gives the window size in bytes for sendFirmwareData and fills the chunk field of
     * buildFwInfoX. It stays -1 until a request-parameters reply is parsed with toChunkLength, so
     * both of those must run only later in the exchange.
     */
    private var chunkLength = -1

    private var fileName: String? = null
    /**
     * Makes the subDev data push happen once per install. It is set when command 1 is first
     * answered and cleared by resetView and by the subDev fallback path.
     */
    private var startDataSent = false
    /**
     * Only the install2 branch reads this flag. The first request-fw-info reply sends the firmware
     * info and sets it, and every later one is handled as a progress report.
     */
    private var fwInfoSent = false
    private val defaultBytes = byteArrayOf(1, -1)
    private var deviceList: List<ScanResult> = ArrayList()
    private var defaultMtu = 20
    private var startActions = ArrayList<Int>()
    private val enableBluetoothRequest = 111
    /**
     * onViewCreated fills this from the device checks, with the last matching check winning, and
     * then copies it into bleViewModel.deviceModel. It stays empty when no check matches.
     */
    private var deviceModel = ""
    private lateinit var _binding: InstallScrollBinding
    /**
     * All three view models are scoped to the activity. The firmware bytes, connection and serial
     * held in bleViewModel therefore outlive this fragment's view and are shared with other
     * fragments of the same activity.
     */
    private val firmwareViewModel: FirmwareViewModel by activityViewModels()
    private val bleViewModel: BleViewModel by activityViewModels()
    private val mainViewModel: MainViewModel by activityViewModels()

    private fun getRequestParametersCommand(): ByteArray {
        return byteArrayOf(cmdRequestParameters)
    }

    private fun getRequestFwInfoCommand(): ByteArray {
        return byteArrayOf(cmdRequestFwInfo)
    }

    private fun getFinalizeUpdateCommand(): ByteArray {
        return byteArrayOf(cmdFinalizeUpdate)
    }

    /**
     * Answers the watch's reply to cmdSendFwInfo: the start-transfer command followed by 1. The
     * watch's reply to it in turn makes handleInstall send data from offset 0.
     */
    private fun getSendFwInfoCommand(): ByteArray {
        return byteArrayOf(cmdStartTransfer, 1.toByte())
    }

    /**
     * Rebuilt on every read: the CRC16 of the whole loaded firmware is split by fromUint16 and
     * prefixed with 4, giving three bytes such as [4, b0, b1]. It answers a command-3 reply in the
     * send30 and subDev branches.
     */
    private val checksum16Command: ByteArray
        get() {
            val crc16 = CheckSums.getCRC16(bleViewModel.firmwareBytes)
            val bytes = BLETypeConversions.fromUint16(crc16)
            return byteArrayOf(4, bytes[0], bytes[1])
        }

    /**
     * Builds the 14-byte info packet: cmdSendFwInfo, 0x08, the four fromUint32 bytes of the
     * firmware length, the four of its CRC32, the two fromUint16 bytes of chunkLength, then 0x00
     * and 0xff. firmwareBytes must already be loaded, because the !! throws on null instead of
     * returning null.
     */
    private fun buildFwInfoX(): ByteArray? {
        try {
            val firmwareLength = bleViewModel.firmwareBytes?.size!!
            val lengthBytes = BLETypeConversions.fromUint32(firmwareLength)
            val crc32 = CheckSums.getCRC32(bleViewModel.firmwareBytes)
            val chunksLengthBytes = BLETypeConversions.fromUint16(chunkLength)
            val crcBytes = BLETypeConversions.fromUint32(crc32)
            val array = byteArrayOf(
                cmdSendFwInfo,
                0x08.toByte(),
                lengthBytes[0],
                lengthBytes[1],
                lengthBytes[2],
                lengthBytes[3],
                crcBytes[0],
                crcBytes[1],
                crcBytes[2],
                crcBytes[3],
                chunksLengthBytes[0],
                chunksLengthBytes[1],
                0x00.toByte(),
                0xff.toByte()
            )
            Log.i("sendFwInfoX", ": " + array.toHexString())
            return array
        } catch (e: IOException) {
            return null
        }
    }


    /**
     * Makes two writes in a fixed order. First a 10-byte item goes to the configuration
     * characteristic: 0x39, 0, 0, three 0xff bytes, then firmware bytes 18 to 21. Then a 10-byte
     * info goes to the firmware characteristic: 0x01, 0x08, four length bytes and four CRC32
     * bytes. arrData needs at least 22 bytes, or the indexing throws before anything is written.
     */
    private fun sendFwInfoBand(arrData: ByteArray) {
        try {
            Log.i("sendFwInfoBAND", ": ")
            val lengthBytes = BLETypeConversions.fromUint32(arrData.size)
            val configArray = ByteArray(10)
            configArray[0] = 0x01.toByte()
            configArray[1] = 0x08.toByte()
            configArray[2] = lengthBytes[0]
            configArray[3] = lengthBytes[1]
            configArray[4] = lengthBytes[2]
            configArray[5] = lengthBytes[3]
            val crcBytes = BLETypeConversions.fromUint32(CheckSums.getCRC32(arrData))
            configArray[6] = crcBytes[0]
            configArray[7] = crcBytes[1]
            configArray[8] = crcBytes[2]
            configArray[9] = crcBytes[3]
            val itemB6 = byteArrayOf(
                0x39.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0xff.toByte(),
                0xff.toByte(),
                0xff.toByte(),
                arrData[18],
                arrData[19],
                arrData[20],
                arrData[21]
            )
            bleViewModel.write(
                NormezoService.UUID_CHARACTERISTIC_3_CONFIGURATION,
                itemB6
            )
            Log.i("sendFwInfoBAND2", ": " + itemB6.toHexString())
            Log.i("sendFwInfoBAND2", ":configArray " + configArray.toHexString())
            bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, configArray)
        } catch (ignored: IOException) {
        }
    }

    /**
     * Runs on the IO dispatcher and sends the stat together with GBApplication's kronosClock and
     * the current serial. When no serial is known yet, nothing is sent.
     */
    private fun sendStat(infoStat: InfoStat) {
        lifecycleScope.launch(Dispatchers.IO) {
            val kronosClock = GBApplication.kronosClock
            bleViewModel.serial.value?.let {
                firmwareViewModel.sendStatData(
                    kronosClock,
                    infoStat,
                    serial = it
                )
            }
        }
    }

    private fun setProgressBar9Value(progress: Int) {
        _binding.root.findViewById<ProgressBar>(R.id.progressBar9).progress = progress
    }

    /**
     * Reads the whole file into bleViewModel.firmwareBytes through whatever firmwareFile loadFile
     * leaves set, then shows the file name in the info text on the main thread. A missing file
     * only shows a message, and firmwareBytes keeps its previous value.
     */
    private fun loadFirmwareFile(file: File) {
        if (file.exists()) {
            Log.i("relosddFile", "reloadFile: " + file.path)
            fileName = file.name
            bleViewModel.loadFile(file)
            bleViewModel.firmwareFile?.let { bleViewModel.firmwareBytes = it.readBytes() }
            Log.i("SetupStart", "" + bleViewModel.firmwareBytes?.size + ": " + fileName)
            lifecycleScope.launch(Dispatchers.Main) {
                setInfoProgress(file.name)
            }
        } else {
            requireActivity().show("Not found file")
        }
    }

    private fun sendFirmwareChunks(): Boolean {
        val firmwareBytes = bleViewModel.firmwareBytes
        val totalLength = firmwareBytes!!.size
        val chunkSize = requireContext().packetSize()
        val chunkCount = totalLength / chunkSize
        val lastChunkSize = totalLength - chunkCount * chunkSize
        var chunkProgress = 0
        try {
            if (chunkCount > 0) {
                var ind = 1
                var i = 0
                while (i < chunkCount) {
                    val fwChunk: ByteArray =
                        firmwareBytes.copyOfRange(i * chunkSize, i * chunkSize + chunkSize)
                    Log.i(
                        "sendFireDChunk",
                        ": $i chunkProgress $chunkProgress fwChunk ${fwChunk.toHexString()}"
                    )
                    bleViewModel.write(
                        NormezoService.UUID_CHARACTERISTIC_FIRMWARE_DATA,
                        fwChunk
                    )
                    chunkProgress += chunkSize
                    // every ninth chunk is followed by a sync byte
                    if (9 == ind) {
                        Log.i("inds87", "ind: $ind")
                        bleViewModel.write(
                            NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                            byteArrayOf(0)
                        )
                        ind = 0
                    }
                    ++ind
                    updateProgress((chunkProgress.toFloat() / totalLength * 100).toInt())
                    i++
                }
            }
            Log.i("sendFireDChunk----", ": chunkProgress $chunkProgress")
            if (lastChunkSize > 0) {
                val lastChunk: ByteArray =
                    firmwareBytes.copyOfRange(totalLength - lastChunkSize, totalLength)
                Log.i(
                    "sendFireDChunkLST",
                    ": $lastChunk lastChunk ${lastChunk.toHexString()}"
                )
                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE_DATA, lastChunk)
            }
            val ite = ByteArray(1)
            ite[0] = 0x04.toByte()
            bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, ite)
            return true
        } catch (e: IOException) {
            Log.i("sendF30DataChunk", ": " + e.localizedMessage)
            return false
        }
    }

    private fun startInstallJob() {
        lifecycleScope.launch(Dispatchers.Main) {
            sendFirmwareChunks()
        }

    }

    /**
     * Does nothing once the fragment is detached. Below 100 the global progress stays visible and
     * the text reads the installing string plus the value, so 40 gives "... 40 %". At 100 or more
     * the progress is hidden and the synchronize text is shown. In both cases the search button is
     * hidden and the bar ends at the given value.
     */
    private fun updateProgress(progress: Int) {
        if (isAdded) {
            lifecycleScope.launch(Dispatchers.Main) {
                setProgressBar9Value(if (progress < 100) 0 else 4)
                bleViewModel.setProgressVisible(progress < 100)
                setSearchButtonVisible(false)
                setInfoProgress(if (progress < 100) getString(R.string.installing_face) + " $progress %" else getString(R.string.synhronize_watch))
                setProgressBar9Value(progress)
            }
        }
    }


    companion object {
        const val zeroValue = 0
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // deviceHelper is assigned by its initializer when the fragment is constructed, so it is
        // ready here even though it is declared further down.
        deviceHelper.init(requireContext())


        bleViewModel.deviceModelLive.observe(this) { }
        firmwareViewModel.installResult.observe(this) { }
        bleViewModel.installState.observe(this) { }
        bleViewModel.errorText.observe(this) { }
        bleViewModel.connectionState.observe(this) { }
        firmwareViewModel.downloadState.observe(this) { }
        bleViewModel.deviceInfo.observe(this) { }
        bleViewModel.serial.observe(this) { }
        bleViewModel.notifyState.observe(this) { }
        bleViewModel.writeState.observe(this) { }
        bleViewModel.batteryState.observe(this) { }
        bleViewModel.scanResults.observe(this) { }
        bleViewModel.pairState.observe(this) { }
        firmwareViewModel.statState.observe(this) { }
        bleViewModel.gattState.observe(this) { }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Sets _binding with attachToRoot false, because the fragment manager adds the returned
        // root to the container itself.
        _binding = InstallScrollBinding.inflate(inflater, container, false)
        return _binding.root
    }

    /**
     * Prepares the shared connection for the paired watch. It builds rxDevice from the stored
     * address unless the held one is connected, creates connectionObservable once, and reads the
     * serial when none is known. An address that checkBluetoothAddress rejects, such as the "0"
     * that updateWatchInfo shows as dashes, makes the whole method a no-op.
     */
    private fun connectDevice() {
        Log.i("ba7sery", ": ")
        if (BluetoothAdapter.checkBluetoothAddress(requireContext().adress())) {
            val address = requireContext().adress()
            Log.i("batteryTR", "adress: $address")
            // A null rxDevice also takes this branch, since a null state does not equal CONNECTED.
            if (bleViewModel.rxDevice.value?.connectionState != RxBleConnection.RxBleConnectionState.CONNECTED) {
                Log.i("batteryTR", "rxDevice: $address")
                bleViewModel.rxDevice.value = GBApplication.rxBleClient.getBleDevice(address)!!
            }
            val connectionObservable = bleViewModel.connectionObservable
            if (connectionObservable == null) {
                Log.i("batteryTR", ": prepare $connectionObservable")
                // Created only once and kept in the view model, so handleNotifications and the
                // subDev branches of handleInstall all derive from this observable. onDetach
                // clears it, so the next connect builds a new one.
                bleViewModel.connectionObservable =
                    bleViewModel.rxDevice.value?.prepareConnectionObservable(bleViewModel.disconnectTrigger)!!
            }
            // The serial chooses the install protocol through sendInstall, so it is read only
            // while it is unknown. Both null and the empty string count as unknown.
            if (bleViewModel.serial.value == "" || bleViewModel.serial.value == null) {
                Log.i("readSerial22", ": obs")
                val disposable = bleViewModel.connectionObservable
                    ?.flatMapSingle {
                        // The characteristic value becomes the serial string through the platform
                        // default charset. On error the serial is posted as "", which lets a later
                        // call read it again.
                        it.readCharacteristic(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"))
                    }
                    ?.doOnError { bleViewModel.serial.postValue("") }
                    ?.subscribe { bleViewModel.serial.postValue(String(it)) }
                if (disposable != null) {
                    // Kept in the view model's composite, so it is disposed together with the
                    // other connection subscriptions.
                    bleViewModel.compositeDisposable.add(disposable)
                }
            }
        }
    }

    private fun setSearchButtonText(text: String) {
        _binding.root.findViewById<Button>(R.id.bt_set_on_search)?.text = text
    }


    /**
     * Stops scanning, hides the progress, and drops rxDevice and connectionObservable before
     * disconnecting. The next onViewCreated therefore finds rxDevice null and connects afresh.
     */
    override fun onDetach() {
        bleViewModel.stopScan()
        Log.i("onDetach56", "onDetach: ")
        lifecycleScope.launch {
            bleViewModel.setProgressVisible(false)
        }
        bleViewModel.rxDevice.value = null
        bleViewModel.connectionObservable = null
        bleViewModel.disconnect()
        bleViewModel.setMessage("")
        super.onDetach()
    }


    private fun setSearchButtonVisible(visible: Boolean) {
        _binding.root.findViewById<Button>(R.id.bt_set_on_search)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }


    private fun hideOpenAppFragment() {
        // childFragmentManager throws once the fragment has no host, so both fragment helpers
        // return early when the fragment is not added.
        if (!isAdded) {
            return
        }
        val openAppFragment = childFragmentManager.findFragmentByTag("openApp") as OpenAppFragment?
        if (openAppFragment != null) {
            hideFrag(childFragmentManager, openAppFragment)
        }
    }

    /**
     * Creates a new FavoriteFragment on every call and shows it in frameInstalled under the tag
     * "fragFav", after hiding any "openApp" child. It is reached from the final replies of most
     * install branches and from three click listeners.
     */
    private fun showFavoriteFragment() {
        if (!isAdded) {
            return
        }
        hideOpenAppFragment()
        val favoriteFragment = FavoriteFragment()
        childFragmentManager
            .setupShowIDLay("fragFav", favoriteFragment, R.id.frameInstalled, true)
    }


    private fun setProgressBar11Visible(visible: Boolean) {
        _binding.root.findViewById<ProgressBar>(R.id.progressBar11)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setProgressBar9Visible(visible: Boolean) {
        _binding.root.findViewById<ProgressBar>(R.id.progressBar9).visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Returns the screen to its pre-install state on the main thread. It clears startDataSent,
     * shows the search button as reconnect, and hides both bars and the info text. It disconnects
     * only when connectionState holds 0, then hides the global progress and navigates to
     * bs_syncDevice.
     */
    private fun resetView() {
        lifecycleScope.launch(Dispatchers.Main) {
            Log.i("resetView32", ": ")
            startDataSent = false
            setSearchButtonVisible(true)
            setSearchButtonText(getString(R.string.reconnect))
            setProgressBar11Visible(false)
            setProgressBar9Visible(false)
            setInfoProgress("")
            val inter = bleViewModel.connectionState.value
            if (inter != null && inter == 0) {
                bleViewModel.disconnect()
            }
            bleViewModel.setProgressVisible(false)
            findNavController().navigate(R.id.bs_syncDevice)
        }

    }


    /**
     * Starts an install by setting up notifications on the firmware characteristic. The protocol's
     * first command is written as soon as that setup emits, so the watch's reply cannot arrive
     * before the subscription exists. Every notification after that goes to handleInstall. With no
     * connectionObservable, nothing is subscribed.
     */
    private fun handleNotifications() {
        val disposable = bleViewModel.connectionObservable
            ?.flatMap { it.setupNotification(NormezoService.UUID_CHARACTERISTIC_FIRMWARE) }
            ?.doOnNext { _ ->
                Log.i("sendAll", "sendAll")
                lifecycleScope.launch(Dispatchers.Main) {
                    setProgressBar9Visible(true)
                    setSearchButtonVisible(false)
                }
                // The protocol comes from the serial through sendInstall, the same lookup that
                // handleInstall repeats for each notification. A null serial gives null and falls
                // to the empty else branch, so notifications are enabled but no command is
                // written.
                val install = bleViewModel.serial.value?.let { requireContext().sendInstall(it) }
                // the first command depends on the install protocol of the watch
                when (install) {
                    // install2 and send30 both start by asking for the parameters; the rest of
                    // their exchange differs in handleInstall.
                    Install.install2 -> bleViewModel.write(
                        NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                        getRequestParametersCommand()
                    )
                    Install.send30 -> bleViewModel.write(
                        NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                        getRequestParametersCommand()
                    )
                    // subDev and subDevGTR use the sendFwInfoX and sendFwInfoBAND extensions on
                    // the bytes instead of this class's builders. The !! throws if the bytes are
                    // missing or the extension returns null.
                    Install.subDev -> bleViewModel.write(
                        NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                        bleViewModel.firmwareBytes?.sendFwInfoX()!!
                    )
                    // subDevBand5X writes its two packets through sendFwInfoBand; with no bytes
                    // loaded, nothing is written.
                    Install.subDevBand5X -> bleViewModel.firmwareBytes?.let { sendFwInfoBand(it) }
                    Install.subDevGTR -> bleViewModel.write(
                        NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                        bleViewModel.firmwareBytes?.sendFwInfoBAND()!!
                    )
                    else -> {}
                }
            }
            ?.flatMap { it }
            ?.doOnError { error ->
                lifecycleScope.launch(Dispatchers.Main) {
                    // An error ends the subscription, and its message is shown in the info text on
                    // the main thread.
                    setInfoProgress(error.localizedMessage ?: "")
                }
            }
            ?.subscribe { bytes ->
                Log.i("sndAllbytes", " " + bytes.toHexString())
                handleInstall(bytes)
            }
        if (disposable != null) {
            bleViewModel.addDisposable(disposable)
        }
    }

    /**
     * Sends one window of at most chunkLength bytes starting at offset, split into packetSize()
     * writes plus one shorter tail write, then reports the end of the window as progress. Example:
     * with 1000 bytes, chunkLength 400 and packetSize 244, offset 0 writes bytes 0..243 and
     * 244..399 and reports 40. Offset 800 leaves 200 bytes, so only the tail 800..999 is sent and
     * 100 is reported. While chunkLength is still -1, no data is written.
     */
    private fun sendFirmwareData(offset: Int): Boolean {
        val firmwareBytes = bleViewModel.firmwareBytes!!
        val totalLength = firmwareBytes.size
        val remainingLength = totalLength - offset
        val chunkSize = requireContext().packetSize()
        var sendLength = chunkLength
        if (remainingLength < sendLength) {
            sendLength = remainingLength
        }

        var chunkProgress: Int = 0
        val chunkCount = sendLength / chunkSize
        try {

            // An offset at or past the end means every byte has been sent. Complete-transfer is
            // written, GTR2, GTS2, GTS mini and Band 6 also get a request-fw-info command, and no
            // data is sent.
            if (remainingLength <= 0) {
                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, byteArrayOf(cmdCompleteTransfer))
                if (requireContext().isGTR2()) {
                    val requestFwInfoCommand = getRequestFwInfoCommand()
                    bleViewModel.write(
                        NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                        requestFwInfoCommand
                    )
                } else if (requireContext().isGTS2()) {
                    val requestFwInfoCommand = getRequestFwInfoCommand()
                    bleViewModel.write(
                        NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                        requestFwInfoCommand
                    )
                } else if (requireContext().isGTS_mini()) {
                    val requestFwInfoCommand = getRequestFwInfoCommand()
                    bleViewModel.write(
                        NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                        requestFwInfoCommand
                    )
                } else if (requireContext().isMiBAND6()) {
                    val requestFwInfoCommand = getRequestFwInfoCommand()
                    bleViewModel.write(
                        NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                        requestFwInfoCommand
                    )
                }
                Log.i("remai98", "sendTransferComplete: ")
                return true
            }

            if (chunkCount > 0) {
                var i = 0
                while (i < chunkCount
                ) {
                    val fwChunk: ByteArray =
                        firmwareBytes.copyOfRange(
                            offset + i * chunkSize,
                            offset + i * chunkSize + chunkSize
                        )

                    bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE_DATA, fwChunk)


                    chunkProgress += chunkSize
                    updateProgress(((offset + sendLength).toFloat() / totalLength * 100).toInt())
                    i++
                }
            }
            // The tail carries whatever the whole packets left over. It starts at offset +
            // chunkCount * packetSize and is sendLength - chunkProgress bytes long.
            if (chunkProgress < sendLength) {
                val lastChunk: ByteArray =
                    firmwareBytes.copyOfRange(
                        offset + chunkCount * chunkSize,
                        offset + chunkCount * chunkSize + (sendLength - chunkProgress)
                    )

                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE_DATA, lastChunk)
            }
            updateProgress(((offset + sendLength).toFloat() / totalLength * 100).toInt())
            return true
        } catch (e: IOException) {
            Log.i("sendF30DataChunk", ": " + e.localizedMessage)
            return false
        }
    }

    /**
     * Builds a 10-byte config item: 57, 0, the four fromUint32 bytes of the firmware length, then
     * firmware bytes 18 to 21, taken from the copied range 18..25. It returns null when no bytes
     * are loaded, and fewer than 26 bytes make copyOfRange throw. The ver2 send30 branch writes it
     * to the configuration characteristic.
     */
    private fun buildConfigB6(): ByteArray? {
        var itemB6: ByteArray? = null

        Log.i("itemConfigB6", "start: " + bleViewModel.firmwareBytes?.size)
        val indexConfigStart = 18
        val spaceBytes: ByteArray? = bleViewModel.firmwareBytes?.copyOfRange(
            indexConfigStart,
            indexConfigStart + 8
        )

        if (spaceBytes != null) {
            val lengthBytes = bleViewModel.firmwareBytes?.size?.let { firmwareSize ->
                BLETypeConversions.fromUint32(
                    firmwareSize
                )
            }!!
            val item = byteArrayOf(
                57, 0, lengthBytes[0],
                lengthBytes[1],
                lengthBytes[2],
                lengthBytes[3],
                spaceBytes[0],
                spaceBytes[1],
                spaceBytes[2],
                spaceBytes[3]
            )
            itemB6 = item

            Log.i("itemConfigB6", ": " + item.toHexString())
        }
        return itemB6
    }

    /**
     * Builds the 10-byte header that the non-ver2 send30 branch writes to the configuration
     * characteristic: 57, 0, firmware bytes 32 to 35, byte 18, then bytes 36 to 38. It returns
     * null when no bytes are loaded, and fewer than 39 bytes make copyOfRange throw.
     */
    private fun makeConfigHeader(): ByteArray? {
        var configHeader: ByteArray? = null
        val headerBytes: ByteArray? = bleViewModel.firmwareBytes?.copyOfRange(32, 39)
        if (headerBytes != null) {
            val flagByte: Byte? = bleViewModel.firmwareBytes?.get(18)
            flagByte?.let {
                configHeader =
                    byteArrayOf(57, 0, headerBytes[0], headerBytes[1], headerBytes[2], headerBytes[3], it, headerBytes[4], headerBytes[5], headerBytes[6])
            }
        }
        return configHeader
    }

    private fun setInfoProgress(text: String) {
        _binding.root.findViewById<TextView>(R.id.tv_info_progress)?.text = text
    }

    /**
     * Shows "address serial" in txtInfoWatch. A stored address of "0" appears as "--:--:--:--" and
     * a missing or empty serial as "...", so the line reads "--:--:--:-- ..." before pairing. The
     * title shows the device name only once the serial is longer than 10 characters.
     */
    private fun updateWatchInfo() {
        val infoView = _binding.layScroll.root.findViewById<TextView>(R.id.txtInfoWatch)
        val serial: CharSequence? = bleViewModel.serial.value
        infoView.text = StringBuilder().append(
            (
                    if (requireContext().adress() == "0") "--:--:--:--" else requireContext().adress()
                    )
        ).append(' ').append(
            if (serial.isNullOrEmpty()) "..." else bleViewModel.serial.value
        ).toString()
        val titleView = _binding.layScroll.root.findViewById<TextView>(R.id.textView139)
        titleView.text =
            if ((bleViewModel.serial.value?.length ?: 0) > 10) requireContext().nameDeviceTitle() else "--:--:--:--"
    }

    private val deviceHelper = DeviceHelper

    /**
     * Returns true only when an adapter exists and is switched on. When it is off, the system
     * enable dialog is started and false is returned, so the connect in onViewCreated waits for a
     * later pass.
     */
    private fun checkBluetoothEnabled(): Boolean {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val result: Boolean
        if (mBluetoothAdapter == null) {
            Log.i("mBluetoothAdapter", "null: ")
            result = false
        } else {
            if (!mBluetoothAdapter.isEnabled) {
                val enableBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBluetooth, enableBluetoothRequest)
                result = false
            } else {
                result = true
            }
        }
        return result
    }

    /**
     * Shows the search button again on the main thread. The failure paths of subDev and subDevGTR
     * call it so the user can retry.
     */
    private fun launchStatJob(): Job {
        return lifecycleScope.launch(Dispatchers.Main) {
            setSearchButtonVisible(true)
        }
    }


    /**
     * Prepares the screen in order. It tags crash reports with the model, loads the chosen file
     * and item, and sets up ads, images, texts and the two preference radio groups. It then
     * derives deviceModel, wires the buttons, and finally connects when the watch is paired and
     * Bluetooth is on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FirebaseCrashlytics.getInstance().setCustomKey(
            "model_watch",
            device(requireActivity()) + " " + compatable(requireActivity())
        )

        // A stale message and old scan results are cleared before the file chosen in mainViewModel
        // is loaded into the shared bleViewModel.
        bleViewModel.setMessage("")
        bleViewModel.scanResults.value = null
        mainViewModel.file.value?.let { loadFirmwareFile(it) }
        firmwareViewModel.item = mainViewModel.selectedItem

        // The banner loads only when ads are not switched off and the firmware view model holds a
        // request. In every other case the AdView is set to GONE, which frees its space.
        if (!isAdsOff(requireContext()) && firmwareViewModel.adRequest != null) {
            Log.i("isAdsOffss", "false")
            _binding.root.findViewById<AdView>(R.id.adViewBin)?.loadAd(firmwareViewModel.adRequest)
        } else {
            _binding.root.findViewById<AdView>(R.id.adViewBin)?.visibility = View.GONE
        }

        setProgressBar11Visible(false)
        // The model's placeholder is set first and is replaced by the selected item's thumbNormal
        // when there is one.
        val placeHolder: Int = placeHolder(requireActivity())
        view.findViewById<ImageView>(R.id.img_install).setImageResource(placeHolder)
        _binding.layScroll.root.findViewById<TextView>(R.id.tvTitleInstall).text =
            getString(R.string.installer_on) + " " + requireActivity().nameDeviceTitle()
        val item = firmwareViewModel.getSelectedItem()
        if (item != null) {
            item.thumbNormal?.let {
                requireActivity().setImage(
                    it, view.findViewById<View>(R.id.img_install) as ImageView
                )
            }
        }

        _binding.root.findViewById<View>(R.id.layinstble).visibility = View.VISIBLE
        _binding.root.findViewById<TextView>(R.id.textView46).visibility = View.VISIBLE


        // The label matches what the button does further down: install when paired, otherwise
        // start scanning.
        setSearchButtonText(
            if (requireContext().isPaired) getString(R.string.inst_watch) else getString(
                R.string.discovery_start_scanning
            )
        )
        _binding.root.findViewById<Button>(R.id.btBugReport).setOnClickListener {
            findNavController().navigate(R.id.sendBugFragment)
        }
        // The radio state reflects the "ble_instal" preference through bleInstal(). It is checked
        // before the listener is attached, so this initial check writes nothing back.
        if (requireContext().bleInstal() == 0) {
            view.findViewById<RadioGroup>(R.id.radioGroup77)
                .check(R.id.radioButton155)
        } else {
            view.findViewById<RadioGroup>(R.id.radioGroup77).check(R.id.radioButton166)
        }
        bleViewModel.packetSize = requireContext().packetSize()
        // Each change stores "0" for radioButton155 and "1" otherwise. It then reads packetSize()
        // again into bleViewModel, which also received the value just above.
        view.findViewById<RadioGroup>(R.id.radioGroup77)
            .setOnCheckedChangeListener { _: RadioGroup, i: Int ->
                setPref(requireContext(), "ble_instal", if (i == R.id.radioButton155) "0" else "1")
                bleViewModel.packetSize = requireContext().packetSize()
            }

        view.findViewById<TextView>(R.id.bt_info_inst)
            .setOnClickListener {
                showFavoriteFragment()
            }


        view.findViewById<ImageView>(R.id.ibtSettings)
            .setOnClickListener { findNavController().navigate(R.id.settingsXFragment) }

        // Sets a process-wide RxJava hook. Errors that have no subscriber left to receive them are
        // printed instead of being rethrown to the thread, and each view creation sets the hook
        // again.
        RxJavaPlugins.setErrorHandler { it.printStackTrace() }

        // Follows the same "rep_id_pack" radio pattern as the bottom sheet: any stored value other
        // than "0" selects radioButton16.
        if (getPref(requireContext(), "rep_id_pack") == "0") {
            view.findViewById<RadioGroup>(R.id.radioGroup7)
                .check(R.id.radioButton15)
        } else {
            view.findViewById<RadioGroup>(R.id.radioGroup7)
                .check(R.id.radioButton16)
        }
        view.findViewById<RadioGroup>(R.id.radioGroup7)
            .setOnCheckedChangeListener { _: RadioGroup, i: Int ->
                setPref(requireContext(), "rep_id_pack", if (i == R.id.radioButton15) "0" else "1")
            }
        // Paired watches show the device block, the info line and the connected text. In both
        // branches the search button ends up visible.
        if (requireContext().isPaired) {
            Log.i("isPaired23", "SetupStart: ")
            _binding.root.findViewById<View>(R.id.incl_dev).visibility = View.VISIBLE
            updateWatchInfo()
            setInfoProgress(getString(R.string.connected))
            setSearchButtonText(getString(R.string.inst_watch))
            setSearchButtonVisible(true)
        } else {
            setSearchButtonVisible(true)
        }
        // The checks are not exclusive: each match overwrites deviceModel, so the latest match in
        // this list wins. A context that passes both isGTR and amazfitx ends as "amazfit".
        if (requireContext().isMiBAND4()) {
            deviceModel = "band 4"
        }
        if (requireContext().isMiBAND5()) {
            deviceModel = "band 5"
        }
        if (requireContext().isMiBAND6()) {
            deviceModel = "band 6"
        }
        if (isGTR(requireContext())) {
            deviceModel = "gtr"
        }
        if (isGTS(requireContext())) {
            deviceModel = "gts"
        }
        if (requireContext().isVergeLight()) {
            deviceModel = "verge"
        }
        if (isTRex(requireContext())) {
            deviceModel = "rex"
        }
        if (isBip(requireContext())) {
            deviceModel = "bip"
        }
        if (requireContext().isCor()) {
            deviceModel = "cor"
        }
        if (requireContext().amazfitx()) {
            deviceModel = "amazfit"
        }
        bleViewModel.deviceModel = deviceModel
        hideOpenAppFragment()
        _binding.root.findViewById<TextView>(R.id.tvNameIWF).setOnClickListener {
            showFavoriteFragment()
        }
        _binding.root.findViewById<TextView>(R.id.textView138).setOnClickListener {
            showFavoriteFragment()
        }
        // The IO launch only switches back to Main, so updateWatchInfo runs later on the main
        // thread instead of inline.
        if (firmwareViewModel.getSelectedItem() != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) { updateWatchInfo() }
            }

        }
        view.findViewById<View>(R.id.incl_ch_app).visibility =
            if (requireActivity().isTwoNeedApp()) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.backInstBin)
            ?.setOnClickListener { findNavController().popBackStack() }
        // When paired, this starts the install by enabling notifications; otherwise it opens the
        // sync screen to pair first.
        _binding.root.findViewById<Button>(R.id.bt_set_on_search)?.setOnClickListener {
            if (requireContext().isPaired) {
                handleNotifications()
            } else {
                findNavController().navigate(R.id.bs_syncDevice)
            }
        }
        view.findViewById<TextView>(R.id.textView139)
            .setOnClickListener { findNavController().navigate(R.id.cardListFragment) }
        view.findViewById<ImageView>(R.id.imageView55)
            .setOnClickListener { findNavController().navigate(R.id.needHelpFragment) }
        view.findViewById<Button>(R.id.button50).setOnClickListener { findNavController().navigate(R.id.inst_fav_fragment) }
        // The result is not used here; the call only prompts for Bluetooth when it is off.
        checkBluetoothEnabled()

        // A non-null rxDevice, kept in the activity-scoped view model, skips the connect. Because
        // of short-circuit evaluation, checkBluetoothEnabled is reached only when the watch is
        // paired and no device is held.
        if (requireContext().isPaired && bleViewModel.rxDevice.value == null && checkBluetoothEnabled()) {
            connectDevice()
        }
    }

    /**
     * Reacts to each notification from handleNotifications, looking up the protocol from the
     * serial again. A reply is recognised by byte 0 being 16, byte 1 is the command it answers,
     * and byte 2 is tested as the status. Each named branch reads bytes[2] first, so a
     * notification under three bytes throws. Every answer is the next write, so the install
     * advances one notification at a time.
     */
    private fun handleInstall(bytes: ByteArray) {
        val install = bleViewModel.serial.value?.let { requireContext().sendInstall(it) }
        Log.i("setupInstall", ": $install")

        when (bleViewModel.serial.value?.let { requireContext().sendInstall(it) }) {
            // install2 runs in this order. The parameters reply stores chunkLength and requests fw
            // info, and the first fw-info reply sends the info. Later fw-info replies longer than
            // 4 bytes read the offset and request again. Send-info starts the transfer,
            // start-transfer sends data from 0, and progress sends data from its offset. Complete
            // writes finalize plus a fw-info request, and finalize shows favourites.
            Install.install2 -> {
                Log.i("notify_2", "bytes " + bytes.contentToString())
                val status = bytes[2]
                Log.i("notify_2", "start  ")
                if (bytes[0] == 16.toByte()) {
                    val command = bytes[1]
                    if (command == cmdRequestParameters) {
                        chunkLength = bytes.toChunkLength()
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getRequestFwInfoCommand())
                        return
                    }
                    if (command == cmdRequestFwInfo) {
                        if (!fwInfoSent) {
                            fwInfoSent = true
                            // Unlike buildFwInfoX, this packet ends with the fixed bytes 0, 64, 0,
                            // -1 instead of the chunkLength bytes. The size and CRC32 fields are
                            // built the same way.
                            val fwInfo: ByteArray? = try {
                                val fwSize = bleViewModel.firmwareBytes?.size!!
                                Log.i("sendFwInfo2", "fwSize: $fwSize")
                                val sizeBytes = BLETypeConversions.fromUint32(fwSize)
                                val crcBytes = BLETypeConversions.fromUint32(CheckSums.getCRC32(bleViewModel.firmwareBytes))
                                val info = byteArrayOf(
                                    cmdSendFwInfo, 8, sizeBytes[0], sizeBytes[1], sizeBytes[2], sizeBytes[3],
                                    crcBytes[0], crcBytes[1], crcBytes[2], crcBytes[3], 0, 64, 0, -1
                                )
                                Log.i("sendFwInfo2", ": " + info.toHexString())
                                info
                            } catch (e: IOException) {
                                Log.i("sendFwInfo2", "exc: " + e.localizedMessage)
                                null
                            }
                            if (fwInfo == null) {
                                return
                            }
                            bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, fwInfo)
                            return
                        }
                        if (bytes.size > 4) {
                            if (bytes.size == 13) {
                                // little-endian offset in bytes 8..11
                                val lowOffset = (bytes[8] and 255) or ((bytes[9] and 255) shl 8) or
                                        ((bytes[10] and 255) shl 16)
                                // Example: bytes 8 to 11 of 0x00, 0x10, 0x00, 0x00 give 4096. The
                                // top byte is shifted separately and ORed into the lower three.
                                val fullOffset = ((bytes[11] and 255) shl 24) or lowOffset
                                if (bleViewModel.firmwareBytes != null) {
                                    val offsetSize = fullOffset / bleViewModel.firmwareBytes?.size!!
                                    Log.i("notify_2", "offset size  $offsetSize")
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        setProgressBar9Value(offsetSize)
                                    }
                                }
                            }
                            bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getRequestFwInfoCommand())
                            Log.i("notify_2", "_PARAMETERS30  requestParameters30")
                        }
                        return
                    }
                    if (command == cmdSendFwInfo) {
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getSendFwInfoCommand())
                        return
                    }
                    if (command == cmdStartTransfer) {
                        Log.i("notify_2", "COMMAND_START_TRANSFER")
                        sendFirmwareData(0)
                        return
                    }
                    if (command == cmdUpdateProgress) {
                        // offset() gives the position in the reply from which the next window of
                        // data is sent.
                        val offset = bytes.offset()
                        sendFirmwareData(offset)
                        Log.i("notify_2", "REPLY_UPDATE_PROGRESS  offset $offset")
                        lifecycleScope.launch(Dispatchers.Main) { }
                        return
                    }
                    if (command == cmdCompleteTransfer) {
                        Log.i("notify_2", "COMMAND_COMPLETE_TRANSFER")
                        // Finalize and a fresh fw-info request are written back to back, without
                        // waiting for a reply in between.
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getFinalizeUpdateCommand())
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getRequestFwInfoCommand())
                        return
                    }
                    if (command == cmdFinalizeUpdate) {
                        Log.i("notify_2233", "COMMAND_FINALIZE_UPDATE")
                        lifecycleScope.launch(Dispatchers.Main) {
                            setSearchButtonVisible(true)
                            setProgressBar9Visible(false)
                        }
                        showFavoriteFragment()
                    }
                }
            }
            // send30 splits on isVer2. In both variants a reply counts as success when byte 2 is
            // 1, or when it is a 6-byte progress reply. For example, [16, cmdUpdateProgress, 0, x,
            // x, x] passes even though its status is 0. A failed reply sends the screen back
            // through resetView.
            Install.send30 -> {
                // Ver2 adds a round trip before the info. The parameters reply sends the B6 config
                // and a fw-info request, and the fw-info reply then sends buildFwInfoX. Every
                // handler is wrapped, so any exception is shown in the info text.
                if (requireContext().isVer2()) {
                    val success = !(bytes[2] != 1.toByte() && (bytes[1] != cmdUpdateProgress || bytes.size != 6))
                    Log.i("notify_ver2", "$success ${bytes.toHexString()}")
                    if (!success) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            resetView()
                        }
                        return
                    }
                    if (bytes[0] == 16.toByte() && success) {
                        try {
                            val command = bytes[1]
                            if (command == cmdRequestParameters) {
                                Log.i(
                                    "send30 d00",
                                    "COMMAND_REQUEST_PARAMETERS: isStartAction " + startActions.size +
                                            " isSend_PARAMETERS " + fwInfoSent
                                )
                                // lifecycleScope's default dispatcher is the main thread, so
                                // chunkLength is set and both writes are issued there. The block
                                // is dropped if the fragment's lifecycle is destroyed first.
                                lifecycleScope.launch {
                                    chunkLength = bytes.toChunkLength()
                                    buildConfigB6()?.let {
                                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_3_CONFIGURATION, it)
                                    }
                                    bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getRequestFwInfoCommand())
                                }
                                return
                            }
                            if (command == cmdRequestFwInfo) {
                                // buildFwInfoX reads the chunkLength stored by the parameters
                                // reply. A null result ends the handler without writing.
                                val fwInfo = buildFwInfoX() ?: return
                                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, fwInfo)
                                return
                            }
                            if (command == cmdSendFwInfo) {
                                Log.i("handleNos", "COMMAND_SEND_FIRMWARE_INFO")
                                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getSendFwInfoCommand())
                                return
                            }
                            if (command == cmdStartTransfer) {
                                Log.i("handleNos", "COMMAND_START_TRANSFER")
                                sendFirmwareData(0)
                                return
                            }
                            // Command 3 is answered with the CRC16 command in both send30
                            // variants.
                            if (command == 3.toByte()) {
                                Log.i("handleNos", "COMMAND_FIRMWARE_START_DATA d03")
                                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, checksum16Command)
                                return
                            }
                            if (command == cmdUpdateProgress) {
                                sendFirmwareData(bytes.offset())
                                return
                            }
                            if (command == cmdCompleteTransfer) {
                                Log.i("handleNos", "COMMAND_COMPLETE_TRANSFER")
                                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getFinalizeUpdateCommand())
                                return
                            }
                            if (command == cmdFinalizeUpdate) {
                                Log.i("handleNos", "COMMAND_FINALIZE_UPDATE")
                                // Reports the finished install before showing favourites. The stat
                                // goes out on the IO dispatcher only when a serial is known.
                                sendStat(
                                    requireContext().infoStat(
                                        false,
                                        "COMMAND_FINALIZE_UPDATE", StatType.Notify_ver2
                                    )
                                )
                                lifecycleScope.launch(Dispatchers.Main) {
                                    showFavoriteFragment()
                                }
                                return
                            }
                            if (command == 5.toByte()) {
                                Log.i("handleNos", "COMMAND_FIRMWARE_REBOOT")
                            }
                        } catch (e: Exception) {
                            // An exception thrown while handling a ver2 reply ends up here; its
                            // message is shown instead of propagating out of the callback.
                            lifecycleScope.launch(Dispatchers.Main) {
                                setInfoProgress(e.localizedMessage ?: "")
                            }
                            Log.i("sendeweee", "Exception: " + e.localizedMessage)
                        }
                    }
                    // Ver2 never falls through to the plain send30 handling below.
                    return
                }
                // Without ver2, a failed reply still resets the view but does not return. The
                // success check below then skips all further handling.
                val success = !(bytes[2] != 1.toByte() && (bytes[1] != cmdUpdateProgress || bytes.size != 6))
                Log.i("notify_Send30", "$success ${bytes.toHexString()}")
                if (!success) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        resetView()
                    }
                }
                if (bytes[0] == 16.toByte() && success) {
                    val command = bytes[1]
                    if (command == cmdRequestParameters) {
                        Log.i(
                            "send30",
                            "COMMAND_REQUEST_PARAMETERS: isStartAction " + startActions.size +
                                    " isSend_PARAMETERS " + fwInfoSent
                        )
                        // The plain variant skips the fw-info round trip. After storing
                        // chunkLength on the main thread, it writes the config header to the
                        // configuration characteristic and then the info packet straight away.
                        lifecycleScope.launch {
                            chunkLength = bytes.toChunkLength()
                            makeConfigHeader()?.let {
                                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_3_CONFIGURATION, it)
                            }
                            buildFwInfoX()?.let {
                                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, it)
                            }
                        }
                        return
                    }
                    if (command == cmdSendFwInfo) {
                        Log.i("handleNos", "COMMAND_SEND_FIRMWARE_INFO")
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getSendFwInfoCommand())
                        return
                    }
                    if (command == cmdStartTransfer) {
                        sendFirmwareData(0)
                        return
                    }
                    if (command == 3.toByte()) {
                        Log.i("handleNos", "COMMAND_FIRMWARE_START_DATA")
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, checksum16Command)
                        return
                    }
                    if (command == cmdUpdateProgress) {
                        Log.i("handleNos", "REPLY_UPDATE_PROGRESS " + bytes.contentToString())
                        sendFirmwareData(bytes.offset())
                        return
                    }
                    if (command == cmdCompleteTransfer) {
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, getFinalizeUpdateCommand())
                        return
                    }
                    if (command == cmdFinalizeUpdate) {
                        sendStat(
                            requireContext().infoStat(
                                false, "COMMAND_FINALIZE_UPDATE",
                                StatType.InstalBin
                            )
                        )
                        lifecycleScope.launch(Dispatchers.Main) {
                            showFavoriteFragment()
                        }
                        return
                    }
                    if (command == 5.toByte()) {
                        Log.i("handleNos", "COMMAND_FIRMWARE_REBOOT")
                    }
                }
            }
            // In subDev, a status other than 1 ends the install: the bar is hidden, a failure stat
            // with the reply and packet size is sent, and the watch is disconnected and the view
            // reset. Command 1 pushes the data once, 3 sends the CRC16 command, 4 disconnects and
            // shows favourites, and 5 is written back.
            Install.subDev -> {
                Log.i("notify_subDev", "bytes: " + bytes.contentToString())
                val success = bytes[2] == 1.toByte()
                if (!success) {
                    Log.i("successBip", "subDev: $success")
                    lifecycleScope.launch(Dispatchers.Main) {
                        setProgressBar9Visible(false)
                    }
                    sendStat(
                        requireContext().infoStat(
                            true,
                            "subDev_" + bytes.toHexString() + "ps: " + bleViewModel.packetSize,
                            StatType.SubDev
                        )
                    )
                    launchStatJob()
                    bleViewModel.disconnect()
                    resetView()
                    return
                }
                if (bytes[0] == 16.toByte() && success) {
                    val command = bytes[1]
                    if (command == 1.toByte()) {
                        if (!startDataSent) {
                            startDataSent = true
                            val data = bleViewModel.firmwareBytes ?: return
                            var sentChunks = 0
                            Log.i("startDataBip", ": startDataBip")
                            // the data is sent in chunks of 20 bytes
                            val chunkCount = data.size / 20
                            // Services are discovered first, and all writes run inside that
                            // success callback. chunkCount is rounded down, so 2000 bytes give 100
                            // writes covering bytes 0 to 1999. A discovery error disconnects.
                            val connection = bleViewModel.connectionObservable ?: return
                            connection.flatMapSingle { it.discoverServices() }
                                .subscribe({
                                    while (sentChunks < chunkCount) {
                                        val start = sentChunks * 20
                                        bleViewModel.write(
                                            NormezoService.UUID_CHARACTERISTIC_FIRMWARE_DATA,
                                            data.copyOfRange(start, start + 20)
                                        )
                                        sentChunks++
                                    }
                                }, { bleViewModel.disconnect() })
                        }
                        return
                    }
                    if (command == 3.toByte()) {
                        // Written directly on the connection instead of through
                        // bleViewModel.write, so its outcome can be observed. Success shows 100
                        // through updateProgress, which switches to the synchronize text; an error
                        // resets the view.
                        bleViewModel.connectionObservable
                            ?.flatMapSingle {
                                it.writeCharacteristic(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, checksum16Command)
                            }
                            ?.subscribe({ updateProgress(100) }, { resetView() })
                        Log.i("handleNotificationNotif", "COMMAND_FIRMWARE_START_DATA")
                        return
                    }
                    if (command == 4.toByte()) {
                        bleViewModel.disconnect()
                        Log.i("handsddBip", "COMMAND_FIRMWARE_CHECKSUM")
                        lifecycleScope.launch(Dispatchers.Main) {
                            showFavoriteFragment()
                        }
                        return
                    }
                    if (command == 5.toByte()) {
                        val connection = bleViewModel.connectionObservable ?: return
                        connection.flatMapSingle {
                            it.writeCharacteristic(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, byteArrayOf(5))
                        }.subscribe({ }, { it.printStackTrace() })
                    }
                    return
                }
                // Reached only on a successful status in a reply whose first byte is not 16. The
                // view is reset here in place, without disconnecting or navigating.
                startDataSent = false
                setSearchButtonVisible(true)
                setProgressBar11Visible(false)
                setProgressBar9Visible(false)
                lifecycleScope.launch {
                    bleViewModel.setProgressVisible(false)
                }
                setSearchButtonText(getString(R.string.reconnect))
            }
            // In subDevBand5X, command 1 writes [3, 1] and then sends the whole file as one long
            // write in batches of mtu() bytes. Command 3 is answered with the CRC16 command and 4
            // shows favourites. Any reply that is not a successful 16 reply disconnects.
            Install.subDevBand5X -> {
                Log.i("notify_Band5X", "bytes " + bytes.contentToString())
                val success = bytes[2] == 1.toByte()
                if (bytes[0] == 16.toByte() && success) {
                    val command = bytes[1]
                    if (command == 1.toByte()) {
                        Log.i("suqDev5", "COMMAND_FIRMWARE_INIT")
                        val data = bleViewModel.firmwareBytes ?: return
                        val mtu = requireContext().mtu()
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, byteArrayOf(3, 1))
                        // The long write is built on the shared connection, and the handler
                        // returns early when there is none. After each item the long write emits,
                        // a single 0 byte goes to the firmware characteristic.
                        val writeObservable = bleViewModel.connectionObservable
                            ?.flatMap { connection ->
                                connection.createNewLongWriteBuilder()
                                    .setCharacteristicUuid(NormezoService.UUID_CHARACTERISTIC_FIRMWARE_DATA)
                                    .setBytes(data)
                                    .setMaxBatchSize(mtu)
                                    .build()
                            } ?: return
                        writeObservable
                            .doOnNext {
                                bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, byteArrayOf(0))
                            }
                            .subscribe({ }, { it.printStackTrace() })
                        return
                    }
                    if (command == 3.toByte()) {
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, checksum16Command)
                        return
                    }
                    if (command == 4.toByte()) {
                        Log.i("handleNos", "COMMAND_FIRMWARE_CHECKSUM")
                        lifecycleScope.launch(Dispatchers.Main) {
                            showFavoriteFragment()
                        }
                        return
                    }
                    if (command == 5.toByte()) {
                        Log.i("handleNos", "COMMAND_FIRMWARE_REBOOT")
                    }
                    return
                }
                bleViewModel.disconnect()
                Log.i("notify_subDevBand5X", "error: " + bytes.contentToString())
            }
            // In subDevGTR, a failed status reports a stat, restores the button, resets the view
            // and disconnects. Command 1 sends the band start command, 3 streams the data with
            // writeFirmware at mtu(), and 4 disconnects and shows favourites while the fragment is
            // still added.
            Install.subDevGTR -> {
                Log.i("suqDevGTRW", "bytes " + bytes.contentToString())
                val success = bytes[2] == 1.toByte()
                if (!success) {
                    sendStat(
                        requireContext().infoStat(
                            true,
                            "subDevGTR_" + bytes.contentToString() + "ps: " + bleViewModel.packetSize,
                            StatType.SubDevGTR
                        )
                    )
                    launchStatJob()
                    resetView()
                    bleViewModel.disconnect()
                    return
                }
                if (bytes[0] == 16.toByte() && success) {
                    val command = bytes[1]
                    if (command == 1.toByte()) {
                        Log.i("suqDevGTRW", "COMMAND_FIRMWARE_INIT")
                        bleViewModel.write(
                            NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                            requireActivity().getFirmwareStartCommandBAND()
                        )
                        return
                    }
                    if (command == 3.toByte()) {
                        val data = bleViewModel.firmwareBytes ?: return
                        bleViewModel.writeFirmware(data, requireContext().mtu())
                        return
                    }
                    if (command == 4.toByte()) {
                        if (!isAdded) {
                            return
                        }
                        bleViewModel.disconnect()
                        Log.i("handleNos", "COMMAND_FIRMWARE_CHECKSUM")
                        lifecycleScope.launch(Dispatchers.Main) {
                            showFavoriteFragment()
                        }
                        return
                    }
                    if (command == 5.toByte()) {
                        Log.i("handleNos", "COMMAND_FIRMWARE_REBOOT")
                    }
                }
            }
            // band4 chooses its answer to command 1 by reply length: 3 bytes get
            // startCommandBytes, 11 bytes get the band start command, and other lengths get
            // nothing. A reply whose command is startCommandBytes[0] gets sendFwInfoBAND, 3 starts
            // writeFirmware, and 4 is only logged.
            Install.band4 -> {
                Log.i("notify_band4", "bytes " + bytes.contentToString())
                val status = bytes[2]
                Log.i("notify_band4", "start  ")
                if (bytes[0] == 16.toByte()) {
                    val command = bytes[1]
                    if (command == 1.toByte()) {
                        Log.i("notify_band4", "start  ")
                        if (bytes.size == 3) {
                            bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, startCommandBytes)
                            return
                        }
                        if (bytes.size == 11) {
                            bleViewModel.write(
                                NormezoService.UUID_CHARACTERISTIC_FIRMWARE,
                                requireActivity().getFirmwareStartCommandBAND()
                            )
                        }
                        return
                    }
                    if (command == startCommandBytes[0]) {
                        val data = bleViewModel.firmwareBytes ?: return
                        val fwInfo = data.sendFwInfoBAND() ?: return
                        bleViewModel.write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE, fwInfo)
                        return
                    }
                    if (command == 3.toByte()) {
                        val data = bleViewModel.firmwareBytes ?: return
                        bleViewModel.writeFirmware(data, requireContext().mtu())
                        return
                    }
                    if (command == 4.toByte()) {
                        Log.i("notify_band4", ": COMMAND_FIRMWARE_CHECKSUM")
                    }
                }
            }
            else -> {}
        }
    }
}
