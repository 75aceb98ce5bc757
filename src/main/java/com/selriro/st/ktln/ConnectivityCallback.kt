/*
 * A ConnectivityManager network callback. It queries the internet capability when capabilities
 * change and takes no action when a network is lost.
 */
package com.selriro.st.ktln

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class ConnectivityCallback() : ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(
        network: Network,
        capabilities: NetworkCapabilities
    ) {

        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    override fun onLost(network: Network) {

    }


}
