package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig

import android.content.Context
import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.ixtavio.cmn.an.crypt.Base64Tool
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.cache.CloudConfigCache

/**
 * Queries the cloud config for the ad-server host of the region; when one is given it is used
 * instead of the strategy's ad-server URL.
 */
object AdServerCloudConfig {
    private const val TAG = "OVERSEAS_AD:CLOUD_CONFIG:ONLINE:AdServerCloudConfig"
    private const val CONFIG_CODE = "overseas_ad_server_host"
    private const val KEY_HOST = "ad_server_host"

    /**
     * Decoded once, when the object is first used, and passed to every client built here as its
     * product id.
     */
    private val productId: String =
        Base64Tool.decodeToString("bWRwXzIxOTA=")

    @JvmStatic
    fun init(context: Context, region: String?) {
        // A null region becomes "", so the query filter, the area match and the cache key all use
        // the same string; getAdServerHost maps null the same way.
        val region = region ?: ""
        try {
            // Errors in building the client or subscribing are only logged; init never throws to
            // its caller. Only the entry whose area equals the region is cached, under KEY_HOST +
            // region.
            CloudConfigHelper.createCtrl(CloudConfigCtrl.Builder(), context, productId, region)
                .from(CONFIG_CODE)
                .whereLike(mapOf("area" to region))
                .observableList(AreaHostEntity::class.java)
                .subscribe({ list ->
                    list.firstOrNull { it.area == region }?.let { CloudConfigCache.put(KEY_HOST + region, it.host) }
                }, { err -> AdLogUtils.e(TAG, "init ===> region:$region err:$err") })
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "init ===> region:$region", e)
        }
    }

    /** The ad-server host the cloud config gave for the region, or null. */
    @JvmStatic
    fun getAdServerHost(region: String?): String? = CloudConfigCache.get(KEY_HOST + region.orEmpty())
}
