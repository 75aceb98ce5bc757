package com.selriro.st.presenter

import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import com.selriro.st.model_bin.InfoStat
import moxy.MvpView
import java.util.TreeMap

/**
 * An installer screen as its presenter sees it (ktln_frag.ReplaceFragment, ReplaceQ).
 */
interface InstallView : MvpView {
    fun showError(ex: Throwable)

    fun updateState(state: Boolean)

    fun setLoading(loading: Boolean)

    fun showFoundBands(ls: TreeMap<String, ScanResult>)

    fun showDevice(dev: RxBleDevice)

    fun showWatchData(watchData: WatchData)

    fun showInfoStat(infoStat: InfoStat)
}

/** What the watch reports of itself (a parameter type of InstallView): its battery or serial bytes. */
sealed class WatchData(val data: ByteArray) {
    class Battery(data: ByteArray) : WatchData(data)
    class Serial(data: ByteArray) : WatchData(data)
}
