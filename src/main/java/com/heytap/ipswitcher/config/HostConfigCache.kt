/*
 * Hands out one HostConfigManager per non-blank productId, held only through weak references, so a
 * manager no longer referenced elsewhere can be collected and a new one is built on the next get.
 */
package com.heytap.ipswitcher.config

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object HostConfigCache {
    private val cache by lazy {
        ConcurrentHashMap<String, WeakReference<HostConfigManager>>()
    }
    internal fun get(productId: String, heyCenter: HeyCenter,
                     cloudConfigCtrl: CloudConfigCtrl): HostConfigManager {
        require(productId.isNotBlank()) { "productId can not be blank!" }
        return cache[productId]?.get() ?: HostConfigManager(heyCenter,cloudConfigCtrl)
            .also {
                cache[productId] = WeakReference(it)
            }
    }
}
