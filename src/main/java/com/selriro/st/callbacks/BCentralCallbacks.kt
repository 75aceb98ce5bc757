package com.selriro.st.callbacks

import android.widget.RadioGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.selriro.st.R
import com.selriro.st.afrag.BCentralFragment
import com.selriro.st.ktln.adress
import com.selriro.st.ktln.setPref
import com.selriro.st.ktln.show
import com.selriro.st.viewmodel.CardViewModel

// The observers and callbacks of the BLESSED installer (afrag.BCentralFragment); each holds the fragment.

private val BCentralFragment.card: CardViewModel
    get() = ViewModelProvider(requireActivity())[CardViewModel::class.java]

/** The install mode: 20-byte writes (radioButton155) or 244-byte writes, kept as pref "ble_instal". */
class CheckedChangeListener(private val f: BCentralFragment) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        setPref(f.requireContext(), "ble_instal", if (checkedId == R.id.radioButton155) "0" else "1")
        f.card.mtu = if (checkedId == R.id.radioButton155) 20 else 244
    }
}

/** A connect that could not start (no valid address saved): says why and opens the sync sheet. */
class ConnectCallback(private val f: BCentralFragment) : (String) -> Unit {
    override fun invoke(error: String) {
        if (!f.isAdded) return
        f.requireActivity().show(error)
        BCentralFragment.navigateToSyncScreen(f)
    }
}

class ConnectionObserver(private val f: BCentralFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (f.view == null) return
        f.updateConnectionButton()
        f.updateWatchInfo()
    }
}

/** The serial the watch reported is kept as pref "serial" and shown. */
class DeviceObserver(private val f: BCentralFragment) : Observer<String> {
    override fun onChanged(value: String) {
        setPref(f.requireContext(), "serial", value)
        if (f.view != null) f.updateWatchInfo()
    }
}

class ItemObserver(private val f: BCentralFragment) : Observer<String> {
    override fun onChanged(value: String) {
        if (f.view != null) f.setInfoProgressText(value)
    }
}

/** A MAC saved in the dialog: the screen shows the watch as paired. */
class MacObserver(private val f: BCentralFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (f.view == null) return
        f.requireView().findViewById<android.view.View>(R.id.incl_dev).visibility = android.view.View.VISIBLE
        f.updateWatchInfo()
        f.updateConnectionButton()
    }
}

/** 0: the watch confirmed the face -> the saved sheet; 1: transfer progress. */
class StateObserver(private val index: Int, private val f: BCentralFragment) : Observer<Any> {
    override fun onChanged(value: Any) {
        if (f.view == null) return
        when {
            index == 0 && value == true -> BCentralFragment.openSavedDialog(f)
            index == 1 -> BCentralFragment.updateInstallProgress(f, value as Int)
        }
    }
}

/** 0: a message, 1: an error (which also ends the progress). */
class EventObserver(private val index: Int, private val f: BCentralFragment) : Observer<String> {
    override fun onChanged(value: String) {
        if (!f.isAdded) return
        f.requireActivity().show(value)
        if (index == 1 && f.view != null) BCentralFragment.updateInstallProgress(f, 0)
    }
}

/** Connects to the saved watch, or when connected runs the install (enableSend sends the face). */
fun BCentralFragment.installFlow(enableSend: Boolean) {
    if (manager.isConnected()) card.startInstall(enableSend)
    else manager.connectTo(requireContext().adress(), card.connectSettings, ConnectCallback(this))
}

/** Leaving the screen drops the watch's connection unless a face is being sent. */
fun BCentralFragment.detachCleanup() {
    if (manager.central.isInstalling.value != true) manager.disconnect()
}
