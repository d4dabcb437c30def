/*
 * Starts a cloud config subscription for the channel init config and saves each delivered result
 * through SdkInitConfigRepo, which CloudConfigInitUtil reads per channel. updateCloudConfig gets a
 * CloudConfigCtrl from CloudConfigHelper for the product id and region. It then creates an
 * SdkInitConfigService for the config code and subscribes to getSdkInitConfig. Results are saved
 * on a ThreadPoolTool IO task, and errors are only logged. Each call creates a new controller and
 * a new subscription.
 */
package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.ixtavio.cmn.an.crypt.Base64Tool
import com.ixtavio.cmn.an.tp.ThreadPoolTool
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.service.SdkInitConfigService

/**
 * Subscribes to the channel init cloud config and caches the result locally.
 */
object PreloadCloudConfig {

    /**
     * Both identifiers are kept Base64-encoded and decoded once, when the object is first
     * initialized.
     */
    private val productId: String =
        Base64Tool.decodeToString("bWRwXzIxOTA=")
    private val configCode: String =
        Base64Tool.decodeToString("b3ZlcnNlYXNfYWRfY2hhbm5lbF9pbml0X2NvbmZpZw==")


    @JvmStatic
    fun updateCloudConfig(context: Context, region: String?) {
        // A null region becomes an empty string before it reaches CloudConfigHelper.createCtrl.
        val region = region ?: ""
        val configEnv: String = CloudConfigHelper.getEnv()
        val logTag = "OVERSEAS_AD:CLOUD_CONFIG:ONLINE:CloudConfigInitManager"

        // This text prefixes every later log line, so each one shows the region, product id,
        // config code and environment of the call.
        val logMsg = StringBuilder().apply {
            append("updateCloudConfig  ")
            append("====> update channel  init config,\n")
            append("region:$region \n")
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

                cloudConfigCtrl.create(SdkInitConfigService::class.java, configCode, 1)
                    .getSdkInitConfig().subscribe({ result ->
                        if (AdLogUtils.isAdLogOpen()) {
                            AdLogUtils.d(logTag, "$logMsg  subscribe ===>" + " > sdk init config:" +
                                    result)
                        }
                        // Saving is handed to an IO task instead of running on the subscription
                        // callback's thread.
                        ThreadPoolTool.executeIOTask {
                            //保存本地缓存
                            SdkInitConfigRepo.saveConfigs(result)
                        }
                    }, { err ->
                        AdLogUtils.e(
                            logTag,
                            "$logMsg  subscribe ===>" + " err!!!  > errMsg:" + err
                        )
                    })
            }
        } catch (e: Exception) {
            // Catches exceptions thrown while building the controller, creating the service or
            // subscribing. Failures delivered by the subscription go to the error lambda instead,
            // and either way the method returns normally.
            AdLogUtils.e(logTag, "$logMsg  subscribe ===>" + " Exception!!! ", e)
        }
    }




}
