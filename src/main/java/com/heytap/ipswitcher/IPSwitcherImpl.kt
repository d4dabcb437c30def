/*
 * Connects the host-strategy configuration to the HTTP core. attach registers this object for
 * network events, gets the per-product config manager and builds the stat handler. After that,
 * dnsStrategy, ipWeight and the refresh calls pass through to that manager. StrategyInterceptor,
 * added through addInterceptor, reads strategies and weights back through this object, and
 * CONNECTION_FAILED events report failed IPs to the manager. Until attach runs, the strategy is
 * "default", weights are 0 and refreshes report false.
 */
package com.heytap.ipswitcher

import com.heytap.common.Event
import com.heytap.common.iinterface.ICall
import com.heytap.common.iinterface.INetworkEvent
import com.heytap.ipswitcher.config.HostConfigCache
import com.heytap.ipswitcher.config.HostConfigManager
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback

import java.net.InetSocketAddress

/**
 * 根据域名获取strategy
 * 通过Interceptor添加配置获取传递优先策略
 */
class IPSwitcherImpl : IPSwitcher, INetworkEvent {

    /**
     * Set only by attach, and volatile so that lookups on other threads see it once it is set.
     */
    @Volatile
    private var mConfigManager: IPSwitcher.IConfig? = null

    @Volatile
    private var statHandler: StatHandler? = null

    /**
     * Both version calls act only when the manager is a HostConfigManager; otherwise the update is
     * dropped and the version is null.
     */
    override fun notifyStrategyVersionUpdated(version: Int) {
        (mConfigManager as? HostConfigManager)?.onProductVersionUpdated(version)
    }

    override fun getStrategyVersion(): Pair<String, Int>? {
        return (mConfigManager as? HostConfigManager)?.productVersion()
    }

    override fun attach(
        cloudConfigCtrl: CloudConfigCtrl,
        heytapCenter: HeyCenter,
        productId: String
    ) {
        heytapCenter.registerEvent(this)
        val configManager =
            HostConfigCache.get(productId, heytapCenter, cloudConfigCtrl)
        configManager.setCloudConfigCtrl()
        // The manager is stored only after setCloudConfigCtrl has run on it, so readers never see
        // it before that step.
        mConfigManager = configManager
        statHandler = StatHandler(
            heytapCenter.getContext(),
            HttpStatHelper.APP_CODE,
            statisticCallback = heytapCenter.getComponent(StatisticCallback::class.java),
            logger = heytapCenter.getLogger()
        )
    }

    override fun addInterceptor(heytapCenter: HeyCenter) {
        heytapCenter.addLookupInterceptors(
            StrategyInterceptor(
                this,
                heytapCenter.getLogger()
            )
        )
    }

    override fun dnsStrategy(hostName: String): String {
        if (mConfigManager == null) {
            return "default"
        }
        return mConfigManager!!.getStrategyByHost(hostName, false)
    }

    override fun refreshDns(domain: String): Boolean {
        // getStrategyByHost returns a non-null String, so this is false only when attach has not
        // yet run.
        return mConfigManager?.getStrategyByHost(domain, true) != null
    }

    override fun refreshAllDns(): Boolean {
        return mConfigManager?.refreshStrategy() ?: false
    }

    override fun onEvent(event: Event, call: ICall, vararg obj: Any) {
        when (event) {
            Event.CONNECTION_FAILED -> {
                if (obj.isNotEmpty()) {
                    (obj[0] as? InetSocketAddress)?.apply {
                        // An unresolved address has no host address, so an empty string is marked
                        // and reported.
                        val ipAddress = address?.hostAddress ?: ""
                        mConfigManager?.markIpFailed(ipAddress)
                        statHandler?.onEvent(
                            "10002", "host" to (address?.hostName ?: "") ,
                            "address" to ipAddress
                        )
                    }
                }
            }
            else -> {

            }
        }
    }

    override fun statHelper(): StatHandler? {
        return statHandler
    }

    fun setIpConfig(config: IPSwitcher.IConfig) {
    }

    fun ipWeight(address: String): Int {
        // An empty address and a missing manager both give weight 0.
        if (address.isEmpty()) {
            return 0
        }
        return mConfigManager?.ipWeight(address) ?: 0
    }

}
