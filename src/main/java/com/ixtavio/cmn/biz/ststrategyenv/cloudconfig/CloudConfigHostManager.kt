/*
 * Fetches the region's host list from the cloud-config library and hands every delivered list to
 * CloudConfigCacheManager. updateCloudConfigHost builds a release-environment controller with a
 * product id and config code decoded on first use. It queries that config filtered by country code
 * and subscribes to the result. Each list that arrives is cached on an IO thread, and query errors
 * are only logged.
 */
package com.ixtavio.cmn.biz.ststrategyenv.cloudconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.ixtavio.acs.st.utils.LogUtil
import com.ixtavio.cmn.an.crypt.Base64Tool
import com.ixtavio.cmn.an.tp.ThreadPoolTool

internal object CloudConfigHostManager {
    private const val TAG = "CloudConfigHostManager"

    /**
     * Decoded once, on first access, and then reused.
     */
    private val productIdLazy = lazy {
        Base64Tool.decodeToString("Z2xvYmFsLWRvbWFpbl8yMTk2")
    }

    private val configCodeLazy = lazy {
        Base64Tool.decodeToString("b3ZlcnNlYXMtc3RvYnVzLWhvc3Q=")
    }

    private val productId: String by productIdLazy

    private val configCode: String by configCodeLazy

    @JvmStatic
    internal fun updateCloudConfigHost(context: Context, countryCode: String?) {
        // A null country code becomes "", which is used both as the query filter and as the cache
        // region key.
        val region = countryCode ?: ""
        LogUtil.d(TAG, "updateCloudConfigHost ====> region:$region productId:$productId  configCode:$configCode")
        try {
            CloudConfigCtrl.Builder()
                .apiEnv(Env.RELEASE)
                .logLevel(if(LogUtil.isAdLogOpen()) LogLevel.LEVEL_VERBOSE else LogLevel.LEVEL_NONE)
                .productId(productId)
                .areaCode(AreaCode.SEA)
                .setBuildInfo(ApkBuildInfo(countryCode = region))
                .build(context)
                .from(configCode)
                .whereLike(mapOf("countryCode" to region))
                .observableList(AreaHostEntity::class.java)
                .subscribe(
                    { json -> subscribeOnce(region, json,context)},
                    { err -> subscribeOnError(region, err)}
                )
        } catch (e: Exception) {
            // Failures while building or subscribing are logged and not rethrown, so the caller
            // keeps running with whatever is already cached.
            LogUtil.e(TAG, "updateCloudConfigHost  error!! ====> region:$region productId:$productId  configCode:$configCode E:$e")
        }
    }

    private fun subscribeOnce(region: String, json :List<AreaHostEntity>, context: Context){

        LogUtil.d(
            TAG,
            "updateCloudConfigHost ====> region:$region productId:$productId  configCode:$configCode json:$json"
        )
        // The cache update writes to disk, so it runs on the IO pool rather than on the
        // subscription's callback thread.
        ThreadPoolTool.executeIOTask{
            CloudConfigCacheManager.updateCache(context,region, json)
        }
    }

    private fun subscribeOnError(region: String, err: Throwable){
        LogUtil.e(
            TAG,
            "updateCloudConfigHost ====>  subscribeOnce  region:$region productId:$productId  configCode:$configCode QueryError:$err  "
        )
    }
}
