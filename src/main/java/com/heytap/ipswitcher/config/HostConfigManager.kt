/*
 * Keeps a map from host to IP strategy name, filled from cloud config rows, and a failure weight
 * per IP. setCloudConfigCtrl must run once to subscribe to the stored configs. Until rows arrive,
 * lookups answer "default" and refreshStrategy only records a pending request, which the
 * subscriber replays once a non-empty list loads.
 */
package com.heytap.ipswitcher.config

import com.heytap.common.Logger
import com.heytap.common.iinterface.IDevice
import com.heytap.common.util.default
import com.heytap.ipswitcher.IPSwitcher
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.taphttp.core.HeyCenter

import java.util.concurrent.ConcurrentHashMap

internal class HostConfigManager(val heyCenter: HeyCenter,
                                 val cloudConfigCtrl: CloudConfigCtrl):IPSwitcher.IConfig {
    private val TAG = "HostConfigManager"
    private var domainMap = ConcurrentHashMap<String, String>()
    private var isSyncStrategy = false   //是否同步最新配置
    private val ipWeightMap = ConcurrentHashMap<Pair<String,String>, Float>()

    private val logger by lazy {
        heyCenter.logger
    }
    private val hostService by lazy {
        cloudConfigCtrl.create(HostService::class.java)
    }

    @Volatile private var hasInit:Boolean = false
    fun setCloudConfigCtrl(){
        // The flag is checked again inside the lock so that concurrent callers subscribe only
        // once; later calls do nothing.
        if(!hasInit){
            synchronized(this){
                if(hasInit){
                    return
                }
                hasInit = true
            }
            logger.d(TAG, "load ip strategy configs from db..")
            hostService.allHostStrategyConfig
                .observeOn(Scheduler.io()).subscribe { configs ->
                    if (configs.isNotEmpty()) {
                        // Rows are merged into the map, so hosts missing from a later list keep
                        // their old strategy.
                        configs.forEach {
                            domainMap[it.host] = it.strategy
                        }
                        logger.i(TAG, "list of strategy is $domainMap")
                        //是否同步最新ip配置信息
                        if (isSyncStrategy) {
                            refreshStrategy()
                        }
                    }
                }
        }

    }

    /**
     * 获取配置好的ip使用策略
     * @param host String
     * @param forceRefresh Boolean
     * @return String
     */
    override fun getStrategyByHost(host: String, forceRefresh: Boolean): String {
        if (host.isBlank()) {
            return "default"
        }
        if (forceRefresh) {
            refreshStrategy()
        }
        // With forceRefresh the value is still read from the current map, so it may predate the
        // update the refresh asks for.
        return domainMap[host] ?: "default"
    }

    /**
     * 刷新ip使用策略
     */
    override fun refreshStrategy():Boolean {
        // Returns true only when checkUpdate was issued; with an empty map the request is held in
        // isSyncStrategy instead.
        if (domainMap.isNotEmpty()) {
            //更新ip配置
            logger.d(TAG, "sync local hosts ip strategy..")
            isSyncStrategy = false
            cloudConfigCtrl.checkUpdate()
            return true
        } else {
            isSyncStrategy = true
        }
       return false
    }



    fun onProductVersionUpdated(version:Int){
        cloudConfigCtrl.notifyProductUpdated(version)
    }

    fun productVersion():Pair<String,Int?>{
        return cloudConfigCtrl.productVersion()
    }

    private fun key(ip:String):Pair<String,String>{
        val device = heyCenter.getComponent(IDevice::class.java)
        // Weights are kept per IP and carrier name, so a failure on one carrier does not lower the
        // weight of that IP on another.
        return ip to (device?.getCarrierName().default())
    }
    override fun ipWeight(ip:String):Int{
        val key = key(ip)
        // The float weight is truncated toward zero: one failure gives -0.3 and three give -0.9,
        // both read as 0, while a fourth (-1.2) reads as -1.
        return (if(ipWeightMap.containsKey(key)) ipWeightMap[key] ?: 0 else 0f).toInt()
    }

    @Synchronized
    override fun markIpFailed(ip:String){
        val key = key(ip)
        val weight = if(ipWeightMap.containsKey(key)) ipWeightMap[key]  else 0f
        ipWeightMap[key] = (weight?:0f)-0.3f

    }

    fun clearStrategies() {
    }
}
