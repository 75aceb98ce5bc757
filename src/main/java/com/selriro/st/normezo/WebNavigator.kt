package com.selriro.st.normezo

import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.selriro.st.R
import com.selriro.st.normezo.obj.TokenInfo

/** Where the account page goes: a page in its web view, back, or the tracker page with the tokens. */
class WebNavigator(private val fragment: Fragment) {
    fun open(url: String) {
        fragment.view?.findViewById<WebView>(R.id.webView)?.loadUrl(url)
    }

    fun back() {
        fragment.findNavController().navigateUp()
    }

    fun toTracker(info: TokenInfo) {
        fragment.findNavController().navigate(R.id.zeppFragment, bundleOf("token" to info))
    }
}
