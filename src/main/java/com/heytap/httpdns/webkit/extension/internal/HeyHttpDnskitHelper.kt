/*
 * Builds a HeyCenter from a ConfigNearX and wires the DNS stack into it, or returns null. The
 * steps run in a fixed order inside one apply block: logger, URL parser and optional request
 * handler, shared preferences, app and device info, and an optional stat helper. HttpDnsCore comes
 * last, because it needs the preferences, database, environment and HeyCenter built before it.
 * Services are added through HeyCenter.addService and read back with getService. The device, stat
 * helper and DNS core are registered on this instance with regComponent, where ResponseHandlerImpl
 * later looks them up.
 */
package com.heytap.httpdns.webkit.extension.internal

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IDevice
import com.heytap.common.iinterface.IReqHeaderChain
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.iinterface.setDefaultUserAgent
import com.heytap.common.manager.ApkInfo
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.manager.ProcessProperties
import com.heytap.common.util.default
import com.heytap.common.util.NetAccessPermission
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.webkit.extension.api.ConfigNearX
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.Locale

object HeyHttpDnskitHelper {

    fun build(
        context: Context,
        config: ConfigNearX?
    ): HeyCenter? {
        // Stays null when config is null or the preferences lookup fails; it is only assigned once
        // the whole apply block has run.
        var heyCenter: HeyCenter? = null
        config?.let {
            val logger = Logger(config.logLevel.toLogLevel()).apply {
                config.logHook?.let {
                    setLogHook(config.logHook.toLogHook())
                }
            }
            heyCenter = HeyCenter(context, logger).apply {
                HeyCenter.addService(
                    IUrlParse::class.java,
                    HttpUrlParse()
                )
                config.requestHandler?.let {
                    HeyCenter.addService(IRequestHandler::class.java, it.toIRequestHandler())
                }
                val extContext = config.productId.let {
                    // Null and blank product ids both become an empty string, so extContext is
                    // never null from here on.
                    if (it.isNullOrBlank()) "" else it
                }
                // prefName
                val processInfo = ProcessProperties(context, logger, extContext)
                // A failing lookup logs and returns null from build itself, since the return
                // passes through the inline let and apply; the partly built HeyCenter is dropped
                // and heyCenter is never assigned.
                val prefs = try {
                    context.getSharedPreferences(
                        processInfo.prefName, Context.MODE_PRIVATE
                    )
                } catch (e: Throwable) {
                    logger.e("HeyTap init", e.message.default())
                    return null
                }

                HeyCenter.addService(
                    IApkInfo::class.java,
                    ApkInfo(context, logger)
                )
                val iDeviceIntf = DeviceInfo(
                    context,
                    logger,
                    config.heyTapId,
                    config.allUseGlsbKey,
                    prefs
                )
                regComponent(
                    IDevice::class.java,
                    iDeviceIntf
                )
                // For a productId of abc this gives _abc; an empty extContext gives an empty
                // suffix, so the database name gets no separator.
                val extDbName =
                    extContext.let { if (it.isNullOrBlank()) "" else "_$it" }

                val apiEnv = config.apiEnv.toEnv()
                val region = config.region
                val environmentVariant =
                    EnvironmentVariant(apiEnv, region.uppercase(Locale.getDefault()))

                // Reads back the IApkInfo registered just above, so this must stay after that
                // addService call.
                val appVersion =
                    HeyCenter.getService(IApkInfo::class.java)?.appVersion().default()
                val httpDbBase = HttpDnsDao.getDataBase(
                    context,
                    logger, processInfo.processFlag, extDbName
                )

                // The stat helper is registered only when statConfig exists and is enabled; it
                // shares the same prefs and device info.
                if (config.statConfig != null && config.statConfig.enable) {
                    regComponent(
                        HttpStatHelper::class.java,
                        HttpStatHelper(
                            this,
                            HttpStatConfig(
                                config.statConfig.enable,
                                null,
                                config.statConfig.sampleRatio
                            ), prefs, iDeviceIntf
                        )
                    )
                }

                val httpDnsConfigNearX = HttpDnsConfig(
                    enableDebugLog = true,
                    region = region,
                    roomVersion = appVersion,
                    useAsyncGl = true,
                    syncOnceDnsNotice = config.isSyncUpdateDnsList
                )
                val allNetHttpDnsConfig = AllnetDnsConfig(false, "")
                val iDnsKit = HttpDnsCore(
                    heyCenter = this,
                    envVar = environmentVariant,
                    httpDnsConfig = httpDnsConfigNearX,
                    allnetDnsConfig = allNetHttpDnsConfig,
                    dnsDao = httpDbBase,
                    spConfig = prefs,
                    appTrace = null,
                    executorService = null
                )
                // Without network permission the core is still registered below, but init is not
                // called.
                if (NetAccessPermission.hasAccessNetPermission()) {
                    iDnsKit.init()
                }
                regComponent(
                    HttpDns::class.java,
                    iDnsKit
                )

                setDefaultUserAgent(Version.userAgent())
                // Every request url gets the same GSLB-OKHTTP header carrying the version string.
                addRequestHeaderHandle(object : IReqHeaderChain {
                    override fun addRequestHeader(url: String): Map<String, String> {
                        return mapOf("GSLB-OKHTTP" to Version.userAgent())
                    }
                })
            }
        }
        return heyCenter
    }
}
