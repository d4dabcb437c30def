/*
 * Loads one ad from a single channel by running a fixed series of stages that subclasses
 * implement: init, build request, network request, parse and fill, filter, persist, load resources
 * and transform. Each stage's type feeds the next one. requestAd times each stage into a
 * LoaderRecord list, which it stores in the shared ChannelReqContext.record under the request's
 * reqTag. Any failure becomes a BaseException, is recorded against the stage that was running, and
 * is rethrown. On success and on failure alike, the finally block logs a summary and calls
 * statShow, which turns the records into per-stage timings for the show report.
 */
package com.ixtavio.overseas.ad.api.pro

import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.cmn.biz.ext.RegionTool
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.api.pro.exception.BaseException
import com.ixtavio.overseas.ad.api.pro.exception.ChannelException
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.pro.response.ResultInfo
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.cmn.base.delegate.SdkInitConfigDelegate

/**
 * Request, Response and AD are the channel's own request, response and ad entity types. The value
 * of channel is used for the region permission check and in error messages.
 */
abstract class BaseChannelLoaderPro<Request, Response, AD>(
        val channel: Int,
) {

    /**
     * Subclasses override this to set the tag on the log lines written by requestAd.
     */
    open fun getTag(): String = "BaseChannelLoaderPro"

    /**
     * 请求广告, 依次执行各加载节点并上报结果
     */
    fun requestAd(channelReqContext: ChannelReqContext): IMultipleAd {
        TraceUtil.traceStart("Start")
        // A missing ad position id becomes an empty string here, but only for logging; the reports
        // read adPosId from the context directly.
        val posId = channelReqContext.posIdInfoData.adPosId ?: ""
        if (AdLogUtils.isAdLogOpen()) {
            OverseasAdLoaderLogger.i(getTag(), "requestAd:" + channelReqContext.reqTag + "\n" + channelReqContext.requestAdParams + "\n" + channelReqContext.posIdInfoData, posId)
        }
        // start times the whole call to give the final cost, while timeCal marks the start of the
        // current stage and is reset after each stage that follows Init is recorded.
        val start = System.currentTimeMillis()
        var timeCal = System.currentTimeMillis()
        val recordList = mutableListOf<LoaderRecord>()
        // The list is registered before any stage runs, so the context holds the records made so
        // far even when a later stage throws.
        channelReqContext.record[channelReqContext.reqTag] = recordList
        var resultInfo: ResultInfo? = null
        var data: AD? = null
        // node tracks the running stage, so the catch block can attribute the failure to it and
        // close the trace section with the same name.
        var node = LoaderNode.Start
        return try {
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal))
            TraceUtil.traceEnd("Start")

            //init
            TraceUtil.traceStart("Init")
            node = LoaderNode.Init
            // The permission check runs here before init and again at Finish, so a channel
            // forbidden in the current region fails with CHANNEL_FORBIDDEN instead of initializing
            // or returning an ad.
            verifyChannel()
            initChannel(channelReqContext)
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal))
            timeCal = System.currentTimeMillis()
            TraceUtil.traceEnd("Init")

            //build
            TraceUtil.traceStart("Build")
            node = LoaderNode.Build
            val request = buildRequest(channelReqContext)
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal))
            timeCal = System.currentTimeMillis()
            TraceUtil.traceEnd("Build")

            //网络请求和解析
            TraceUtil.traceStart("Request")
            node = LoaderNode.Request
            val response = requestAd(channelReqContext, request)
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal))
            timeCal = System.currentTimeMillis()
            TraceUtil.traceEnd("Request")

            TraceUtil.traceStart("Parse")
            node = LoaderNode.Parse
            // The parsed entity goes into the outer data variable, so the finally block can log it
            // and pass it to the report even if a later stage fails.
            data = parseData(channelReqContext, response)
            fillInfoIntoAd(channelReqContext, request, data)
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal))
            timeCal = System.currentTimeMillis()
            TraceUtil.traceEnd("Parse")

            //filter
            TraceUtil.traceStart("Filter")
            node = LoaderNode.Filter
            // filterAd returns nothing, so the only way it can stop the flow is by throwing.
            filterAd(channelReqContext, data)
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal))
            timeCal = System.currentTimeMillis()
            TraceUtil.traceEnd("Filter")

            //持久化
            TraceUtil.traceStart("Persistence")
            node = LoaderNode.Persistence
            dataPersistence(channelReqContext, response, data)
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal))
            timeCal = System.currentTimeMillis()
            TraceUtil.traceEnd("Persistence")

            TraceUtil.traceStart("LoadRes")
            node = LoaderNode.LoadRes
            loadAdResource(channelReqContext, data)
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal))
            timeCal = System.currentTimeMillis()
            TraceUtil.traceEnd("LoadRes")

            //转化为对外返回的广告对象
            TraceUtil.traceStart("Finish")
            node = LoaderNode.Finish
            verifyChannel()
            val ad = transformAd(channelReqContext, data)
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal))
            TraceUtil.traceEnd("Finish")

            // resultInfo is set to SUCCESS only after transformAd returns, and the transformed ad
            // becomes the return value.
            resultInfo = ResultInfo(code = ResponseErr.Res.L1.SUCCESS)
            ad
        } catch (t: Throwable) {
            if (AdLogUtils.isAdLogOpen()) {
                OverseasAdLoaderLogger.w(getTag(), "requestAd.err:" + channelReqContext.requestAdParams.reqId + "," + channelReqContext.requestAdParams.chainId, t, posId)
            }

            // A BaseException passes through unchanged. Any other Throwable, including an Error,
            // is reported as an exception event and wrapped in a ChannelException carrying
            // ERROR_OTHER and a message that names the channel.
            val e = if (t is BaseException) {
                t
            } else {
                EventReportUtils.reportException(channelReqContext.requestAdParams, channelReqContext.posIdInfoData.adPosId, ResponseErr.ExpFrom.FROM_SHOW, t)
                ChannelException(
                        code = ResponseErr.Show.Common.L2.ERROR_OTHER,
                        msg = "load error,channel:$channel,msg:${t.message}"
                )
            }
            resultInfo = ResultInfo(e.code, e.msg, e.rawCode, e.rawMsg)
            // The failing stage gets a record holding its elapsed time and the exception. Its
            // trace is then closed by node.name, which matches the traceStart label used for every
            // stage.
            recordList.add(LoaderRecord(node, System.currentTimeMillis() - timeCal, e))
            TraceUtil.traceEnd(node.name)
            throw e

        } finally {
            // Both the success path and the catch path set resultInfo before this point, which is
            // what statShow relies on.
            val cost = System.currentTimeMillis() - start
            AdLogUtils.delayAsyncLog {
                OverseasAdLoaderLogger.d(getTag(), "requestAd ===> posId:${channelReqContext.posIdInfoData.adPosId}\n" +
                        "requestAd.finally:${channelReqContext.requestAdParams.reqId},${channelReqContext.requestAdParams.chainId},total:${cost}ms\n" +
                        "recordList:${recordList}\n" +
                        "request:${channelReqContext.requestAdParams}\n" +
                        "resultInfo:$resultInfo\n" +
                        "ad:$data", posId)

            }
            statShow(channelReqContext, recordList, data, resultInfo!!, cost)
        }
    }

    /**
     * Builds the stage timings, adds the total cost, and sends one show report. ext takes the form
     * "stage|delay": for example, preloadWhenInitStg=2 with preloadWhenInitStartDelayTime=1500L
     * gives 2|1500. A delay not stored as a Long reads as 0, and ext is empty when the first key
     * is absent.
     */
    open fun statShow(channelReqContext: ChannelReqContext, record : List<LoaderRecord>, ad : AD?, resultInfo : ResultInfo, dur : Long) {
        val timeStat = getTimeStat(record)
        timeStat["costTime"] = dur
        val ext = if (channelReqContext.ext.containsKey("preloadWhenInitStg")) {
            "${channelReqContext.ext["preloadWhenInitStg"] as? Int ?: 0}|" +
                    "${channelReqContext.ext["preloadWhenInitStartDelayTime"] as? Long ?: 0L}"
        } else {
            ""
        }
        EventReportUtils.reportShow(
            posId = channelReqContext.posIdInfoData.adPosId,
            requestAdParams = channelReqContext.requestAdParams,
            posIdInfoData = channelReqContext.posIdInfoData,
            channelInfo = channelReqContext.channelInfo,
            timeStat = timeStat,
            showData = getReportShowData(channelReqContext, ad),
            resultInfo = resultInfo,
            record = channelReqContext.mediationAdapterRecord,
            extInfoInShow = ext
        )
    }

    /**
     * Maps stages to report keys. Start, Persistence and Finish have no key and are dropped. For
     * example, after a failure in Filter the map holds only the init, pre, req, parse and filter
     * times.
     */
    private fun getTimeStat(record : List<LoaderRecord>): MutableMap<String, Long> {
        val map = mutableMapOf<String, Long>()
        record.forEach {
            when(it.node) {
                LoaderNode.Init -> { map["initCostTime"] = it.dur}
                LoaderNode.Build -> { map["preCostTime"] = it.dur}
                LoaderNode.Request -> { map["reqCostTime"] = it.dur}
                LoaderNode.Parse -> { map["parseCostTime"] = it.dur}
                LoaderNode.Filter -> { map["filterCostTime"] = it.dur}
                LoaderNode.LoadRes -> { map["resCostTime"] = it.dur}
                else -> {}
            }
        }
        return map
    }

    /**
     * Throws CHANNEL_FORBIDDEN when SdkInitConfigDelegate refuses this channel for the app's
     * current region. The method is open, so subclasses can replace the check.
     */
    open fun verifyChannel() {
        if (!SdkInitConfigDelegate.canInit(ContextHelper.getAppContext(), channel, RegionTool.getRegion(ContextHelper.getAppContext()))) {
            throw ChannelException(ResponseErr.Show.Common.L2.CHANNEL_FORBIDDEN)
        }
    }

    /**
     * 构造各渠道广告请求参数
     * @return 具体的 渠道广告请求参数 请查看各个渠道实现方法
     */
    protected abstract fun buildRequest(channelReqContext: ChannelReqContext): Request

    /**
     * 各渠道完成网络请求
     * @return 返回 渠道响应数据 请查看渠道实现类
     */
    protected abstract fun requestAd(channelReqContext: ChannelReqContext, request: Request): Response

    /**
     * 各渠道完成解析, 获取渠道广告实体
     * @return 返回 渠道广告实体 请查看渠道实现类
     */
    protected abstract fun parseData(channelReqContext: ChannelReqContext, response: Response): AD

    /**
     * 结果过滤: 广告可否展示等
     * @param ad 渠道广告实体 请查看渠道实现类
     */
    abstract fun filterAd(channelReqContext: ChannelReqContext, ad: AD)

    /**
     * 渠道初始化
     */
    protected abstract fun initChannel(channelReqContext: ChannelReqContext)

    /**
     * 完善渠道广告实体中相关字段
     */
    protected abstract fun fillInfoIntoAd(channelReqContext: ChannelReqContext, request: Request, ad: AD)

    /**
     * 广告持久化
     */
    protected abstract fun dataPersistence(channelReqContext: ChannelReqContext, response: Response, ad: AD)

    /**
     * 加载资源
     */
    protected abstract fun loadAdResource(channelReqContext: ChannelReqContext, ad: AD)

    /**
     * 将 渠道广告实体转化成对外返回的广告对象
     */
    protected abstract fun transformAd(channelReqContext: ChannelReqContext, ad: AD): IMultipleAd

    /**
     * 获取展示上报数据
     */
    protected abstract fun getReportShowData(channelReqContext: ChannelReqContext, ad: AD?): Pair<IMultipleAd?, String?>?

    enum class LoaderNode(val node : Int) {
        // The declaration order matches the order in which requestAd runs the stages.
        Start(0),
        Init(100),
        Build(200),
        Request(300),
        Parse(400),
        Filter(500),
        Persistence(600),
        LoadRes(700),
        Finish(800),
    }

    /**
     * Records one stage's duration in milliseconds, plus the exception only for the stage that
     * failed. toString gives, for example, Parse:12ms, with an empty tail when there is no
     * exception.
     */
    class LoaderRecord(val node : LoaderNode, val dur : Long, val exception: BaseException? = null) {
        override fun toString(): String {
            return "${node.name}:${dur}ms,${exception?:""}"
        }
    }

}
