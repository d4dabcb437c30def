package com.heytap.okhttp.extension.retry

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Shares one RetryLogic per product id, held weakly, so an instance that has been collected is
 * replaced by a new one on the next get.
 */
object RetryLogicCache {

    private val cache: ConcurrentHashMap<String, WeakReference<RetryLogic>> by lazy {
        ConcurrentHashMap<String, WeakReference<RetryLogic>>()
    }


    fun get(productId: String): RetryLogic {
        // Blank ids are rejected before any cache lookup.
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        return cache[productId]?.get() ?: RetryLogic().apply {
            cache[productId] = WeakReference(this)
        }
    }
}
