package com.ixtavio.overseas.ad.api.manager.netstate

import android.content.Context

/**
 * Prefers the followed state, so most checks skip the system call.
 */
object NetStateHelper {

    /**
     * The state NetworkStateManager follows, or the system's answer before it runs.
     */
    @JvmStatic
    fun isNetAvailable(context: Context?): Boolean =
        NetworkStateManager.isNetAvailable() ?: NetworkStateManager.isConnected(context)
}
