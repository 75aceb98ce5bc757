package com.selriro.st.ktln

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Watches the connection in a child of the given coroutine context, so it stops when that context
 * is cancelled.
 */
class NetworkState(coroutineContext: CoroutineContext, context: Context) {
    val connected = MutableLiveData(isNetworkConnected(context))

    init {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { connected.postValue(true) }
            override fun onLost(network: Network) { connected.postValue(isNetworkConnected(context)) }
        }
        CoroutineScope(coroutineContext).launch {
            cm.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
            try { awaitCancellation() } finally { cm.unregisterNetworkCallback(callback) }
        }
    }

    /** The body of a GET (the card's thumbnail), null when it fails. */
    fun getBytes(url: String): ByteArray? = fetchBytes(url)
}
