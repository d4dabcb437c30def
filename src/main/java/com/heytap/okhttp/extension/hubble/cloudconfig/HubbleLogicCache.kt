/*
 * Hands out one HubbleConfigLogic per non-blank product id, held only weakly, so an instance that
 * has been garbage-collected is rebuilt on the next lookup.
 */
package com.heytap.okhttp.extension.hubble.cloudconfig

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object HubbleLogicCache {
    private val cache by lazy { ConcurrentHashMap<String, WeakReference<HubbleConfigLogic>?>() }
    fun get(productId: String): HubbleConfigLogic {
        if (productId.isBlank()) throw IllegalArgumentException("productId can not be blank!")
        cache[productId]?.get()?.let { return it }
        // Stores a new instance when the entry is missing or cleared.
        return HubbleConfigLogic().also { cache[productId] = WeakReference(it) }
    }
}
