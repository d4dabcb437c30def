/*
 * Forwards system onAvailable and onLost callbacks to an INetworkObserver, tagged with the type
 * fixed at construction; a null observer receives nothing.
 */
package com.heytap.okhttp.extension.dual

import android.net.ConnectivityManager
import android.net.Network
import com.heytap.common.bean.NetworkType

internal class NetworkCallbackWrapper(
    private val type: NetworkType,
    private val networkObserver: INetworkObserver?
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        networkObserver?.onAvailable(
            network,
            type
        )
    }

    override fun onLost(network: Network) {
        networkObserver?.onLost(
            network,
            type
        )
    }
}
