package com.selriro.st.normezo

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selriro.st.normezo.obj.TokenInfo
import com.selriro.st.obj.Const
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fitness account sign-in (WebFragment) and its tokens (ZeppFragment): the sign-in page ends on
 * the redirect address with an access code, which is exchanged for the account's tokens.
 */
class TokenViewModel(private val repository: ApiRepository) : ViewModel() {
    var navigator: WebNavigator? = null
    var info: TokenInfo? = null
    val api: NormezoService get() = repository.service
    val tracker = MutableLiveData<TrackerResponse?>()

    @Suppress("OVERRIDE_DEPRECATION")
    val webViewClient: WebViewClient? = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = onRedirect(Uri.parse(url))
    }

    /** Takes the access code off the redirect; other pages load as usual. */
    fun onRedirect(url: Uri): Boolean {
        val code = url.getQueryParameter("access") ?: return false
        viewModelScope.launch(Dispatchers.IO) {
            val answer = try {
                repository.service.login(Const.bodyRequest(code)).execute().body()
            } catch (e: Exception) {
                null
            }
            if (answer?.token_info?.app_token != null) withContext(Dispatchers.Main) {
                info = answer
                navigator?.toTracker(answer)
            }
        }
        return true
    }

    /** Yes: open the account's sign-in page. */
    fun clickYes() {
        navigator?.open(Const.authUrlNormezo())
    }

    /** No: leave the account page. */
    fun clickNo() {
        navigator?.back()
    }

    fun buildHeaders(appToken: String): Map<String, String> = mapOf("apptoken" to appToken)
}

class ViewModelFactory(private val repository: ApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TokenViewModel(repository) as T
}
