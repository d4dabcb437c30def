/*
 * Sends ad monitoring URLs as blocking GET requests on a network thread after filling in their
 * placeholder macros. report() first substitutes $area$ and $eveType$, then reports each url in
 * turn and hands the domains of failed requests to the callback. triggerMonitorLinkUrl() sends
 * links with no area, event or motion data and ignores the results. Both paths go through
 * reportAndGetErrorHost(), which builds the final url with buildUrl(), adds Accept and Route-Data
 * headers, follows at most one 302, and returns a failing url's domain or "". Device macro values
 * and the Route-Data header are read once and shared by all later requests in the process.
 */
package com.ixtavio.overseas.ad.cmn.base.report

import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import com.ixtavio.ad.net.api.HttpMethod
import com.ixtavio.ad.net.api.HttpRequest
import com.ixtavio.ad.overseas.base.utils.AdCmnUtils
import com.ixtavio.ad.overseas.base.utils.CheckUtils
import com.ixtavio.ad.overseas.base.utils.CmnLogUtils
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.ad.overseas.base.utils.IReportErrorCallback
import com.ixtavio.ad.overseas.base.utils.InstallPkgUtil
import com.ixtavio.ad.overseas.base.utils.MonitorTrackEvent
import com.ixtavio.cmn.an.dvcinfo.LocalTool
import com.ixtavio.cmn.an.dvcinfo.OSBuildTool
import com.ixtavio.cmn.an.dvcinfo.UATool
import com.ixtavio.cmn.an.syssvc.conn.ConnMgrTool
import com.ixtavio.cmn.an.syssvc.tel.TelMgrTool
import com.ixtavio.cmn.an.syssvc.win.WinMgrTool
import com.ixtavio.cmn.an.tp.ThreadPoolTool
import com.ixtavio.cmn.biz.ext.RegionTool
import com.ixtavio.cmn.biz.ext.RouteDataTool
import com.ixtavio.overseas.ad.api.net.OverseaAdNet
import com.ixtavio.overseas.ad.api.utils.MonitorConstants
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Collections
import java.util.UUID

object MonitorReportUtils {

    const val TAG = "MonitorReportUtils"

    /**
     * Holds device macro values keyed by macro text. It can store null for keys getDeviceValue
     * does not know, so buildUrl uses containsKey to tell a cached null from a missing entry. The
     * synchronized wrapper lets pool threads share one map.
     */
    private val valueCache: MutableMap<String, String?> = Collections.synchronizedMap(ArrayMap<String, String?>())

    /**
     * Read on the first request and reused after that. null means not read yet, while "" means it
     * was read and nothing was available.
     */
    private var routeData: String? = null

    /**
     * @param dataType 数据类型（仅用于日志）
     * @param urls 原始监测URL（动态参数未替换）
     * @param area 热区
     * @param eveType 事件类型
     * @param motionEvent 事件来源
     * @param report 回调
     */
    fun report(
        dataType: String?,
        urls: MutableList<String>?,
        area: String?,
        eveType: String?,
        motionEvent: MonitorTrackEvent?,
        report: IReportErrorCallback?
    ) {
        val context = ContextHelper.getAppContext()
        val logPrefix = "report track =====> dataType:$dataType  clickArea>>$area, evtType>>$eveType urls>>$urls"
        CmnLogUtils.d(TAG, logPrefix)

        // The callback is called with null at once, on the caller's thread. That is the same value
        // it gets when every url succeeds.
        if (context == null || CheckUtils.isListEmpty(urls)) {
            report?.onReportErrorCallback(null)
            return
        }
        // Requests are sent with execSync, so this work runs on the network pool, and the callback
        // is called from that pool thread.
        ThreadPoolTool.executeNetTask {
            reportUrlsWithCallback(urls, report, logPrefix, area, eveType, context, motionEvent)
        }
    }

    private fun reportUrlsWithCallback(
        urls: MutableList<String>?,
        report: IReportErrorCallback?,
        logPrefix: String,
        area: String?,
        eveType: String?,
        context: Context,
        motionEvent: MonitorTrackEvent?
    ) {
        try {
            // Created only on the first failure, so a run with no failures passes null. Two urls
            // on the same domain add that domain twice.
            var errHostList: MutableList<String>? = null
            urls?.forEachIndexed { i, item ->
                var url = item ?: ""
                // Plain replace of every occurrence. For example, "x.com/c?a=$area$" with area
                // "btn" becomes "x.com/c?a=btn". An empty area leaves the macro text in the url.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(area)) {
                    url = url.replace(
                        "\$area\$",
                        area!!
                    )
                }
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(eveType)) {
                    url = url.replace(
                        "\$eveType\$",
                        eveType!!
                    )
                }
                // Urls are sent one after another, and each one waits for the previous response.
                val errorHost = reportAndGetErrorHost(context, url, motionEvent)
                CmnLogUtils.d(TAG, "$logPrefix index:$i  \nerrorLink>>$errorHost \nurl:${item}")
                // Failures are collected only when a callback exists.
                if (report != null && !TextUtils.isEmpty(errorHost)) {
                    if (errHostList == null) {
                        errHostList = ArrayList()
                    }
                    errHostList!!.add(errorHost)
                }
            }
            // An exception escaping the loop skips the remaining urls and this callback.
            // reportAndGetErrorHost catches its own exceptions, though.
            report?.onReportErrorCallback(errHostList)
        } catch (e: Exception) {
            CmnLogUtils.w(TAG, logPrefix, e)
        }
    }

    /**
     * Sends the links and forgets them. The urls keep any $area$ or $eveType$ text, and no motion
     * event is supplied, so event macros stay as they are.
     */
    fun triggerMonitorLinkUrl(context: Context?, urls: List<String>?) {
        val appContext = ContextHelper.getAppContext()
        if (appContext != null && !CheckUtils.isListEmpty(urls)) {
            CmnLogUtils.d(
                TAG,
                "OVERSEAS_AD:REPORT_TRACK triggerMonitorLinkUrl...urls=${urls}"
            )
            ThreadPoolTool.executeNetTask {
                reportLinks(urls, appContext)
            }
        }
    }

    private fun reportLinks(urls: List<String>?, context: Context) {
        try {
            urls?.forEach { url ->
                reportAndGetErrorHost(context, url, null)
            }
        } catch (e: Exception) {
            CmnLogUtils.w(TAG, "", e)
        }
    }

    /**
     * 请求上报链接，上报失败时返回异常链接的主域名
     * @param url 上报Url
     * @return 上报失败时返回异常链接的主域名，否则返回空字符串
     */
    private fun reportAndGetErrorHost(
        context: Context,
        url: String?,
        monitorEvent: MonitorTrackEvent?
    ): String {
        if (url == null) {
            return ""
        }
        CmnLogUtils.d(TAG, " reportAndCallbackErrorLinks ===>  url:$url")
        val urlHost =
            url.split("/").firstOrNull()
        val logPrefix = " reportAndCallbackErrorLinks ===> ${urlHost ?: ""}"
        var errorHost = ""
        var newUrl = ""
        try {
            // If buildUrl throws, newUrl stays "", and that empty string is what getDomainName
            // receives in the catch block.
            newUrl = buildUrl(context, url, monitorEvent)     //此时url为转换后可访问的url
            val headers = ArrayMap<String, String>(4)
            headers["Accept"] = "application/json"
            if (routeData == null) {
                routeData = RouteDataTool.getRouteDataValue(context) ?: ""
            }
            headers["Route-Data"] = routeData ?: ""

            //执行请求，获取response，对重定向与异常进行处理
            val response = OverseaAdNet.execSync(
                HttpRequest.Builder(newUrl)
                    .addHeader(headers)
                    .method(HttpMethod.METHOD_GET)
                    .build()
            )
            CmnLogUtils.d(
                TAG,
                "$logPrefix  response is = $response"
            )
            var code = response.code
            // Only a 302 is followed, and only once; the followed request's status then decides the
            // result.
            if (HttpURLConnection.HTTP_MOVED_TEMP == code) { //重定向
                // The last non-empty Location value wins. If there is none, newUrl keeps the built
                // url, so the same url is requested a second time.
                val urls = response.headers["location"]
                if (urls != null) {
                    for (u in urls) {
                        if (u.isNotEmpty()) {
                            newUrl = u
                        }
                    }
                }
                //重新执行请求
                val request = HttpRequest.Builder(newUrl)
                    .addHeader(headers)
                    .method(HttpMethod.METHOD_GET)
                    .build()
                if (!TextUtils.isEmpty(newUrl)) {
                    val redirectResponse = OverseaAdNet.execSync(request)
                    CmnLogUtils.d(
                        TAG,
                        "$logPrefix  retry with url:$newUrl \n response:$redirectResponse"
                    )
                    code = redirectResponse.code
                }
            }
            //请求未成功
            if (HttpURLConnection.HTTP_OK != code && HttpURLConnection.HTTP_NO_CONTENT != code) {
                errorHost = AdCmnUtils.getDomainName(newUrl) //记录异常链接的主域名
                CmnLogUtils.d(TAG, "$logPrefix  report fail 1, code:$code")
            }
        } catch (e: Exception) {
            CmnLogUtils.w(TAG, "$logPrefix  report fail 3, exception!!", e)
            // Network or build exceptions are reported the same way as a bad status code.
            errorHost = AdCmnUtils.getDomainName(newUrl) //记录异常链接的主域名
        }
        CmnLogUtils.d(TAG, "$logPrefix   ===> final ,host:$errorHost")

        return errorHost
    }

    //替换监控链接中的动态参数 参数替换工具类
    private fun buildUrl(
        context: Context,
        url: String,
        motionEvent: MonitorTrackEvent?
    ): String {
        CmnLogUtils.d(TAG, "url = $url")
        var resultString = url

        //设备信息相关宏定义
        // Each macro is replaced by plain string replace, so every occurrence in the url gets the
        // same value.
        for (element in MonitorConstants.KEY_ARRAY_DEVICE) {
            // Each macro is looked up only when it appears, so device queries happen only for
            // macros a url uses.
            if (resultString.contains(element)) {
                var value: String? = ""
                // Device values are cached for the process lifetime, including null for unknown
                // keys; network type ($nt$) and operator ($ca$) are read anew for each url.
                if (valueCache.containsKey(element) && element != "\$nt\$" && element != "\$ca\$") {
                    value = valueCache[element]
                } else {
                    value = getDeviceValue(context, element)
                    valueCache[element] = value
                }

                // A null value, which means the key is unknown, leaves the macro text in place.
                if (value != null) {
                    resultString = resultString.replace(element, value)
                }
            }
        }

        //事件信息相关宏定义
        if (motionEvent != null) {
            for (element in MonitorConstants.KEY_ARRAY_EVENT) {
                // The check uses the input url, but the replacement is made in resultString, which
                // already has device values filled in.
                if (url.contains(element)) {
                    val eventValue = getEventValue(element, motionEvent)
                    if (eventValue != null) {
                        resultString = resultString.replace(element, eventValue)
                    }
                }
            }
        }

        //实时时间戳替换
        val timeStamp = System.currentTimeMillis()

        //时间相关宏替换
        if (resultString.contains("\$t\$")) {
            resultString = resultString.replace(
                "\$t\$",
                timeStamp.toString()
            )
        }

        //ckid替换
        if (resultString.contains("\$ckid\$")) {
            // A new random UUID is drawn for each url and the millisecond digits are appended
            // after its 36 characters, so two urls never share a ckid even within the same
            // millisecond.
            resultString =
                resultString.replace(
                    "\$ckid\$",
                    UUID.randomUUID().toString() + timeStamp
                )
        }

        CmnLogUtils.d(TAG, "resultString = $resultString")
        return resultString
    }

    /**
     * 上报链接替换设备参数，获取对应参数值
     * @param key 参数对应Key
     * @return 参数值，未知Key返回null
     */
    private fun getDeviceValue(context: Context, key: String): String? {
        // $rf$ and $ct$ always yield "", and $os$ always yields "android". Width and height fall
        // back to "0" when the window query throws. Unknown keys yield null, which buildUrl caches
        // and then skips.
        when (key) {
            "\$m\$" -> return OSBuildTool.getModel()
            "\$ov\$" -> return OSBuildTool.getAnVerName()
            "\$lan\$" -> return LocalTool.getLanguage()
            "\$nt\$" -> return ConnMgrTool.getNetEnv(context)
            "\$w\$" -> {
                return try {
                    WinMgrTool.getScreenWidth(context).toString()
                } catch (e: Exception) {
                    CmnLogUtils.d(TAG, "get width fail", e)
                    "0"
                }
            }
            "\$h\$" -> {
                return try {
                    WinMgrTool.getScreenHeight(context).toString()
                } catch (e: Exception) {
                    CmnLogUtils.d(TAG, "get height fail", e)
                    "0"
                }
            }
            "\$c\$" -> return LocalTool.getCountry()
            "\$ua\$" -> return UATool.getSysUA()
            "\$rf\$" -> return ""
            "\$ca\$" -> return TelMgrTool.getNetOperator(context)
            "\$ct\$" -> return ""
            "\$rg\$" -> return RegionTool.getRegion(context)
            "\$os\$" -> return "android"
            "\$pkg\$" -> return context.packageName
            "\$av\$" -> {
                // Falls back to "" when no package info or version name is found, so $av$ is still
                // replaced.
                val verName = InstallPkgUtil.getPkgInfo(context.packageName)?.verName
                return verName ?: ""
            }
            else -> return null
        }
    }

    /**
     * 上报链接替换事件参数，获取对应参数值
     * @param key 参数对应Key
     * @return 参数值，未知Key返回null
     */
    private fun getEventValue(key: String, motionEvent: MonitorTrackEvent): String? {
        // Numeric fields are turned into strings. String fields may be null, and a null result
        // leaves that macro unreplaced. __CONTENT__ uses mContentUrls' own toString form.
        when (key) {
            "\$as\$" -> return motionEvent.mActSource
            "\$progress\$" -> return motionEvent.mVideoPlayedTime.toString()
            "\$dx\$" -> return motionEvent.mClickDownX.toString()
            "\$dy\$" -> return motionEvent.mClickDownY.toString()
            "\$ux\$" -> return motionEvent.mClickUpX.toString()
            "\$uy\$" -> return motionEvent.mClickUpY.toString()
            "\$cp\$" -> return motionEvent.mClickPosType
            "\$ci\$" -> return motionEvent.mClickAdIndex.toString()
            "\$jr\$" -> return motionEvent.mJumpRet
            "\$cr\$" -> return motionEvent.mClickResultType
            "__CONTENT__" -> return motionEvent.mContentUrls?.toString()
            else -> return null
        }
    }
}
