/*
 * Keeps one TraceSettingStore per product id, held weakly so that an unused store can be
 * garbage-collected and is then rebuilt on the next get.
 */
package com.heytap.okhttp

import com.heytap.common.Logger
import com.heytap.okhttp.trace.TraceSettingStore
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object TraceSettingCache {

    private val cache by lazy {
        ConcurrentHashMap<String, WeakReference<TraceSettingStore>>()
    }

    fun get(productId: String, logger: Logger?): TraceSettingStore {
        require(productId.isNotBlank()) { "productId can not be blank!" }
        val store = cache[productId]?.get()
        if (store != null) {
            return store
        }
        // The logger is used only when a store is created, so a cached store keeps the logger it
        // was built with.
        return TraceSettingStore(logger).apply {
            cache[productId] = WeakReference(this)
        }
    }
}
