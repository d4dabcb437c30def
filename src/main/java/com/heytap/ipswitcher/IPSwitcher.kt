package com.heytap.ipswitcher

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * @Description 缃戠粶鎺ュ彛鍒囨崲鍐呮牳API
 * 专注于taphttp+hostConfig策略切换
 */
interface IPSwitcher {

    /**
     * 接入,建议放在一个queue中执行该方法
     * @param cloudConfigCtrl 依赖注入
     */
    fun attach(
        cloudConfigCtrl: CloudConfigCtrl,
        heytapCenter: HeyCenter,
        productId: String = ""
    )

    /**
     * 增加控制拦截器
     */
    fun addInterceptor(heytapCenter: HeyCenter)

    /**
     * 获取改域名获取对应的strategy
     */
    fun dnsStrategy(hostName: String): String

    /**
     * Supplies per-host strategy strings and per-IP weights, and records IPs that failed to
     * connect.
     */
    interface IConfig {
        /**
         * 获取strategy
         * @param host
         * @param forceRefresh
         */
        fun getStrategyByHost(host: String, forceRefresh: Boolean): String

        /**
         * 获取指定ip的权重
         * @param ip
         */
        fun ipWeight(ip: String): Int

        /**
         * 标记connect fail的ip
         * @param ip
         */
        fun markIpFailed(ip: String)

        /**
         * 刷新strategy,会重新拉云控策略
         */
        fun refreshStrategy(): Boolean
    }

    /**
     * Forces a strategy fetch for this domain; the result reports only whether a manager is
     * attached, not whether the fetch worked.
     */
    fun refreshDns(domain: String): Boolean

    /**
     * Returns false when attach has not run yet.
     */
    fun refreshAllDns(): Boolean



    /**
     * 获取statHelper
     */
    fun statHelper(): StatHandler?

    /**
     * config version updated
     */
    fun notifyStrategyVersionUpdated(version:Int)

    /**
     * current client config version
     */
    fun getStrategyVersion():Pair<String, Int>?

    companion object {
        // Each call returns a new IPSwitcherImpl; config managers are still shared through
        // HostConfigCache by productId.
        fun create(): IPSwitcher {
            return IPSwitcherImpl()
        }
    }

}
