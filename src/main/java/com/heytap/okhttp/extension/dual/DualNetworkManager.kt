package com.heytap.okhttp.extension.dual

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.heytap.common.Logger
import com.heytap.common.bean.NetworkType
import java.lang.ref.WeakReference
import java.net.Socket
import okhttp3.Address

/**
 * This class is responsible for managing the connection to the associated network
 * including, wifi, cellular network and sub-wifi.
 */
class DualNetworkManager private constructor(val context: Context,
                                             private val networkObserverGroup: NetworkObserverGroup = NetworkObserverGroup(),
                                             private val networkMonitor: DualNetworkMonitor = DualNetworkMonitor(context, networkObserverGroup)) {
    @Volatile
    private var dualConfig: IDualConfig? = null
    /**
     * Each observer is created by the matching request method and stays non-null until that type
     * is unregistered. resetCellularObserver uses the presence of the cellular observer to decide
     * whether to register again.
     */
    @Volatile
    private var wifiObserver: InnerNetworkObserver? = null
    @Volatile
    private var cellularObserver: InnerNetworkObserver? = null
    @Volatile
    private var subWifiObserver: InnerNetworkObserver? = null
    /**
     * These fields cache the last network seen for each type. initNetwork seeds them and the
     * setters update them. getNetwork re-checks capabilities before it trusts a cached value, so a
     * stale entry is not handed out when a check is requested.
     */
    @Volatile
    internal var wifiNet: Network? = null
    @Volatile
    internal var subWifiNet: Network? = null
    @Volatile
    internal var cellularNet: Network? = null
    @Volatile
    internal var logger: Logger? = null
    /**
     * These flags are set when Network.bindSocket throws for that type, and while a flag is set,
     * suggestNetwork falls back to DEFAULT. A flag is cleared by a later successful bind, by a
     * setter receiving a non-null network, or by unregistering the type.
     */
    @Volatile
    private var wifiBindFail: Boolean = false
    @Volatile
    private var cellularBindFail: Boolean = false
    @Volatile
    private var subWifiBindFail: Boolean = false

    companion object {
        const val TAG = "DualNetworkManager"
        @Volatile
        private var sInstance: DualNetworkManager? = null

        @JvmStatic
        fun getInstance(context: Context): DualNetworkManager {
            if (sInstance == null) {
                synchronized(DualNetworkManager::class.java) {
                    if (sInstance == null) {
                        sInstance = DualNetworkManager(context.applicationContext)
                    }
                }
            }
            return sInstance!!
        }

        @JvmStatic
        fun tryGetInstance(): DualNetworkManager? {
            return sInstance
        }
    }

    init {
        // Seeding the cache at construction lets availability queries answer before any monitor
        // callback arrives.
        initNetwork(context)
    }

    @TargetApi(21)
    private fun initNetwork(context: Context) {
        val connectivityManager: ConnectivityManager? = DualNetworkMonitor.getConnectivityManager(context)
        connectivityManager?.let {
            val networks = connectivityManager.allNetworks
            for (network in networks) {
                if (isSatisfied(network, NetworkType.WIFI)) {
                    wifiNet = network
                } else if (isSatisfied(network, NetworkType.CELLULAR)) {
                    cellularNet = network
                } else if (isSatisfied(network, NetworkType.SUB_WIFI)) {
                    subWifiNet = network
                }
            }
        }
    }

    @TargetApi(21)
    private fun isSatisfied(network: Network?, networkType: NetworkType): Boolean {
        network?.let {
            var isWifi = false
            var isCellular = false
            var hasInternet = false
            var isMeteredOrNotRoaming = false
            var isSubWifi = false

            val connectivityManager = DualNetworkMonitor.getConnectivityManager(context)
            connectivityManager?.let {

                val nc: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
                nc?.let {
                    // capability 30 marks the sub-wifi network
                    if (nc.hasCapability(DualNetworkMonitor.CAPABILITY)) {
                        isSubWifi = true
                        logger?.d(TAG, "subwifi is isSatisfied: $isSubWifi")
                    } else {
                        // Wi-Fi transport counts as WIFI only when the sub-wifi capability is
                        // absent, so one network never satisfies both WIFI and SUB_WIFI.
                        isWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        logger?.d(TAG, "wifi is isSatisfied: $isWifi")
                    }

                    isCellular = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    hasInternet = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    // NOT_ROAMING is checked only from API 28. Below that, this condition is
                    // treated as met.
                    isMeteredOrNotRoaming = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                    } else {
                        true
                    }
                }
            }
            // Example: a cellular network on API 29 with INTERNET but without NOT_ROAMING gives
            // isMeteredOrNotRoaming false, so CELLULAR is rejected. Checked as WIFI, the same
            // network fails only because isWifi is false. DEFAULT and any other type always give
            // false.
            return hasInternet && (isMeteredOrNotRoaming || networkType != NetworkType.CELLULAR) && when (networkType) {
                NetworkType.WIFI -> isWifi
                NetworkType.CELLULAR -> isCellular
                NetworkType.SUB_WIFI -> isSubWifi
                else -> false
            }
        }
        return false
    }

    @Synchronized
    internal fun setWifiNetwork(network: Network?) {
        wifiNet = network
        if (network != null) {
            wifiBindFail = false
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    internal fun getWifiNetwork(shouldCheckAvailable: Boolean): Network? {
        return if (shouldCheckAvailable) getNetwork(NetworkType.WIFI) else wifiNet
    }

    @Synchronized
    internal fun setSubWifiNetwork(network: Network?) {
        subWifiNet = network
        if (network != null) {
            subWifiBindFail = false
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    internal fun getSubWifiNetwork(shouldCheckAvailable: Boolean): Network? {
        return if (shouldCheckAvailable) getNetwork(NetworkType.SUB_WIFI) else subWifiNet
    }

    @Synchronized
    internal fun setCellularNetwork(network: Network?) {
        cellularNet = network
        if (network != null) {
            cellularBindFail = false
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    internal fun getCellularNetwork(shouldCheckAvailable: Boolean): Network? {
        return if (shouldCheckAvailable) getNetwork(NetworkType.CELLULAR) else cellularNet
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun isWifiAvailable(): Boolean {
        return isWifiAvailable(false)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun isSubWifiAvailable(): Boolean {
        return isSubWifiAvailable(false)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun isCellularAvailable(): Boolean {
        return isCellularAvailable(false)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun isWifiAvailable(shouldDoubleCheck: Boolean): Boolean {
        return getWifiNetwork(shouldDoubleCheck) != null
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun isSubWifiAvailable(shouldDoubleCheck: Boolean): Boolean {
        return getSubWifiNetwork(shouldDoubleCheck) != null
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun isCellularAvailable(shouldDoubleCheck: Boolean): Boolean {
        return getCellularNetwork(shouldDoubleCheck) != null
    }

    fun setLogger(logger: Logger) {
        this.logger = logger
    }

    fun setDualConfig(dualConfig: IDualConfig) {
        this.dualConfig = dualConfig
    }

    /**
     * Null is ignored. Observers added here go through addObserver, not addMainObserver, which the
     * request methods use for their internal observers.
     */
    fun registerObserver(observer: INetworkObserver?) {
        logger?.d(TAG, "registerObserver: ${observer?.getType()}")
        observer?.let {
            networkObserverGroup.addObserver(it)
        }
    }

    fun unregisterObserver(observer: INetworkObserver?) {
        logger?.d(TAG, "unregisterObserver: ${observer?.getType()}")
        observer?.let {
            networkObserverGroup.removeObserver(it)
        }
    }

    fun unregisterObservers() {
        networkObserverGroup.removeAll()
    }

    @TargetApi(21)
    @Synchronized
    fun requestNetwork(type: NetworkType) {
        when (type) {
            NetworkType.CELLULAR -> {
                requestCellularNetwork()
            }
            NetworkType.WIFI -> {
                requestWifiNetwork()
            }
            NetworkType.SUB_WIFI -> {
                requestSubWifiNetwork()
            }
            else -> {//Just ignore
            }
        }
    }

    @TargetApi(21)
    @Synchronized
    fun unregisterNetwork(type: NetworkType) {
        when (type) {
            NetworkType.CELLULAR -> {
                unregisterCellularNetwork()
            }
            NetworkType.WIFI -> {
                unregisterWifiNetwork()
            }
            NetworkType.SUB_WIFI -> {
                unregisterSubWifiNetwork()
            }
            else -> {//Just ignore
            }
        }
    }

    @TargetApi(21)
    @Synchronized
    private fun requestWifiNetwork() {
        if (wifiObserver == null) {
            val observer = InnerNetworkObserver(WeakReference(this), NetworkType.WIFI)
            wifiObserver = observer
            networkObserverGroup.addMainObserver(observer)
        }
        networkMonitor.registerNetwork(NetworkType.WIFI)
    }

    @TargetApi(21)
    @Synchronized
    private fun unregisterWifiNetwork() {
        // Stops monitoring first, then drops the observer and clears the cached network and
        // failure flag. Until WIFI is requested again, the unchecked getter returns null.
        networkMonitor.unregisterNetwork(NetworkType.WIFI)
        wifiObserver?.let {
            networkObserverGroup.removeMainObserver(it)
        }
        wifiObserver = null
        wifiNet = null
        wifiBindFail = false
    }

    @TargetApi(21)
    @Synchronized
    private fun requestSubWifiNetwork() {
        // Same pattern as WIFI: the SUB_WIFI observer is reused, but registration repeats on every
        // request.
        if (subWifiObserver == null) {
            val observer = InnerNetworkObserver(WeakReference(this), NetworkType.SUB_WIFI)
            subWifiObserver = observer
            networkObserverGroup.addMainObserver(observer)
        }
        networkMonitor.registerNetwork(NetworkType.SUB_WIFI)
    }

    @TargetApi(21)
    @Synchronized
    private fun unregisterSubWifiNetwork() {
        networkMonitor.unregisterNetwork(NetworkType.SUB_WIFI)
        subWifiObserver?.let {
            networkObserverGroup.removeMainObserver(it)
        }
        subWifiObserver = null
        subWifiNet = null
        subWifiBindFail = false
    }

    @TargetApi(21)
    @Synchronized
    private fun requestCellularNetwork() {
        // The cellular observer is reused here, and resetCellularObserver relies on this path to
        // register again without adding a second observer.
        if (cellularObserver == null) {
            val observer = InnerNetworkObserver(WeakReference(this), NetworkType.CELLULAR)
            cellularObserver = observer
            networkObserverGroup.addMainObserver(observer)
        }
        networkMonitor.registerNetwork(NetworkType.CELLULAR)
    }

    @TargetApi(21)
    @Synchronized
    private fun unregisterCellularNetwork() {
        networkMonitor.unregisterNetwork(NetworkType.CELLULAR)
        cellularObserver?.let {
            networkObserverGroup.removeMainObserver(it)
        }
        cellularObserver = null
        cellularNet = null
        cellularBindFail = false
    }

    /**
     * Addresses asking for DEFAULT are left as they are. Any other requested type is replaced with
     * what the type-based overload suggests.
     */
    private fun suggestNetwork(address: Address?) {
        if (address != null && address.network != NetworkType.DEFAULT) {
            address.network = suggestNetwork(address.network)
        }
    }

    @Synchronized
    private fun suggestNetwork(expected: NetworkType): NetworkType {
        val target = if (getNetwork(expected) != null) expected else NetworkType.DEFAULT
        if (target == NetworkType.CELLULAR && cellularBindFail || target == NetworkType.WIFI && wifiBindFail || target == NetworkType.SUB_WIFI && subWifiBindFail) {
            logger?.d(TAG, "request network $expected fall back to default")
            return NetworkType.DEFAULT
        }
        return target
    }

    @TargetApi(21)
    @Synchronized
    private fun getNetwork(networkType: NetworkType): Network? {
        val candidate: Network? = when (networkType) {
            NetworkType.WIFI -> wifiNet
            NetworkType.CELLULAR -> cellularNet
            NetworkType.SUB_WIFI -> subWifiNet
            else -> null
        }
        var available: Network? = null
        if (isSatisfied(candidate, networkType)) {
            logger?.d(TAG, "candidate is available")
            available = candidate
        } else if (NetworkType.CELLULAR == networkType && cellularNet != null) {
            innerCallOnLost(cellularNet, NetworkType.CELLULAR)
        } else if (NetworkType.WIFI == networkType && wifiNet != null) {
            innerCallOnLost(wifiNet, NetworkType.WIFI)

        } else if (NetworkType.SUB_WIFI == networkType && subWifiNet != null) {
            innerCallOnLost(subWifiNet, NetworkType.SUB_WIFI)
        }
        return available
    }

    @TargetApi(21)
    fun bindSocket(rawSocket: Socket?, networkType: NetworkType): NetworkType {
        var expected: NetworkType = networkType
        val target = NetworkType.DEFAULT
        try {
            logger?.d(TAG, "expected bind network: $expected")
            //apply network
            val network: Network? = getNetwork(expected)
            network?.let {
                // Network.bindSocket throws IOException when binding fails, for example on an
                // already connected socket, which sends control to the catch below.
                it.bindSocket(rawSocket)
                // The flags are written under the instance lock so they stay consistent with the
                // synchronized readers in suggestNetwork.
                synchronized(this) {
                    when (expected) {
                        NetworkType.CELLULAR -> cellularBindFail = false
                        NetworkType.WIFI -> wifiBindFail = false
                        NetworkType.SUB_WIFI -> subWifiBindFail = false
                        else -> {
                        }
                    }
                }
                logger?.d(TAG, "target network bind: $expected")
            } ?: run {
                logger?.d(TAG, "target network is null: $target")
                // No valid network was found, so DEFAULT is reported and the caller treats the
                // socket as unbound.
                expected = target
            }
        } catch (ioe: Throwable) {
            logger?.w(TAG, "bind socket error: $ioe")
            synchronized(this) {
                when (expected) {
                    NetworkType.CELLULAR -> {
                        cellularBindFail = true
                    }
                    NetworkType.WIFI -> {
                        wifiBindFail = true
                    }
                    NetworkType.SUB_WIFI -> {
                        subWifiBindFail = true
                    }
                    else -> {
                    }
                }
            }
            return target
        }
        return expected
    }

    private fun innerCallOnLost(network: Network?, type: NetworkType) {
        networkObserverGroup.onLost(network, type)
    }

    @Synchronized
    internal fun resetCellularObserver() {
        logger?.d(TAG, "resetCellularObserver")
        if (cellularObserver != null) {
            requestCellularNetwork()
        }
    }
}
