/*
 * Contract for receiving network availability and loss events; getType names the network type an
 * observer listens for.
 */
package com.heytap.okhttp.extension.dual

import android.net.Network
import com.heytap.common.bean.NetworkType

interface INetworkObserver {
    fun onAvailable(network: Network?, type: NetworkType)
    fun onLost(network: Network?, type: NetworkType)
    fun getType(): NetworkType
}
