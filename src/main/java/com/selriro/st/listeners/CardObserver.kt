package com.selriro.st.listeners

import android.view.View
import androidx.lifecycle.Observer
import com.selriro.st.navFrag.FullCardF

/** The card's view model feeds by [kind]: 0 the downloaded file, 1 the favourite state, 2 the download progress. */
class CardObserver(private val kind: Int, private val fragment: FullCardF) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> fragment.onFileReceived(value as ByteArray?)
            1 -> if (value is Boolean) {
                fragment.isFav = value
                FullCardF.launchReloadButtonFav(fragment, FullCardF.DEFAULT_POSITION)
            }
            2 -> fragment.downloadProgress?.visibility = if (value == true) View.VISIBLE else View.INVISIBLE
        }
    }
}
