/*
 * Builds a HeyCenter service registry from a HeyConfig and wires it into an OkHttpClient.Builder.
 * build() registers URL parsing, request handling, device, stats, HttpDns and trace services, then
 * runs cloud-config setup on the IO pool. Components tied to the cloud-config controller (IPv6
 * switcher attach, detector, retry, GSLB) are set up only after that background task runs.
 * getCloudConfig() needs the IRequestHandler registered earlier in build(), because
 * getCloudConfigBuilder looks it up from HeyCenter.
 */
package com.heytap.okhttp.extension

import android.content.Context

import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IDevice
import com.heytap.common.iinterface.IRspHeaderChain
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.iinterface.setDefaultUserAgent
import com.heytap.common.iinterface.setUnexpectedCallback
import com.heytap.common.iinterface.DetectListener
import com.heytap.common.clientid.OpenIdHelper
import com.heytap.common.manager.ApkInfo
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.manager.ProcessProperties
import com.heytap.common.util.NetAccessPermission
import com.heytap.common.util.default
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.isDebug
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.ipswitcher.IPSwitcher
import com.heytap.ipswitcher.config.HostService
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.DynamicAreaHost
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.net.INetworkCallback
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException
import com.heytap.okhttp.TraceSettingCache
import com.heytap.okhttp.extension.gslbconfig.GslbLogicCache
import com.heytap.okhttp.extension.gslbconfig.GslbUpdate
import com.heytap.okhttp.extension.request.OKHttpRequestHandler
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.retry.RetryLogicCache
import com.heytap.okhttp.extension.retry.RetryUpdate
import com.heytap.okhttp.extension.util.HttpDetector
import com.heytap.okhttp.extension.util.HttpUrlParse
import com.heytap.okhttp.trace.AppTraceInterceptor
import com.heytap.okhttp.trace.SettingUpdate
import com.heytap.trace.AppTraceImpl

import okhttp3.OkHttpClient

object HeyCenterHelper {

    private const val HTTPDNS = "Httpdns"

    internal const val GSLB = "GSLB"

    internal const val RETRY_URL = "RetryUrl"

    /**
     * Returns null for a null config or when the preference file cannot be opened, and throws
     * IllegalArgumentException from requireNotNull when config.context is null. Otherwise it
     * returns the center immediately, while the pooled tasks may still be running.
     */
    fun build(builder: OkHttpClient.Builder, config: HeyConfig?): HeyCenter? {
        if (config == null)
            return null
        requireNotNull(config.context) {
            "ensure you have set correct application Context !!"
        }
        with(config) {
            // The optional logHook replaces the logger's hook only when one is set; otherwise the
            // logger keeps its own.
            val logger = Logger(config.logLevel)
            config.logHook?.let {
                logger.logHook = it
            }
            // Global ServiceCenter.
            val center = HeyCenter(context, logger)
            logger.d("HeyTap init", "config is $this")
            with(center) {
                // addService is called on HeyCenter itself rather than the new instance, so these
                // two registrations remain even if build later returns null at the preference
                // step.
                HeyCenter.addService(IUrlParse::class.java, HttpUrlParse())
                HeyCenter.addService(IRequestHandler::class.java, OKHttpRequestHandler(config.dnsTimeConfig))
                // One ProcessProperties supplies both the preference file name and the database
                // process flag, so both stores are keyed from the same appId.
                val processProperties = ProcessProperties(config.context, logger, appId)
                val sharedPreferences = try {
                    config.context.getSharedPreferences(
                        processProperties.getPrefName(), Context.MODE_PRIVATE
                    )
                } catch (e: Throwable) {
                    // A preference failure aborts the whole build, so nothing after this point
                    // (device info, HttpDns, trace, cloud config) is set up.
                    logger.e("HeyTap init", e.message.default())
                    return null
                }
                HeyCenter.addService(IApkInfo::class.java, ApkInfo(config.context, logger))
                // supply deviceInfo
                val deviceInfo = DeviceInfo(config.context, logger, heyTapId.default(), allUseGlsbKey, sharedPreferences)
                regComponent(
                    IDevice::class.java,
                    deviceInfo
                )
                // An empty appId is passed through unchanged; any other value gets an underscore
                // prefix, e.g. appId "abc" gives dbName "_abc".
                val dbName = if (appId.isEmpty()) appId else {
                    "_$appId"
                }
                val httpDnsDao = HttpDnsDao.getDataBase(
                    config.context,
                    center.logger,
                    processProperties.getProcessFlag(),
                    dbName
                )

                // The stat helper shares the same preferences and deviceInfo instances created
                // above, and it is registered only when statistics are enabled.
                if (statConfig.enable) {
                    regComponent(
                        HttpStatHelper::class.java,
                        HttpStatHelper(center, statConfig, sharedPreferences, deviceInfo)
                    )
                }
                // A caller-supplied pool takes precedence; HeyCenter.IOExcPool is used only when
                // threadPool is null. The same pool runs HttpDns init and the cloud-config task.
                val ioThreadPool = threadPool ?: HeyCenter.IOExcPool
                val ipSwitcher = IPSwitcher.create()
                // The switcher joins the center's interceptors here, but its cloud strategy is
                // attached later in the pooled task.
                if (iPv6Config.useIpv6Switcher) {
                    ipSwitcher.addInterceptor(center)
                }
                val tracer = if (appTraceConfig.enableTrace) {
                    AppTraceImpl(
                        TraceSettingCache.get(cloudProductId, logger),
                    ).apply {
                        // Existing AppTraceInterceptor instances are removed first, so calling
                        // build repeatedly on the same builder leaves exactly one trace
                        // interceptor.
                        val iterator = builder.interceptors().iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next() is AppTraceInterceptor) {
                                iterator.remove()
                            }
                        }
                        //single trace Interceptor
                        builder.addInterceptor(AppTraceInterceptor(logger, this))
                    }
                } else null
                // HttpDnsCore is created when either HttpDns or external DNS is enabled, and it
                // receives the tracer (null when tracing is off).
                if (httpDnsConfig.enableHttpDns || extDnsConf.enable) {
                    val httpDnsCore = HttpDnsCore(
                        center,
                        EnvironmentVariant(apiEnv, httpDnsConfig.regionUpper),
                        httpDnsConfig,
                        extDnsConf,
                        httpDnsDao,
                        sharedPreferences,
                        tracer,
                        ioThreadPool
                    )
                    // init runs asynchronously, so callers can obtain the registered HttpDns
                    // before its initialisation has finished.
                    ioThreadPool.execute {
                        // If no net permission, httpdns is not enable.
                        if (NetAccessPermission.hasAccessNetPermission()) {
                            httpDnsCore.init()
                        }
                        OpenIdHelper.init(config.context, logger)
                    }
                    regComponent(HttpDns::class.java, httpDnsCore)
                }
                // Everything in this block runs off the calling thread. NetworkDetectorManager,
                // DetectListener and RetryLogic are registered only once it executes, so they may
                // be absent right after build returns.
                ioThreadPool.execute {
                    // ======add host interceptors=========
                    val configCtrl = getCloudConfig(center, config)
                    if (iPv6Config.useIpv6Switcher) {
                        // getCloudConfig returns null when cloudProductId is blank; the switcher
                        // then stays unattached and gives every host the default strategy.
                        configCtrl?.let { ipSwitcher.attach(it, center, cloudProductId) }
                    }
                    // With trace on, TraceSettingCache.get above has already required a non-blank
                    // product id, so configCtrl is set here.
                    if (appTraceConfig.enableTrace) {
                        // The trace setting fetched here for cloudProductId receives the
                        // controller built by getCloudConfig.
                        TraceSettingCache.get(cloudProductId, logger).cloudControl = configCtrl!!
                    }
                    if (config.enableNetDetect) {
                        // Detector setup failures, including a null configCtrl, are logged
                        // here, and network detection is left unregistered.
                        try {
                            val manager = HttpDetector.create(
                                config.context,
                                config.cloudProductId,
                                configCtrl!!
                            )
                            regComponent(
                                NetworkDetectorManager::class.java,
                                manager
                            )
                            // DetectListener is registered only when a detector manager was
                            // created without error and a listener is configured.
                            config.detectListener?.run {
                                regComponent(DetectListener::class.java, this)
                            }
                        } catch (e: Throwable) {
                            logger.e("HeyTap init", e.toString())
                        }

                    }
                    // RetryLogicCache.get returns the logic for this product id; it is registered
                    // on the center and then bound to the cloud controller.
                    if (cloudProductId.isNotBlank()) {
                        val retryLogic = RetryLogicCache.get(cloudProductId)
                        regComponent(RetryLogic::class.java, retryLogic)
                        retryLogic.setCloudConfigCtrl(configCtrl!!)
                    }
                    if (cloudProductId.isNotBlank()) {
                        // The GSLB logic for the product gets both the controller and the center.
                        GslbLogicCache.get(cloudProductId).setCloudConfigCtrl(configCtrl!!, center)
                    }
                    // Exception collection is initialised with HttpStatHelper.APP_CODE only when
                    // enableCollector is set, independent of statConfig.enable.
                    if (config.enableCollector)
                        TrackException.initExceptionProcess(
                            config.context,
                            HttpStatHelper.APP_CODE
                        )
                }

                // default ua
                defUserAgent.takeUnless { it.isNullOrEmpty() }?.also { center.setDefaultUserAgent(it) } ?: kotlin.run { center.setDefaultUserAgent("okhttp/4.9.3.7")

                }

                // The unexpected-call callback is installed only when configured; otherwise the
                // center is left unchanged.
                unexpectedCallback?.also { center.setUnexpectedCallback(it) }
            }
            return center
        }
    }

    /**
     * Builds the controller only for a non-blank cloudProductId. On success it also adds one
     * response-header interceptor and one request-header handler to serviceCenter, so each call
     * adds another pair.
     */
    internal fun getCloudConfig(serviceCenter: HeyCenter, heyConfig: HeyConfig): CloudConfigCtrl? {
        with(heyConfig) {
            val context = serviceCenter.context
            // defaultConfigs combines the IPv6 and trace settings with the host, setting, retry
            // and GSLB update types before the controller is built with the center's context.
            val cloudConfigCtrl =
                if (cloudProductId.isNotBlank()) getCloudConfigBuilder(
                    cloudProductId,
                    cloudRegion,
                    apiEnv,
                    channelId,
                    builderNum,
                    logLevel,
                    serviceCenter,
                    statConfig
                )
                    .defaultConfigs(
                        ControlConfig(iPv6Config, appTraceConfig),
                        HostService::class.java,
                        SettingUpdate::class.java,
                        RetryUpdate::class.java,
                        GslbUpdate::class.java
                    )
                    .build(context)
                else null
            if (cloudConfigCtrl != null)
                serviceCenter.addResponseHeaderInterceptors(object : IRspHeaderChain {
                    override fun handleRspHeader(url: String, headerGet: (String) -> String?) {
                        // The header value is split on ':', e.g. "p1:7" gives productId "p1" and
                        // version 7. A non-numeric version is passed through default(), and parts
                        // after the second are ignored.
                        headerGet.invoke("TAP-APP-CONF-VER")?.split(":")?.let {
                            // Values with no ':' give a single part and are ignored.
                            if (it.size < 2) return
                            val productId = it.first().toString()
                            val version = it[1].toIntOrNull().default()
                            // Headers naming another product are ignored, so only this product's
                            // controller is told about a new version.
                            if (productId == cloudProductId)
                                cloudConfigCtrl.notifyProductUpdated(version)
                        }
                    }
                })
            if (cloudConfigCtrl != null)
                serviceCenter.addRequestHeaderHandle(CloudReqHeaderChain(cloudConfigCtrl))
            return cloudConfigCtrl
        }
    }

    /**
     * Returns an unbuilt builder; getCloudConfig adds the default configs and calls
     * build(context).
     */
    private fun getCloudConfigBuilder(
        cloudProductId: String,
        cloudRegion: String,
        apiEnv: ApiEnv,
        channelId: String,
        buildNo: String,
        logLevel: LogLevel,
        serviceCenter: HeyCenter,
        statConfig: HttpStatConfig
    ): CloudConfigCtrl.Builder {
        // The cast depends on build() having registered OKHttpRequestHandler for IRequestHandler
        // before getCloudConfig runs.
        val requestHandler = HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler
        return CloudConfigCtrl.Builder()
            .productId(cloudProductId)
            .areaHost(DynamicAreaHost())
            .apiEnv(if (apiEnv.isDebug()) Env.TEST else Env.RELEASE)
            .logLevel(logLevel)
            .setBuildInfo(
                ApkBuildInfo(
                    channelId,
                    buildNo,
                    cloudRegion
                )
            )
            .statisticHandler(CloudStatisticHandler(statConfig), statConfig.sampleRatio)
            .exceptionHandler(CloudExceptionHandler(serviceCenter))
            .setHttpClient(
                CloudHttpClient(requestHandler)
            )
            .networkCallback(object : INetworkCallback {
                // Both network callbacks are empty, so response codes, timings and headers
                // reported here are discarded.
                override fun onResponse(url: String, code: Int, responseMillis: Long) {}
                override fun onResponseHeader(
                    url: String,
                    source: String,
                    cost: Long,
                    headerGet: (String) -> String?
                ) {
                }

            })
    }
}
