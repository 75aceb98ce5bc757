package com.selriro.st.listeners

import android.view.View
import android.widget.AdapterView
import com.polidea.rxandroidble2.scan.ScanSettings
import com.selriro.st.R
import com.selriro.st.bleza.StartActBle
import io.reactivex.android.schedulers.AndroidSchedulers

/** Scans for watches: each one found goes into the screen's list, ordered by name. */
class SearchClickListener(private val activity: StartActBle) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.subscription = activity.manager.scanBleDevices(ScanSettings.Builder().build())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                activity.devicesByName[result.bleDevice.name ?: result.bleDevice.macAddress] = result
                activity.items.clear()
                activity.items.addAll(activity.devicesByName.values)
                activity.adapter.notifyDataSetChanged()
            }, { activity.infoText.text = it.localizedMessage })
    }
}

/** A tapped watch becomes the chosen device: the scan stops and the card shows its name and MAC. */
class DeviceItemClickListener(private val activity: StartActBle) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        activity.subscription?.dispose()
        activity.installer = activity.items[position].bleDevice
        activity.nameText.text = activity.installer.name
        activity.addressText.text = activity.installer.macAddress
    }
}

/** Forgets the chosen watch. */
class RemoveDeviceClickListener(private val activity: StartActBle) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.installer = null
        activity.addressText.text = "--:--:-:--:--:"
        activity.infoText.text = activity.getString(R.string.not_connected)
    }
}

class BackClickListener(private val activity: StartActBle) : View.OnClickListener {
    override fun onClick(v: View?) = activity.onBackPressed()
}

/** imageView36: the code gives this tap no work it tells of. */
class ImageClickListener(private val activity: StartActBle) : View.OnClickListener {
    override fun onClick(v: View?) {}
}

object ButtonListeners {
    /** button36: captures nothing from the screen, and the code gives it no work it tells of. */
    @JvmField
    val BUTTON_36 = View.OnClickListener { }
}
