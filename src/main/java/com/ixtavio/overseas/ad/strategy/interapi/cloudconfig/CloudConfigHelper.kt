package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig

import android.content.Context
import android.net.Uri
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils

/**
 * Builds the cloud-config clients of the SDK; the configs are read from the ad server that serves
 * the strategy.
 */
object CloudConfigHelper {

    /** TEST once the test environment is switched on (StrategyUtils.switchTestEnvType), else RELEASE. */
    @JvmStatic
    fun getEnv(): String {
        // Without an app context the environment is RELEASE, whatever test type was switched on.
        val context = ContextHelper.getAppContext()
        return if (context != null && StrategyUtils.getTestEnvType(context) != 0) Env.TEST.name else Env.RELEASE.name
    }

    /**
     * A client for productId, with the country code set to region and the host taken from the
     * strategy URL.
     */
    @JvmStatic
    fun createCtrl(builder: CloudConfigCtrl.Builder, context: Context, productId: String, region: String): CloudConfigCtrl {
        // Only scheme and authority of the strategy URL are kept, so any path or query of it is
        // dropped from the host.
        val strategyUri = Uri.parse(StrategyUtils.getStrategyUrl())
        // getEnv always returns an Env name, so valueOf cannot fail here.
        return builder.apiEnv(Env.valueOf(getEnv()))
            .logLevel(if (AdLogUtils.isAdLogOpen()) LogLevel.LEVEL_VERBOSE else LogLevel.LEVEL_NONE)
            .productId(productId)
            .areaCode(AreaCode.SEA)
            .areaHost(strategyUri.scheme + "://" + strategyUri.authority)
            .setBuildInfo(ApkBuildInfo(countryCode = region))
            .build(context)
    }
}
