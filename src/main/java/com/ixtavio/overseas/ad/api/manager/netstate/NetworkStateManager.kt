package com.ixtavio.overseas.ad.api.manager.netstate

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.ixtavio.cmn.an.syssvc.conn.ConnMgrTool
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

/**
 * Follows the default network once [init] has run, so the SDK knows whether it is online without
 * asking the system each time.
 */
object NetworkStateManager {

    private const val TAG = "NetworkStateManager"

    /**
     * Null means not following. Written from network callbacks on other threads, hence volatile.
     */
    @Volatile
    private var netAvailable: Boolean? = null

    /**
     * Failures are only logged: the SDK then asks the system at each check.
     */
    @JvmStatic
    @Synchronized
    fun init(context: Context?) {
        // Returns if already following or if there is no context, so a repeat call registers no
        // second callback.
        if (netAvailable != null || context == null) {
            return
        }
        try {
            val appContext = context.applicationContext
            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Read before the callback is registered, so the state is known at once.
            netAvailable = isConnected(appContext)
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    netAvailable = true
                }

                override fun onLost(network: Network) {
                    // Another network may still be up when one is lost, so the system is asked
                    // again.
                    netAvailable = isConnected(appContext)
                }
            })
        } catch (t: Throwable) {
            // Back to null, so checks fall through to the system.
            netAvailable = null
            AdLogUtils.e(TAG, "init", t)
        }
    }

    /**
     * What the system says now: whether there is a connected network.
     */
    fun isConnected(context: Context?): Boolean = ConnMgrTool.getNetEnv(context) != "NONE"

    /**
     * Null until [init] has run.
     */
    @JvmStatic
    fun isNetAvailable(): Boolean? = netAvailable
}
