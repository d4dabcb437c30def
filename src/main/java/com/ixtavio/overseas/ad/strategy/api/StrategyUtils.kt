package com.ixtavio.overseas.ad.strategy.api

import android.content.Context
import android.webkit.URLUtil
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

/**
 * Where the strategy comes from, and small helpers over it. The ad server's strategy URL is the
 * JVM system property [STRATEGY_URL_PROPERTY]; without it the SDK has no strategy and does not
 * init.
 */
object StrategyUtils {
    const val STRATEGY_URL_PROPERTY = "ovad.strategy.url"
    private const val SP_NAME = "ov_ad_strategy"
    private const val KEY_TEST_ENV_TYPE = "test_env_type"

    @JvmStatic
    fun getStrategyUrl(): String = System.getProperty(STRATEGY_URL_PROPERTY).orEmpty()

    @JvmStatic
    fun hasAdStrategyUrl(): Boolean = hasAdStrategyUrl(null, getStrategyUrl())

    @JvmStatic
    fun hasAdStrategyUrl(context: Context?, strategyUrl: String?): Boolean = URLUtil.isNetworkUrl(strategyUrl)

    @JvmStatic
    fun getNoAdStrategyMsg(): String = "no ad strategy url: the system property $STRATEGY_URL_PROPERTY is not set"

    /** The posId's placement ids in the strategy's order, or null when it has no channels. */
    @JvmStatic
    fun getRankListByPosIdInfo(posIdInfoData: PosIdInfoData?): List<String>? =
        posIdInfoData?.channelPosInfoDataList?.map { it.placementId.orEmpty() }

    /** 0 is the release environment; any other value a test environment. */
    fun getTestEnvType(context: Context): Int =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_TEST_ENV_TYPE, 0)

    fun switchTestEnvType(context: Context, envType: Int) {
        // apply writes to disk later, but getTestEnvType already sees the new value in this
        // process.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_TEST_ENV_TYPE, envType).apply()
    }
}
