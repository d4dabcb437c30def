/*
 * Registers Android connectivity callbacks for cellular, Wi-Fi and sub Wi-Fi networks, keeping at
 * most one callback per type. Each callback is a NetworkCallbackWrapper that forwards onAvailable
 * and onLost to the shared NetworkObserverGroup. registerNetwork builds the NetworkRequest for the
 * type and stores its callback in the matching field. unregisterNetwork hands that callback back
 * to ConnectivityManager and clears the field, so the type can be registered again. Exceptions in
 * either method are swallowed by runCatching.
 */
package com.heytap.okhttp.extension.dual

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.heytap.common.bean.NetworkType

class DualNetworkMonitor(
    private val context: Context,
    private val networkObserverGroup: NetworkObserverGroup
) {

    companion object {
        // 副 Wi-Fi 网络的 capability 值
        const val CAPABILITY = 30

        const val TRANSPORT_WIFI_EXT = 8

        /**
         * Looks up the system ConnectivityManager from the given context on every call; nothing is
         * cached.
         */
        @JvmStatic
        fun getConnectivityManager(context: Context?): ConnectivityManager {
            return context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
    }

    /**
     * Each of these three fields holds the live callback for one type. Non-null means registered,
     * so a repeated registerNetwork for that type returns without making a second request.
     * unregisterNetwork sets the field back to null.
     */
    @Volatile
    private var wifiCallback: NetworkCallback? = null

    @Volatile
    private var cellularCallback: NetworkCallback? = null

    @Volatile
    private var subWifiCallback: NetworkCallback? = null

    fun registerNetwork(type: NetworkType) {
        // runCatching discards any exception, so a failing system call still lets the method
        // return normally. Because runCatching is inline, the return statements inside exit
        // registerNetwork itself.
        kotlin.runCatching {
            val connectivityManager = getConnectivityManager(context)
            val builder = NetworkRequest.Builder()
            if (NetworkType.CELLULAR == type) {
                /**
                 * 无线广域移动网路
                 */
                if (cellularCallback != null) {
                    return
                }
                // Cellular uses requestNetwork rather than a passive listener. This asks the
                // system to bring up and keep a cellular network with internet capability, even
                // while another network is the default.
                val networkRequest = builder.addCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                ).addTransportType(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                ).build()
                cellularCallback =
                    NetworkCallbackWrapper(
                        NetworkType.CELLULAR,
                        networkObserverGroup
                    )
                cellularCallback?.apply {
                    connectivityManager.requestNetwork(
                        networkRequest,
                        this
                    )
                }
            } else if (NetworkType.WIFI == type) {
                /**
                 * 无线局域网
                 */
                if (wifiCallback != null) {
                    return
                }
                val networkRequest = builder.addCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                ).addTransportType(
                    NetworkCapabilities.TRANSPORT_WIFI
                ).build()
                this.wifiCallback =
                    NetworkCallbackWrapper(
                        NetworkType.WIFI,
                        networkObserverGroup
                    )
                // Wi-Fi uses registerNetworkCallback, which only listens for matching networks and
                // does not ask the system to bring one up.
                wifiCallback?.apply {
                    connectivityManager.registerNetworkCallback(
                        networkRequest,
                        this
                    )
                }
            } else if (NetworkType.SUB_WIFI == type) {
                /**
                 * 副 Wi-Fi 网络
                 */
                if (subWifiCallback != null) {
                    return
                }
                // No transport type is set here, so the request matches any network with both
                // internet and the CAPABILITY capability. Like cellular, it is requested rather
                // than only observed.
                val networkRequest = builder.addCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                ).addCapability(
                    CAPABILITY
                ).build()
                this.subWifiCallback =
                    NetworkCallbackWrapper(
                        NetworkType.SUB_WIFI,
                        networkObserverGroup
                    )
                subWifiCallback?.apply {
                    connectivityManager.requestNetwork(
                        networkRequest,
                        this
                    )
                }
            }
        }
    }

    fun unregisterNetwork(type: NetworkType) {
        kotlin.runCatching {
            val connectivityManager = getConnectivityManager(context)
            if (NetworkType.CELLULAR == type) {
                /**
                 * 注销无线广域移动网路
                 */
                cellularCallback?.apply {
                    connectivityManager.unregisterNetworkCallback(this)
                }
                cellularCallback = null
            } else if (NetworkType.WIFI == type) {
                /**
                 * 注销无线局域网
                 */
                wifiCallback?.apply {
                    connectivityManager.unregisterNetworkCallback(this)
                }
                wifiCallback = null
            } else if (NetworkType.SUB_WIFI == type) {
                /**
                 * 注销副 Wi-Fi 网络
                 */
                subWifiCallback?.apply {
                    connectivityManager.unregisterNetworkCallback(
                        this
                    )
                }
                subWifiCallback = null
            }
        }
    }

}
