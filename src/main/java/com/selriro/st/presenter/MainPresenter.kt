/*
 * Presenter of the replace screens, with two jobs. One is copying a face file over a target file
 * off the main thread. The other is the BLE side: scanning for watches by name, and connecting to
 * a paired watch to read its serial. Results reach the screen through viewState, supplied by
 * MainPresenter$$ViewStateProvider. Found devices are kept in a map keyed by MAC address. The
 * connection steps run in ConnectionConsumer, SerialMapper and SerialConsumer, which write back
 * into the presenter. bleClientHolder must be set first, or startScan and connectPaired do nothing
 * on the BLE side.
 */
package com.selriro.st.presenter

import androidx.fragment.app.FragmentActivity
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import com.selriro.st.utilities.NormezoService
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import com.selriro.st.ktln.prepareConnectionObservable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import java.io.File
import java.util.TreeMap

/**
 * The replace screens' presenter: writes the face over the chosen face file and tells the screen
 * how it went.
 */
class MainPresenter : MvpPresenter<InstallView>() {
    @JvmField
    val helper = PresenterHelper()

    /**
     * Reads the whole face into memory and writes it over target, replacing target's previous
     * content.
     */
    fun replaceFile(face: File, target: File) {
        viewState.setLoading(true)
        // The CoroutineScope is new for each call and not tied to the presenter, so destroying the
        // presenter does not cancel a copy in progress.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                target.writeBytes(face.readBytes())
                // View calls are switched back to the main thread.
                withContext(Dispatchers.Main) {
                    viewState.setLoading(false)
                    viewState.updateState(true)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { viewState.showError(e) }
            }
        }
    }

    var bleClientHolder: RxBleClient? = null
    var bleDevice: RxBleDevice? = null
    var connection: RxBleConnection? = null
    var watchModel: String? = null
    var installing = false
    /**
     * Keyed by MAC address, so a watch seen again replaces its entry instead of adding a second
     * one; the TreeMap keeps entries sorted by address.
     */
    private val devices = TreeMap<String, ScanResult>()
    @JvmField
    val scanActive: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private var scan: Disposable? = null

    fun clearDevices() = devices.clear()

    /** Scans for watches whose name holds [name]; each new one is shown with those found before. */
    fun startScan(name: String) {
        // scanActive and updateState(true) are sent even when bleClientHolder is null and no scan
        // starts.
        scanActive.onNext(true)
        viewState.updateState(true)
        // The name match ignores case, and devices with no name never match; for example, "band"
        // matches "Mi Smart Band 5". Each hit is posted as a copy of the map, so the screen never
        // holds the live map.
        scan = bleClientHolder?.scanBleDevices(ScanSettings.Builder().build())
            ?.filter { it.bleDevice.name?.contains(name, true) == true }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                devices[it.bleDevice.macAddress] = it
                viewState.showFoundBands(TreeMap(devices))
            }, { viewState.showError(it) })
    }

    fun stopScan() {
        // Ends the scan subscription; the devices found so far stay until clearDevices.
        scan?.dispose()
        scanActive.onNext(false)
    }

    /** Connects to the paired watch at [address] and reads its serial. */
    fun connectPaired(address: String) {
        bleDevice = bleClientHolder?.getBleDevice(address)
        // With bleClientHolder null, bleDevice becomes null and this returns before anything is
        // subscribed.
        val connection = bleDevice?.prepareConnectionObservable(Observable.never<Unit>()) ?: return
        // The same observable is subscribed twice: once to store the connection and show the
        // device, and once to read the serial. With ON_ERROR_MISSING, errors are not handled here,
        // and RxJava reports them through its global error handler.
        connection.subscribe(ConnectionConsumer(this), Functions.ON_ERROR_MISSING)
        connection.flatMapSingle(SerialMapper(this)).subscribe(SerialConsumer(this), Functions.ON_ERROR_MISSING)
    }
}

/** Keeps the watch connection in the presenter. */
class ConnectionConsumer(private val presenter: MainPresenter) : Consumer<RxBleConnection> {
    override fun accept(connection: RxBleConnection) {
        presenter.connection = connection
        // Uses whatever bleDevice the presenter holds when the connection arrives.
        presenter.bleDevice?.let { presenter.viewState.showDevice(it) }
    }
}

/** Reads the watch's serial number over the connection. */
class SerialMapper(private val presenter: MainPresenter) : Function<RxBleConnection, Single<ByteArray>> {
    override fun apply(connection: RxBleConnection): Single<ByteArray> =
        connection.readCharacteristic(NormezoService.UUID_CHARACTERISTIC_SERIAL)
}

/** Hands the serial read to the screen. */
class SerialConsumer(private val presenter: MainPresenter) : Consumer<ByteArray> {
    /**
     * The raw serial bytes are passed on unconverted.
     */
    override fun accept(serial: ByteArray) = presenter.viewState.showWatchData(WatchData.Serial(serial))
}

/** The activity of the presenter's screen. */
class PresenterHelper {
    /**
     * Null until attachActivity is called.
     */
    var activity: FragmentActivity? = null

    fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
    }
}
