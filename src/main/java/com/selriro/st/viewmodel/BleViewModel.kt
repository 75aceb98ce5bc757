/*
 * Holds the state of the .bin installer's BLE side: a connection observable set from outside, the
 * firmware file and bytes, and LiveData for the screen. write takes the first connection the
 * observable emits and writes one characteristic value, posting the result or error. writeFirmware
 * splits data into such writes. Subscriptions go into compositeDisposable, which disconnect clears
 * and onCleared disposes.
 */
package com.selriro.st.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import com.selriro.st.utilities.NormezoService
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.UUID

/**
 * The BLE side of the .bin installer: the watch's connection (RxAndroidBle), the firmware being
 * sent and the writes to it, each queued on the connection in call order.
 */
class BleViewModel : ViewModel() {
    /**
     * Only loadFile sets it.
     */
    var firmwareFile: File? = null
        private set
    var firmwareBytes: ByteArray? = null
    var packetSize = 20
    var deviceModel = ""
    var connectionObservable: Observable<RxBleConnection>? = null
    val rxDevice = MutableLiveData<RxBleDevice?>()
    /**
     * disconnect emits here; a PublishSubject delivers only to current subscribers, so a later
     * subscriber misses earlier emissions.
     */
    val disconnectTrigger: PublishSubject<Unit> = PublishSubject.create()
    val compositeDisposable = CompositeDisposable()

    val serial = MutableLiveData<String>()
    val scanResults = MutableLiveData<List<ScanResult>?>()
    val connectionState = MutableLiveData<Int>()
    val progressVisible = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
    val writeState = MutableLiveData<ByteArray>()
    val errorText = MutableLiveData<String>()
    val deviceModelLive = MutableLiveData<String>()
    val installState = MutableLiveData<Boolean>()
    val deviceInfo = MutableLiveData<String>()
    val notifyState = MutableLiveData<ByteArray>()
    val batteryState = MutableLiveData<Int>()
    val pairState = MutableLiveData<Boolean>()
    val gattState = MutableLiveData<Int>()

    fun loadFile(file: File) {
        firmwareFile = file
    }

    fun write(uuid: UUID, data: ByteArray) {
        // firstOrError takes the current connection, or fails if the observable completes first.
        // With no observable set, the write is skipped without any error. postValue lets this run
        // from any thread, and an error with no message posts an empty string.
        connectionObservable?.firstOrError()?.flatMap { it.writeCharacteristic(uuid, data) }
            ?.subscribe({ writeState.postValue(it) }, { errorText.postValue(it.localizedMessage ?: "") })
            ?.let { compositeDisposable.add(it) }
    }

    /** The whole firmware to the data characteristic in writes of at most mtu bytes. */
    fun writeFirmware(data: ByteArray, mtu: Int) {
        // Starts at 0, then mtu, then 2·mtu: for example, 50 bytes with mtu 20 become writes of
        // 20, 20 and 10 bytes. Empty data makes no writes, and mtu must be positive or step
        // throws.
        for (start in data.indices step mtu) {
            write(NormezoService.UUID_CHARACTERISTIC_FIRMWARE_DATA, data.copyOfRange(start, minOf(start + mtu, data.size)))
        }
    }

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /** Scanning runs in the scan sheet; here it only clears the results. */
    fun stopScan() {
        scanResults.postValue(null)
    }

    fun disconnect() {
        Log.i("BleViewModel", "disconnect")
        // The trigger is emitted before clear. clear disposes every held subscription but keeps
        // the container usable for new ones.
        disconnectTrigger.onNext(Unit)
        compositeDisposable.clear()
    }

    fun setMessage(text: String) {
        message.postValue(text)
    }

    fun setProgressVisible(visible: Boolean) {
        progressVisible.postValue(visible)
    }

    override fun onCleared() {
        // After dispose, any later add disposes its argument at once.
        compositeDisposable.dispose()
    }
}
