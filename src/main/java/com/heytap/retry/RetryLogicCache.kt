/*
 * Hands out one RetryLogic per non-blank product id, held only through a weak reference. A new
 * instance is built whenever the old one has been collected.
 */
package com.heytap.retry

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

@Deprecated(message = "move to okhttp3_extension module", replaceWith = ReplaceWith(expression = "com.heytap.okhttp.extension.retry.RetryLogicCache", imports = []))
object RetryLogicCache {
    private val cache by lazy {
        ConcurrentHashMap<String, WeakReference<RetryLogic>>()
    }

    fun get(productId: String): RetryLogic {

        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }

        val logic =cache[productId]?.get()

        return if (logic != null) {
            logic
        } else {
            val newLogic = RetryLogic()

            // Overwrites any cleared reference stored for this id.
            cache[productId]= WeakReference(newLogic)

            newLogic
        }
    }

}
