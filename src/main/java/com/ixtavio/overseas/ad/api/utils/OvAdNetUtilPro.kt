/*
 * Sends synchronous ad requests through OverseaAdNet, making sure OvAdNetTool is initialised
 * first. execSyncMixAd logs the position id and the request's HTTP-DNS flag, calls initIfNeed,
 * then executes the request, letting any exception reach the caller. initIfNeed runs the one-time
 * setup under a lock and is guarded by hasInit. The setup gives OvAdNetTool the app context, the
 * ad-log switch and a region-based HttpDnsConfig. It also passes two delegates: one that supplies
 * the app version name and one that routes network-layer logging into AdLogUtils.
 */
package com.ixtavio.overseas.ad.api.utils

import android.content.Context
import com.ixtavio.ad.net.api.HttpDnsConfig
import com.ixtavio.ad.net.api.HttpRequest
import com.ixtavio.ad.net.api.HttpResponse
import com.ixtavio.ad.net.api.INetLogDelegate
import com.ixtavio.ad.net.api.INetParamDelegate
import com.ixtavio.ad.net.api.NetInitParam
import com.ixtavio.ad.net.api.OvAdNetTool
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.ad.overseas.base.utils.InstallPkgUtil
import com.ixtavio.cmn.biz.ext.RegionTool
import com.ixtavio.overseas.ad.api.net.OverseaAdNet

object OvAdNetUtilPro {

    /**
     * Used only for this object's own log line; netLogDelegate logs under whatever tag the network
     * layer passes in.
     */
    private const val tag = "OvAdNetUtilPro"

    /**
     * Only written inside the synchronized initIfNeed, after OvAdNetTool.init has returned, so
     * true means setup finished.
     */
    @Volatile
    private var hasInit = false

    /**
     * initIfNeed runs on every call, so the first request pays for setup and later ones return
     * from it at once; setup failures and request failures both propagate.
     */
    @JvmStatic
    fun execSyncMixAd(posId: String?, request: HttpRequest): HttpResponse {
        AdLogUtils.i(tag, " execSyncMixAd ====> posId:$posId useHttpDns:${request.openHttpDns}")
        initIfNeed()
        //do not catch exception

        return OverseaAdNet.execSync(request)
    }

    /**
     * Maps each network-layer log level onto the matching AdLogUtils call; the
     * warning-with-throwable variant supplies an empty message.
     */
    private val netLogDelegate = object : INetLogDelegate {

        override fun d(tag: String?, msg: String?) {
            AdLogUtils.d(tag, msg)
        }

        override fun e(tag: String?, msg: String?) {
            AdLogUtils.e(tag, msg)
        }

        override fun i(tag: String?, msg: String?) {
            AdLogUtils.i(tag, msg)
        }

        override fun w(tag: String?, msg: String?) {
            AdLogUtils.w(tag, msg)
        }

        override fun d(tag: String?, msg: String?, throwable: Throwable?) {
            AdLogUtils.d(tag, msg, throwable)
        }

        override fun e(tag: String?, throwable: Throwable?) {
            AdLogUtils.e(tag, throwable)
        }

        override fun i(tag: String?, msg: String?, throwable: Throwable?) {
            AdLogUtils.i(tag, msg, throwable)
        }

        override fun w(tag: String?, throwable: Throwable?) {
            AdLogUtils.w(tag, "", throwable)
        }
    }

    /**
     * Looks up the version of the app's own package on each call and returns an empty string when
     * the context or package info is null.
     */
    private var iNetParamDelegate: INetParamDelegate = object : INetParamDelegate {

        override fun getAppVersionName(): String {
            val appContext: Context? = ContextHelper.getAppContext()
            return InstallPkgUtil.getPkgInfo(appContext?.packageName)?.verName ?: ""
        }
    }

    /**
     * Synchronized so that concurrent first callers do not both run OvAdNetTool.init.
     */
    @Synchronized
    fun initIfNeed() {
        if (hasInit) {
            return
        }
        // Throws if the region or app context is null; the flag is set only after setup, so a
        // later call retries.
        val regionCode = RegionTool.getRegion(ContextHelper.getAppContext())!!
        val httpDnsConfig = HttpDnsConfig(regionCode, true)
        val netInitParam = NetInitParam(
            ContextHelper.getAppContext()!!,
            AdLogUtils.isAdLogOpen(),
            iNetParamDelegate, netLogDelegate, httpDnsConfig
        )

        OvAdNetTool.init(netInitParam)
        hasInit = true
    }
}
