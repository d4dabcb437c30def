/*
 * Applies one network event to a weakly held DualNetworkManager and reports which type the event
 * really belongs to. A Wi-Fi event whose network carries CAPABILITY is treated as sub Wi-Fi. A
 * Wi-Fi event for the network already stored as sub Wi-Fi is dropped. Otherwise the matching
 * network slot on the manager is set or cleared. The returned type tells NetworkObserverGroup
 * which observers to notify, and null means notify none.
 */
package com.heytap.okhttp.extension.dual

import android.content.Context
import android.net.Network
import com.heytap.common.bean.NetworkType
import java.lang.ref.WeakReference

class InnerNetworkObserver(
    private val networkManagerRef: WeakReference<DualNetworkManager>,
    private val networkType: NetworkType
) {

    /**
     * Returns the real type after storing the network. If the manager has been garbage collected,
     * nothing is stored and the incoming type is returned unchanged, so observers of that type are
     * still told.
     */
    fun onAvailable(network: Network?, type: NetworkType): NetworkType? {
        val networkManager = networkManagerRef.get()
        networkManager?.also {
            it.logger?.d("DualNetworkManager", "onAvailable: $type , id: $network")
            var realType = type
            if (NetworkType.WIFI == type && isSubWifi(it.context, network)) {
                realType = NetworkType.SUB_WIFI
            }
            it.logger?.d("DualNetworkManager", "onAvailable: real $realType")
            // 与副 Wi-Fi 是同一网络时忽略
            if (realType == NetworkType.WIFI
                && network.toString() == it.getSubWifiNetwork(false).toString()
            ) {
                // Example: a Wi-Fi callback for a network whose toString equals that of the stored
                // sub Wi-Fi network ends here, and the group notifies no one.
                return null
            }
            if (NetworkType.WIFI == realType) {
                // Only the change from no Wi-Fi to Wi-Fi calls resetCellularObserver. A switch
                // from one Wi-Fi network to another just replaces the stored network.
                if (it.wifiNet == null) {
                    // 首次获得 wifi，重置 cellular 观察者
                    it.setWifiNetwork(network)
                    it.resetCellularObserver()
                } else {
                    // wifi -> wifi
                    it.setWifiNetwork(network)
                }
            } else if (NetworkType.CELLULAR == realType) {
                it.setCellularNetwork(network)
            } else if (NetworkType.SUB_WIFI == realType) {
                // sub_wifi
                it.setSubWifiNetwork(network)
            }
            return realType
        }
        return type
    }

    /**
     * Mirrors onAvailable, but clears the slot for the real type instead of storing the network.
     */
    fun onLost(network: Network?, type: NetworkType): NetworkType? {
        val networkManager = networkManagerRef.get()
        networkManager?.also {
            it.logger?.d("DualNetworkManager", "onLost: $type , id: $network")
            var realType = type
            if (NetworkType.WIFI == type && isSubWifi(it.context, network)) {
                realType = NetworkType.SUB_WIFI
            }
            it.logger?.d("DualNetworkManager", "onLost: real $realType")
            // 与副 Wi-Fi 是同一网络时忽略
            if (realType == NetworkType.WIFI
                && network.toString() == it.getSubWifiNetwork(false).toString()
            ) {
                return null
            }
            if (NetworkType.WIFI == realType) {
                // wifi
                it.setWifiNetwork(null)
            } else if (NetworkType.CELLULAR == realType) {
                // cellular
                it.setCellularNetwork(null)
            } else if (NetworkType.SUB_WIFI == realType) {
                // sub_wifi
                it.setSubWifiNetwork(null)
            }
            return realType
        }
        return type
    }

    fun getType(): NetworkType {
        return networkType
    }

    /**
     * Returns false when getNetworkCapabilities yields no capabilities record for the network.
     */
    private fun isSubWifi(context: Context, network: Network?): Boolean {
        var result = false
        val connectivityManager = DualNetworkMonitor.getConnectivityManager(context)
        connectivityManager?.also {
            val capabilities = it.getNetworkCapabilities(network)
            capabilities?.also { info ->
                result = info.hasCapability(DualNetworkMonitor.CAPABILITY)
            }
        }
        return result
    }

}
