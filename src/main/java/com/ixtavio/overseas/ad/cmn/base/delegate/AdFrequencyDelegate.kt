package com.ixtavio.overseas.ad.cmn.base.delegate

import android.content.Context

/**
 * Keeps when each posId's ads were last exposed, for frequency limits.
 */
object AdFrequencyDelegate {
    private const val SP_NAME = "ov_ad_frequency"

    fun recordAdExpTime(context: Context?, posId: String?) {
        // With no context or no posId nothing is recorded.
        if (context == null || posId == null) return
        // Each exposure replaces the last time for the posId, in wall-clock milliseconds; apply
        // writes to disk in the background.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(posId, System.currentTimeMillis()).apply()
    }
}
