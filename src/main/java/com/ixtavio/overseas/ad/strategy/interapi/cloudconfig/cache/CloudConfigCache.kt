package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.cache

import android.content.Context
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * The cloud configs' key/value pairs, in memory and on disk, so the next start reads the last
 * values before the configs are fetched again.
 */
object CloudConfigCache {
    private const val SP_NAME = "ov_ad_cloud_config"
    private val memory = ConcurrentHashMap<String, String>()

    private fun prefs() = ContextHelper.getAppContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String?, value: String?) {
        // A null key or value is ignored, so put cannot remove an entry.
        if (key == null || value == null) return
        memory[key] = value
        // Memory is updated first so reads see the value at once. apply writes to disk later.
        // Without an app context only memory is kept.
        prefs()?.edit()?.putString(key, value)?.apply()
    }

    /**
     * A disk hit is copied into memory so later reads skip SharedPreferences.
     */
    @JvmStatic
    fun get(key: String): String? = memory[key] ?: prefs()?.getString(key, null)?.also { memory[key] = it }
}
