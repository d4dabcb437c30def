package com.heytap.okhttp.extension.util

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.http.detector.NetworkDetectorManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 *@Desc 网络探测器
 */
object HttpDetector {

    /**
     * Weak values let a detector be collected once no caller holds it; the next create() for that
     * productId then builds a fresh one.
     */
    private val cache by lazy {
        ConcurrentHashMap<String, WeakReference<NetworkDetectorManager>>()
    }

    /**
     * Get the cached [NetworkDetectorManager] for the given productId, or create a new one.
     * @param context Context
     * @param productId productId
     * @param cloudConfigCtrl CloudConfigCtrl
     * @param threadPool ExecutorService。default is SingleThreadExecutor.
     */
    fun create(
        context: Context,
        productId: String,
        cloudConfigCtrl: CloudConfigCtrl,
        threadPool: ExecutorService = Executors.newSingleThreadExecutor()
    ): NetworkDetectorManager {
        // A blank productId would share one cache slot across unrelated products, so it is
        // rejected up front.
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }

        // 优先从缓存中获取
        val detector = cache[productId]?.get()
        if (detector != null) {
            return detector
        }

        // 创建新的实例并缓存
        val newDetector =
            NetworkDetectorManager(context, productId, cloudConfigCtrl, threadPool)
        // Check-then-put is not atomic: two threads missing at once each build a detector and the
        // later put wins the slot.
        cache[productId] = WeakReference(newDetector)

        return newDetector
    }

}
