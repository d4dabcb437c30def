/*
 * Subscribes to a JSON cloud config and writes each entry of the delivered list into
 * CloudConfigCache as a key/value pair. It follows PreloadCloudConfig: it uses the same decoded
 * product id and gets a controller from CloudConfigHelper for the region. It then creates a
 * JsonConfigService for a plain-text config code and subscribes to getCloudJsonConfig. The success
 * callback moves the cache writes into a GlobalScope coroutine on Dispatchers.IO, so they are tied
 * to no lifecycle and may finish after updateCloudConfig returns.
 */
package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.ixtavio.cmn.an.crypt.Base64Tool
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.cache.CloudConfigCache
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.service.JsonConfigService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Subscribes to the json cloud config and caches each key/value pair locally.
 */
object WhiteListCloudConfig {

    /**
     * Decoded from the same Base64 literal as PreloadCloudConfig's productId, so both
     * subscriptions use one product id.
     */
    private val productId: String =
        Base64Tool.decodeToString("bWRwXzIxOTA=")

    @JvmStatic
    fun updateCloudConfig(context: Context, region: String?) {
        val region = region ?: ""
        val configEnv: String = CloudConfigHelper.getEnv()
        val configCode: String = "overseas_ad_json_config"
        val logTag = "OVERSEAS_AD:CLOUD_CONFIG:ONLINE:CloudConfigJsonManager"

        val logMsg = StringBuilder().apply {
            append("updateCloudConfig  ")
            append("====> update json config,\n")
            append(" region:$region \n")
            append("productId:$productId  \n")
            append("configCode:$configCode \n")
            append("ENV:$configEnv\n")
        }

        AdLogUtils.d(logTag, logMsg.toString())

        try {
            val cloudConfigCtrlBuild: CloudConfigCtrl.Builder = CloudConfigCtrl.Builder()
            cloudConfigCtrlBuild.let { builder ->
                val cloudConfigCtrl =
                    CloudConfigHelper.createCtrl(builder, context, productId, region)
                cloudConfigCtrl.create(JsonConfigService::class.java, configCode, 1)
                    .getCloudJsonConfig().subscribe({ result ->
                        GlobalScope.launch(Dispatchers.IO) {
                            try {
                                // If a put throws, the loop stops: entries written before it stay
                                // in the cache and the rest of the list is skipped.
                                result.forEach {
                                    //保存本地缓存
                                    CloudConfigCache.put(it.configKey, it.configValue)
                                }

                                // Logged only after every entry has been written.
                                if (AdLogUtils.isAdLogOpen()) {
                                    AdLogUtils.d(
                                        logTag,
                                        "$logMsg subscribe ===>" + " $result"
                                    )
                                }
                            } catch (e: Exception) {
                                // Catching here keeps an exception inside the coroutine, since
                                // GlobalScope has no handler and would pass it to the thread's
                                // uncaught exception handler.
                                AdLogUtils.e(
                                    logTag,
                                    "$logMsg subscribe ===>" + " Exception 1 !",
                                    e
                                )
                            }
                        }
                    }, { err ->
                        if (AdLogUtils.isAdLogOpen()) {
                            // Unlike PreloadCloudConfig, a subscription error is logged only when
                            // ad logging is open.
                            AdLogUtils.e(
                                logTag,
                                "$logMsg  subscribe ===>" + " err!!!  > errMsg:" + err
                            )
                        }
                    })
            }
        } catch (e: Exception) {
            // Catches exceptions from building the controller, creating the service or
            // subscribing, so the caller never sees them.
            AdLogUtils.e(logTag, "$logMsg subscribe ===>" + " Exception 2 !", e)
        }
    }



}
