package com.selriro.st.afrag

import android.graphics.BitmapFactory
import android.net.wifi.WifiInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.selriro.st.R
import com.selriro.st.ktln.ResultWFZ
import com.selriro.st.ktln.pathSaveFile
import java.io.File

/** The unpacked face: its description.xml texts, size and preview. */
class FileInfoObserver(private val fragment: IWFZXFragment) : Observer<File?> {
    override fun onChanged(value: File?) {
        val view = fragment.view ?: return
        val file = value ?: return
        val desc = fragment.ftpViewModel.pathFileDesc.value ?: emptyMap()
        view.findViewById<TextView>(R.id.tvNameIWF).text = desc["Title"] ?: file.name
        view.findViewById<TextView>(R.id.tvIWFInfo).text = "${desc["Author"]}\nver.${desc["Version"]} size: ${file.length() / 1000} kb."
        val preview = File(fragment.requireContext().cacheDir, pathSaveFile(fragment.requireContext(), file) + "/" + desc["Preview"])
        if (preview.isFile) view.findViewById<ImageView>(R.id.img_install).setImageBitmap(BitmapFactory.decodeFile(preview.path))
    }
}

/** The watch hotspot the phone has joined. */
class WifiStateObserver(private val fragment: IWFZXFragment) : Observer<WifiInfo?> {
    override fun onChanged(value: WifiInfo?) {
        val view = fragment.view ?: return
        view.findViewById<View>(R.id.incl_dev).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.textView139).text = value?.ssid?.trim('"')
        view.findViewById<TextView>(R.id.txtInfoWatch).text = value?.bssid
    }
}

/** While the install talks to the watch: the progress bar instead of the install button. */
class ConnectionObserver(private val fragment: IWFZXFragment) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        val view = fragment.view ?: return
        view.findViewById<View>(R.id.progressBar11).visibility = if (value == true) View.VISIBLE else View.INVISIBLE
        view.findViewById<View>(R.id.bt_set_on_search).visibility = if (value == true) View.INVISIBLE else View.VISIBLE
    }
}

/** Ready: the face is unpacked and can be installed. */
class ResultObserver(private val fragment: IWFZXFragment) : Observer<ResultWFZ?> {
    override fun onChanged(value: ResultWFZ?) {
        if (value != ResultWFZ.Ready) return
        fragment.view?.findViewById<TextView>(R.id.bt_set_on_search)?.text = fragment.getString(R.string.inst_watch)
    }
}

/** The step of the install, as a message. */
class ProgressObserver(private val fragment: IWFZXFragment) : Observer<Int?> {
    override fun onChanged(value: Int?) {
        fragment.view?.findViewById<TextView>(R.id.tv_info_progress)?.text = value?.let { fragment.getString(it) }
    }
}

/** The screen's buttons: 0 button50 the favourites, 1 textView138 the saved faces, 2 bt_info_inst the watch sync list, 3 bt_set_on_search the install, 4 backInstBin back. */
class ClickAction(private val index: Int, private val fragment: IWFZXFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        when (index) {
            0 -> fragment.findNavController().navigate(R.id.inst_fav_fragment)
            1 -> IWFZXFragment.showSavedDialog(fragment)
            2 -> IWFZXFragment.showSyncList(fragment)
            3 -> fragment.ftpViewModel.startInstall()
            else -> fragment.findNavController().popBackStack()
        }
    }
}
