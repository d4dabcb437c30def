/*
 * Turns ad lifecycle moments (click, exposure, playback end, failure and function use, show
 * result, close, download, install, filter, reward, exception) into flat string maps whose
 * "dataType" is a "mix_fr_" value, and hands each map to EventReportDelegate.onEvent. Most
 * entity-based methods follow one path: reject a null context or entity, look up the PosIdInfoData
 * for the ad's posId to fill stgId, expIds and sttype with fallbacks, copy the entity's fields
 * into the map, log it, and send it together with "102" and a data source built from the ad id and
 * source. Click and exposure go through MonitorReportUtils.report with a callback that receives
 * the tracking links and builds the event inside it. Close, install and download methods also fire
 * tracking URL lists through MonitorReportUtils. The show event is assembled on the IO thread
 * pool. No state is shared between calls, and most of the work sits inside try blocks that log and
 * swallow exceptions.
 */
package com.ixtavio.overseas.ad.api.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.ixtavio.ad.overseas.base.delegate.EventReportDelegate;
import com.ixtavio.ad.overseas.base.utils.CheckUtils;
import com.ixtavio.ad.overseas.base.utils.CmnUtils;
import com.ixtavio.ad.overseas.base.utils.MonitorTrackEvent;
import com.ixtavio.cmn.an.crypt.UrlCoderTool;
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.api.FeedbackReason;
import com.ixtavio.overseas.ad.api.IAdData;
import com.ixtavio.overseas.ad.api.IAdEntity;
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr;
import com.ixtavio.overseas.ad.cmn.base.AppManager;
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate;
import com.ixtavio.overseas.ad.cmn.base.delegate.ReportInfoDelegate;
import com.ixtavio.overseas.ad.cmn.base.report.MonitorReportUtils;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;

import java.util.List;
import java.util.Map;

/**
 * Static-only holder for the report builders; final with a private constructor, so it is used only
 * through its static methods.
 */
public final class MixReportUtils {

    /**
     * Log tag for every AdLogUtils call in this class; the debug lines print each assembled map
     * under it.
     */
    private static final String TAG = "OVERSEAS_AD:REPORT:MixReportUtils";

    /**
     * Private so the class cannot be instantiated.
     */
    private MixReportUtils() {
    }

    /**
     * Builds the "mix_fr_click" map and sends it through the two-argument onEvent, without the
     * "102" code and data source that most other entity events carry. reportClickArea calls this
     * from its tracking callback with the joined links. There is no null guard: a null entity
     * throws at the posId lookup, the catch below logs it, and nothing is sent.
     */
    public static void recordAdClickEvent(final Context context, final String clickPosition, final String evt, final String jumpRet, final String trackingLinks, final IAdEntity entity, final String clickAction) {
        try {
            // The lookup can return null; each use below then falls back to "" for stgId and
            // expIds and to 0 for sttype instead of failing.
            PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
            // 16 is only the initial capacity; this map ends up with more than 16 keys, and
            // ArrayMap grows to fit them.
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("dataType", "mix_fr_click");
            map.put("chainId", entity.getChainId());
            map.put("traceId", entity.getTraceId());
            map.put("adPos", entity.getPosId());
            // The placement id is written under both "mdPos" and "placementId", so readers of
            // either key get the same value.
            map.put("mdPos", entity.getPlacementId());
            map.put("placementId", entity.getPlacementId());
            map.put("adId", entity.getId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", entity.getReqId());
            map.put("extsType", entity.getTypeCode());
            // Creative and adm source are ints and are turned into decimal text, for example 3
            // becomes "3".
            map.put("adSpec", Integer.toString(entity.getCreative()));
            map.put("adSource", entity.getAdSource());
            map.put("adServerSource", Integer.toString(entity.getAdmSource()));
            map.put("clickArea", clickPosition);
            map.put("evtType", evt);
            map.put("jumpRet", jumpRet);
            // The "trk" key is left out entirely when no links were joined, whether trackingLinks
            // is null or ""; it is not sent as an empty value.
            if (!TextUtils.isEmpty(trackingLinks)) {
                map.put("trk", trackingLinks);
            }
            map.put("expIds", posIdInfoData != null ? posIdInfoData.expIds : "");
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            // Boolean flags are encoded as "1" for true and "0" for false, as in the other reports
            // here.
            map.put("offlineShow", entity.getOfflineShow() ? "1" : "0");
            map.put("clickElement", clickAction);
            // Concatenating with "" turns each getter result into text; if any of these getters
            // returns a null object, the literal text "null" is sent rather than an absent key.
            map.put("posType", "" + entity.getPosType());
            map.put("posStyle", "" + entity.getPosStyle());
            map.put("matSpec", "" + entity.getMatSpec());
            map.put("reqType", "" + entity.getAdRequestType());
            map.put("obtainType", "" + entity.getObtainType());
            map.put("mediaTransparency", "" + entity.getMediaTransparency());
            AdLogUtils.d(TAG, "recordAdClickEvent  OVERSEAS_AD:REPORT_AD_CLICK map=" + map);
            EventReportDelegate.INSTANCE.onEvent(context, map);
        } catch (Exception e) {
            // The empty message means only the stack trace identifies which report failed.
            AdLogUtils.w(TAG, "", e);
        }

    }

    /**
     * Shorthand for a successful exposure: it passes the application context when one is given,
     * reqRet "1" and the EXPOSE_SUCCESS value as errCode. A null context stays null, and the
     * four-argument overload then logs and returns.
     */
    public static void recordAdExpEvent(final Context context, final IAdEntity entity) {
        recordAdExpEvent(context == null ? null : context.getApplicationContext(), entity,
                "1", ResponseErr.Expose.EXPOSE_SUCCESS.getValue());
    }

    /**
     * Reports the end of playback. Unlike most methods here, a null context or entity returns
     * without any log line.
     */
    public static void recordAdPlayEnd(Context context,
                                       long playedLength, final boolean isPlayFinished, final IAdEntity entity) {

        if (null == context || null == entity) {
            return;
        }

        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("dataType", "mix_fr_end");
            map.put("chainId", entity.getChainId());
            map.put("mdPos", entity.getPlacementId());
            map.put("adPos", entity.getPosId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", entity.getReqId());
            map.put("traceId", entity.getTraceId());
            map.put("adSource", entity.getAdSource());
            map.put("adServerSource", Integer.toString(entity.getAdmSource()));
            // reqRet is always "1" here because an entity, and so a loaded ad, is required to get
            // this far.
            map.put("reqRet", "1");
            map.put("adId", entity.getId());
            // playedLength is sent as decimal text in whatever unit the caller measured; endType
            // below is "1" only when playback finished.
            map.put("playedLength", "" + playedLength);
            map.put("endType", isPlayFinished ? "1" : "0");
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            map.put("reqType", "" + entity.getAdRequestType());

            AdLogUtils.d(TAG, "recordAdPlayEnd map=" + map);
            // The data source is the ad id and ad source joined by '&', for example id "a1" with
            // source "s" gives "a1&s" before encoding. After UrlCoderTool.encode every '-' in the
            // encoded text becomes '$'. The same construction recurs in each method that sends
            // with "102".
            final String localDataSource = entity.getId() + "&" + entity.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            // Four-argument form: the map plus the "102" code and the data source string built
            // above.
            EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Same fields and send path as recordAdPlayEnd, except that errCode carries failCode in place
     * of playedLength and endType; it also returns silently on a null context or entity.
     */
    public static void recordAdPlayFail(Context context, final int failCode, final IAdEntity entity) {

        if (null == context || null == entity) {
            return;
        }
        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("dataType", "mix_fr_fail");
            map.put("chainId", entity.getChainId());
            map.put("mdPos", entity.getPlacementId());
            map.put("adPos", entity.getPosId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", entity.getReqId());
            map.put("traceId", entity.getTraceId());
            map.put("adSource", entity.getAdSource());
            map.put("adServerSource", Integer.toString(entity.getAdmSource()));
            map.put("reqRet", "1");
            map.put("adId", entity.getId());
            // failCode is sent as decimal text, for example -1 becomes "-1".
            map.put("errCode", "" + failCode);
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            map.put("reqType", "" + entity.getAdRequestType());

            AdLogUtils.d(TAG, "recordAdPlayFail map=" + map);
            final String localDataSource = entity.getId() + "&" + entity.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Reports use of a playback function; besides the usual null checks it rejects a null or empty
     * funcType, and those rejections are logged at debug level only.
     */
    public static void recordAdPlayFunc(Context context, String funcType, IAdEntity entity) {
        if (context == null || TextUtils.isEmpty(funcType) || entity == null) {
            AdLogUtils.d(TAG, "recordAdPlayFunc param err! context == null or funcType is empty or adData == null!");
            return;
        }

        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("dataType", "mix_fr_func");
            map.put("chainId", entity.getChainId());
            map.put("mdPos", entity.getPlacementId());
            map.put("adPos", entity.getPosId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", entity.getReqId());
            map.put("traceId", entity.getTraceId());
            map.put("adSource", entity.getAdSource());
            map.put("adServerSource", Integer.toString(entity.getAdmSource()));
            map.put("reqRet", "1");
            map.put("adId", entity.getId());
            map.put("funcType", funcType);
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            map.put("reqType", "" + entity.getAdRequestType());

            AdLogUtils.d(TAG, "recordAdPlayFunc map=" + map);
            final String localDataSource = entity.getId() + "&" + entity.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Takes every value as a parameter instead of reading an entity, and reports a show result.
     * success is true only for errorCode 0: errorCode 0 gives reqRet "1" and an info log, while
     * errorCode 3 gives reqRet "0" and an error log. Most fields are copied as given, so null
     * parameters reach the map as null values.
     */
    public static void recordAdShowEvent(Context context,
                                         final String posId,
                                         final String adSource,
                                         final String strategyId,
                                         final String reqId,
                                         final String chainId,
                                         final String placementId,
                                         final int errorCode,
                                         final boolean isTimeout,
                                         final long preCostTime,
                                         final long reqCostTime,
                                         final long parseCostTime,
                                         final long totalCostTime,
                                         final String innerTraceId,
                                         final String adId,
                                         final String adServerSource,
                                         final String offlineShow,
                                         final String posType,
                                         final String posStyle,
                                         final String matSpec,
                                         final String result,
                                         final String errMsg,
                                         final AdRequestType adRequestType,
                                         final String adInfo
    ) {
        final boolean success = errorCode == 0;
        final String logBaseMsg = "recordAdShowEvent ===> posId:" + posId + "  OVERSEAS_AD:REPORT_AD_SHOW adSource:" + adSource + " placementId:" + placementId + " success:" + success;
        // The summary is logged before the context check, so even a rejected call leaves a line
        // carrying posId, adSource and placementId.
        if (success) {
            AdLogUtils.i(TAG, logBaseMsg);
        } else {
            AdLogUtils.e(TAG, logBaseMsg);
        }
        // The null context check comes after logging and before the task is scheduled, so nothing
        // is queued for a call without a context.
        if (context == null) {
            AdLogUtils.e(TAG, "recordAdShowEvent  OVERSEAS_AD:REPORT_AD_SHOW param err! context == null or adData == null");
            return;
        }

        // The map is built and sent on the IO pool, so the caller returns before the report goes
        // out. The Runnable captures the final parameters and the context and uses them on the
        // worker thread.
        ThreadPoolTool.executeIOTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new ArrayMap<>(16);
                    // A null request type falls back to REQUEST_NORMAL. reqType here uses
                    // getValue(), whereas the entity-based reports concatenate getAdRequestType()
                    // directly.
                    AdRequestType requestType = null != adRequestType ? adRequestType : AdRequestType.REQUEST_NORMAL;
                    // The strategy lookup runs on the worker thread, so it reflects the strategy
                    // data at the moment the task runs rather than at the call.
                    PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(posId);

                    map.put("appId", AppManager.Companion.getInstance().getAppId());
                    map.put("dataType", "mix_fr_show");
                    map.put("chainId", chainId);
                    map.put("adPos", posId);
                    map.put("mdPos", placementId);
                    map.put("placementId", placementId);
                    map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
                    map.put("reqId", reqId);
                    map.put("adSource", adSource);
                    map.put("adServerSource", adServerSource);
                    // reqRet is derived from errorCode; the caller also passes result separately,
                    // and that goes under "ret".
                    map.put("reqRet", success ? "1" : "0");
                    map.put("errCode", String.valueOf(errorCode));
                    // "costTime" carries totalCostTime; the pre, request and parse durations are
                    // sent alongside it under their own keys.
                    map.put("costTime", String.valueOf(totalCostTime));
                    map.put("preCostTime", String.valueOf(preCostTime));
                    map.put("reqCostTime", String.valueOf(reqCostTime));
                    map.put("parseCostTime", String.valueOf(parseCostTime));
                    map.put("sdkVersion", CmnUtils.getSdkVerName());
                    map.put("expIds", posIdInfoData != null ? posIdInfoData.expIds : "");
                    map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
                    map.put("adId", adId);
                    // phoneState is "1" when PkgMgrTool.checkCallingOrSelfPermission reports
                    // READ_PHONE_STATE for this context, and "0" otherwise.
                    map.put("phoneState",
                            PkgMgrTool.checkCallingOrSelfPermission(context, "android.permission.READ_PHONE_STATE") ? "1" : "0");
                    map.put("traceId", innerTraceId);
                    map.put("ret", result);
                    // The inner try keeps a bad message from losing the whole report. A message
                    // made only of newlines, such as "\n", splits into an empty array, so indexing
                    // [0] throws; this catch logs that and the remaining keys are still added and
                    // sent.
                    try {
                        if (!TextUtils.isEmpty(errMsg)) {
                            // only the first line of the message is reported
                            map.put("extMsg", errMsg.contains("\n") ? errMsg.split("\n")[0] : errMsg);
                        }
                    } catch (Exception e) {
                        AdLogUtils.e(TAG, e);
                    }
                    map.put("reqType", "" + requestType.getValue());
                    // isTimeout becomes "1" or "0"; it is independent of errorCode, so a timed-out
                    // request can still carry any code.
                    map.put("isOverTime", isTimeout ? "1" : "0");
                    map.put("offlineShow", offlineShow);
                    map.put("posType", posType);
                    map.put("posStyle", posStyle);
                    map.put("matSpec", matSpec);
                    map.put("adInfo", adInfo);
                    AdLogUtils.d(TAG, "recordAdShowEvent  OVERSEAS_AD:REPORT_AD_SHOW map=" + map);
                    EventReportDelegate.INSTANCE.onEvent(context, map);
                } catch (Exception e) {
                    // logBaseMsg is reused so a failed show report still names the posId, adSource
                    // and placementId.
                    AdLogUtils.w(TAG, "OVERSEAS_AD:REPORT_AD_SHOW Exception!!! ===> " + logBaseMsg, e);
                }
            }
        });
    }

    /**
     * Builds the "mix_fr_install" map; reportInstall reaches it after firing the install tracking
     * URLs. It repeats the null checks itself, so it returns early on its own if given a null
     * context or entity.
     */
    private static void recordInstall(Context context, IAdEntity entity) {
        AdLogUtils.i(TAG, "recordInstall ===> posId:" + (entity == null ? "null" : entity.getPosId()));
        if (context == null || entity == null) {
            AdLogUtils.e(TAG, "reportDownload start param err! context == null or adData == null!");
            return;
        }

        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("dataType", "mix_fr_install");
            map.put("chainId", entity.getChainId());
            map.put("mdPos", entity.getPlacementId());
            map.put("adPos", entity.getPosId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", entity.getReqId());
            map.put("traceId", entity.getTraceId());
            map.put("adSpec", Integer.toString(entity.getCreative()));
            // price comes from the entity's eCPM as a long, for example 1500 becomes "1500"; the
            // download and install-result reports use the same field.
            map.put("price", Long.toString(entity.getEcpm()));
            map.put("adServerSource", Integer.toString(entity.getAdmSource()));
            // storeSource carries the entity's store type as decimal text.
            map.put("storeSource", Integer.toString(entity.getStoreType()));
            map.put("adId", entity.getId());
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            map.put("posType", "" + entity.getPosType());
            map.put("posStyle", "" + entity.getPosStyle());
            map.put("matSpec", "" + entity.getMatSpec());
            map.put("reqType", "" + entity.getAdRequestType());
            AdLogUtils.d(TAG, "recordInstall start OVERSEAS_AD:REPORT_AD_INSTALL map=" + map);
            final String localDataSource = entity.getId() + "&" + entity.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }


    /**
     * Fires the click tracking URLs through MonitorReportUtils and records the click event from
     * its callback. Besides a null context or entity, an empty clickPosition is rejected, since it
     * becomes the required clickArea value.
     */
    public static void reportClickArea(final Context context, final String clickPosition, final String evt, final String jumpRet, final MonitorTrackEvent event, final IAdEntity entity, final String clickAction) {
        AdLogUtils.i(TAG, "reportClickArea ===> posId:" + (entity == null ? "null" : entity.getPosId()));
        if (context == null || TextUtils.isEmpty(clickPosition) || entity == null) {
            AdLogUtils.e(TAG, "reportClickArea param err! context == null or adData == null");
            return;
        }

        try {
            // The click event map is built only inside the callback, so whether and when
            // recordAdClickEvent runs depends on MonitorReportUtils.report invoking it with the
            // tracking links.
            MonitorReportUtils.INSTANCE.report("mix_fr_click", entity.getEventUrlList(IAdEntity.TRACK_TYPE_CLICK), clickPosition, evt, event, trackingLinks -> {
                String linkUrl = null;
                // Links are joined with a ';' after each one, so ["u1", "u2"] becomes "u1;u2;"
                // with a trailing separator. A null or empty list leaves linkUrl null, and
                // recordAdClickEvent then omits "trk".
                if (!CheckUtils.INSTANCE.isListEmpty(trackingLinks)) {
                    StringBuilder sb = new StringBuilder();
                    for (String url : trackingLinks) {
                        sb.append(url).append(";");
                    }
                    linkUrl = sb.toString();
                }
                AdLogUtils.d(TAG, "trackingLinks>>" + linkUrl);
                recordAdClickEvent(context, clickPosition, evt, jumpRet, linkUrl, entity, clickAction);
            });
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Reports a close, optionally with a feedback reason. The expose-end tracking URLs fire first,
     * then the "mix_fr_close" map is built and sent with "102".
     */
    public static void reportClose(final Context context, final IAdEntity entity, int reason) {
        AdLogUtils.i(TAG, "reportClose ===> posId:" + (entity == null ? "null" : entity.getPosId()));
        if (context == null || entity == null) {
            AdLogUtils.e(TAG, "reportClose param err! context == null or adData == null");
            return;
        }

        // This call sits outside the try, so its exceptions reach the caller, and the URLs fire
        // even if building the map below later fails.
        MonitorReportUtils.INSTANCE.triggerMonitorLinkUrl(context, entity.getEventUrlList(IAdEntity.TRACK_TYPE_EXPOSE_END));

        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("dataType", "mix_fr_close");
            map.put("chainId", entity.getChainId());
            map.put("mdPos", entity.getPlacementId());
            map.put("placementId", entity.getPlacementId());
            map.put("adPos", entity.getPosId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", entity.getReqId());
            map.put("traceId", entity.getTraceId());
            map.put("adSpec", Integer.toString(entity.getCreative()));
            map.put("adSource", entity.getAdSource());
            map.put("adServerSource", Integer.toString(entity.getAdmSource()));
            map.put("reqRet", "1");
            map.put("adId", entity.getId());
            map.put("extsType", entity.getTypeCode());
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            // "feedback" is added only when reason differs from FeedbackReason.NONE's code; the
            // two-argument reportClose passes NONE, so its reports have no feedback key.
            if(FeedbackReason.NONE.getCode() != reason) {
                map.put("feedback", String.valueOf(reason));
            }
            map.put("posType", "" + entity.getPosType());
            map.put("posStyle", "" + entity.getPosStyle());
            map.put("matSpec", "" + entity.getMatSpec());
            map.put("reqType", "" + entity.getAdRequestType());
            map.put("mediaTransparency", "" + entity.getMediaTransparency());
            AdLogUtils.d(TAG, "recordAdCloseEvent OVERSEAS_AD:REPORT_AD_CLOSE map=" + map);
            final String localDataSource = entity.getId() + "&" + entity.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Reports a download start as a tracking event only: it fires the event URL list with type 3
     * through MonitorReportUtils and sends nothing through EventReportDelegate. An empty
     * clickPosition is rejected along with null context or entity.
     */
    public static void reportDownload(final Context context, String clickPosition, final String evt, boolean startResult,  final IAdEntity entity) {
        AdLogUtils.i(TAG, "reportDownload ===> posId:" + (entity == null ? "null" : entity.getPosId()));
        if (context == null || entity == null || TextUtils.isEmpty(clickPosition)) {
            AdLogUtils.w(TAG, "reportDownload: context == null or adData == null or area is empty!");
            return;
        }

        try {
            // startResult picks the click result type, "5" when true and "6" when false, while the
            // evt argument is stored as the jump result, not as the event type.
            MonitorTrackEvent event = new MonitorTrackEvent.Builder()
                    .setClickResultType(startResult ? "5" : "6")
                    .setJumpRet(evt)
                    .build();
            // The dataType is empty and the callback is null; the event-type slot receives "1" or
            // "6" from startResult instead of evt.
            MonitorReportUtils.INSTANCE.report("", entity.getEventUrlList(3), clickPosition, startResult ? "1" : "6", event, null);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Fires the install tracking URLs (event list type 4) and then sends the install event map
     * through recordInstall, in that order.
     */
    public static void reportInstall(Context context, final IAdEntity entity) {
        AdLogUtils.i(TAG, "reportInstall ===> posId:" + (entity == null ? "null" : entity.getPosId()));
        if (context == null || entity == null) {
            AdLogUtils.e(TAG, "reportInstall param err! context == null or adData == null!");
            return;
        }

        // Outside the try, so an exception here reaches the caller and recordInstall is not
        // reached.
        MonitorReportUtils.INSTANCE.triggerMonitorLinkUrl(context, entity.getEventUrlList(4));
        recordInstall(context, entity);
    }

    /**
     * Reports a download outcome with the "mix_fr_downresult" map, sent with "102" and the id and
     * source data source.
     */
    public static void reportDownloadResult(Context context, final String downResult, final int downResultCode, final IAdEntity entity) {
        AdLogUtils.i(TAG, "reportDownloadResult ===> posId:" + (entity == null ? "null" : entity.getPosId()));
        if (context == null || entity == null) {
            AdLogUtils.e(TAG, "reportDownloadResult param err! OVERSEAS_AD:REPORT_AD_DOWNLOAD_RESULT context == null or adData == null!");
            return;
        }

        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("dataType", "mix_fr_downresult");
            map.put("chainId", entity.getChainId());
            map.put("mdPos", entity.getPlacementId());
            map.put("adPos", entity.getPosId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", entity.getReqId());
            map.put("traceId", entity.getTraceId());
            map.put("adId", entity.getId());
            map.put("adSpec", Integer.toString(entity.getCreative()));
            map.put("price", Long.toString(entity.getEcpm()));
            map.put("adServerSource", Integer.toString(entity.getAdmSource()));
            map.put("storeSource", Integer.toString(entity.getStoreType()));
            // downResult is sent as given, and downResultCode as decimal text under "downFail".
            map.put("downRes", downResult);
            map.put("downFail", Integer.toString(downResultCode));
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            map.put("posType", "" + entity.getPosType());
            map.put("posStyle", "" + entity.getPosStyle());
            map.put("matSpec", "" + entity.getMatSpec());
            map.put("reqType", "" + entity.getAdRequestType());
            AdLogUtils.d(TAG, "reportDownloadResult OVERSEAS_AD:REPORT_AD_DOWNLOAD_RESULT map=" + map);
            final String localDataSource = entity.getId() + "&" + entity.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Reports an SDK-level error that has no ad entity. There is no null guard, so the context is
     * passed on as given. posId does not go into the map; it is used for the log line and to look
     * up sttype. The map goes through the two-argument onEvent.
     */
    public static void reportException(final Context context, final String source, final String requestId, final String chainId, final String errorCode, final String errorMsg, final String posId) {
        AdLogUtils.e(TAG, "reportException ===> posId:" + posId);
        try {
            Map<String, String> map = new ArrayMap<>(8);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("dataType", "mix_fr_ept");
            map.put("chainId", chainId);
            map.put("reqId", requestId);
            map.put("errCode", errorCode);
            map.put("errMsg", errorMsg);
            // sttype comes from AdStrategyDelegate.getStType rather than from a PosIdInfoData
            // lookup as in the other reports.
            map.put("sttype", String.valueOf(AdStrategyDelegate.INSTANCE.getStType(posId)));
            // Logged at error level, so the full map shows up without debug logging.
            AdLogUtils.e(TAG, "reportException map=" + map.toString());
            EventReportDelegate.INSTANCE.onEvent(context, map);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Reports that an ad was filtered out. It reads from IAdData instead of IAdEntity, and reqId
     * comes from the requestId argument rather than from the ad.
     */
    public static void reportFilter(final Context context, final String chainId, final String requestId, final IAdData adData, final String filterType) {
        AdLogUtils.i(TAG, "reportFilter ===> posId:" + (adData == null ? "null" : adData.getPosId()));
        if (context == null || adData == null) {
            AdLogUtils.e(TAG, "reportFilter param err! context == null or adData == null!");
            return;
        }

        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(adData.getPosId());
            // The disk-cache flag is read up front; the map is still built and logged for such
            // ads, and only the send below is skipped.
            boolean isDiskCacheAd = adData.isDiskCacheAd();

            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("dataType", "mix_fr_filter");
            map.put("chainId", adData.getChainId());
            map.put("placementId", adData.getPlacementId());
            map.put("adPos", adData.getPosId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", requestId);
            map.put("traceId", adData.getTraceId());
            map.put("adId", adData.getId());
            map.put("adSpec", Integer.toString(adData.getCreative()));
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            map.put("adServerSource", Integer.toString(adData.getAdmSource()));
            // Only this report carries the ad's package name, alongside the filterType reason
            // passed in.
            map.put("pkg", adData.getPkg());
            map.put("filterType", filterType);
            map.put("posType", "" + adData.getPosType());
            map.put("posStyle", "" + adData.getPosStyle());
            map.put("matSpec", "" + adData.getMatSpec());
            map.put("reqType", "" + adData.getAdRequestType());
            AdLogUtils.d(TAG, "reportFilter OVERSEAS_AD:REPORT_AD_FILTER isDiskCacheAd:" + isDiskCacheAd + ", map=" + map);
            final String localDataSource = adData.getId() + "&" + adData.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            // ads loaded from the disk cache are not reported
            if (!isDiskCacheAd) {
                EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
            }
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Reports an install outcome with the "mix_fr_installres" map; it has the same shape as
     * reportDownloadResult, with installRes and installFail in place of the download keys.
     */
    public static void reportInstallRes(Context context, String installRes, int installFail, IAdEntity entity){
        AdLogUtils.i(TAG, "reportInstallRes ===> posId:" + (entity == null ? "null" : entity.getPosId()));
        if (context == null || entity == null) {
            AdLogUtils.e(TAG, "reportDownloadResult param err! context == null or adData == null!");
            return;
        }

        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("dataType", "mix_fr_installres");
            map.put("chainId", entity.getChainId());
            map.put("mdPos", entity.getPlacementId());
            map.put("adPos", entity.getPosId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", entity.getReqId());
            map.put("traceId", entity.getTraceId());
            map.put("adId", entity.getId());
            map.put("adSpec", Integer.toString(entity.getCreative()));
            map.put("price", Long.toString(entity.getEcpm()));
            map.put("adServerSource", Integer.toString(entity.getAdmSource()));
            map.put("storeSource", Integer.toString(entity.getStoreType()));
            // installRes is sent as given; installFail goes out as decimal text, for example 0
            // becomes "0".
            map.put("installRes", installRes);
            map.put("installFail", Integer.toString(installFail));
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            map.put("posType", "" + entity.getPosType());
            map.put("posStyle", "" + entity.getPosStyle());
            map.put("matSpec", "" + entity.getMatSpec());
            map.put("reqType", "" + entity.getAdRequestType());
            AdLogUtils.d(TAG, "reportInstallRes map=" + map);
            final String localDataSource = entity.getId() + "&" + entity.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
    }

    /**
     * Reports a reward result. There is no context parameter: the send uses the context held by
     * AppManager, and only a null adData is rejected. reqRet is "1" or "0" from isSuccess, with
     * rewardType and errCode as decimal text.
     */
    public static void reportReward(final IAdData adData , final boolean isSuccess, final int rewardType, final int errCode){
        String logBaseMsg = "reportReward ===> OVERSEAS_AD:REPORT_AD_REWARD: posId:" + (adData == null ? "null" : adData.getPosId());
        AdLogUtils.i(TAG, logBaseMsg);
        if (adData == null){
            AdLogUtils.e(TAG, logBaseMsg + " param err! adData == null");
            return;
        }

        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(adData.getPosId());
            // adInfo is built from a one-element list holding this ad; List.of rejects null
            // elements, which the adData check above already rules out.
            final String adInfo = ReportInfoDelegate.INSTANCE.getAdInfo(List.of(adData));
            // The reward action ids become one '|'-separated string, computed before the map is
            // filled.
            final String rewardActionString = getRewardActionString(adData);
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("dataType", "mix_fr_reward");
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("expIds", posIdInfoData != null ? posIdInfoData.expIds : "");
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("traceId", adData.getTraceId());
            map.put("chainId", adData.getChainId());
            map.put("adPos", adData.getPosId());
            map.put("mdPos", adData.getPlacementId());
            map.put("placementId", adData.getPlacementId());
            map.put("adSource", adData.getAdSource());
            map.put("reqType", "" + adData.getAdRequestType());
            map.put("reqId", adData.getReqId());
            map.put("posType", "" + adData.getPosType());
            // Unlike the other keys, this value is stored directly without "" concatenation, so
            // whatever the getter returns goes into the map unchanged.
            map.put("mediaTransparency", adData.getMediaTransparency());
            map.put("adInfo", adInfo);
            map.put("rewardAction", rewardActionString);
            map.put("rewardType", "" + rewardType);
            map.put("reqRet", isSuccess ? "1" : "0");
            map.put("errCode", "" + errCode);
            AdLogUtils.d(TAG, logBaseMsg + " reportReward  OVERSEAS_AD:REPORT_AD_REWARD  map=" + map);
            final String localDataSource = adData.getId() + "&" + adData.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            // The inner try separates send failures, logged at error level with their own message,
            // from failures while building the map, which the outer catch logs as a warning.
            try {
                EventReportDelegate.INSTANCE.onEvent(AppManager.Companion.getInstance().getContext(), map, "102", dataSource);
            } catch (Exception e) {
                AdLogUtils.e(TAG, logBaseMsg + "reportReward  OVERSEAS_AD:REPORT_AD_REWARD error", e);
            }
        } catch (Exception e) {
            AdLogUtils.w(TAG, logBaseMsg, e);
        }
    }

    /**
     * Joins the reward action ids with '|' and no trailing separator: [1, 2, 3] gives "1|2|3", [7]
     * gives "7", and an empty list gives "". A null list makes isEmpty throw, which reportReward's
     * outer catch logs, so no reward report is sent.
     */
    private static String getRewardActionString(IAdData adData) {
        String rewardActionString = "";
        List<Integer> rewardAction = adData.getRewardAction();
        if (!rewardAction.isEmpty()){
            StringBuilder rewardActionBuilder = new StringBuilder();
            for(int i = 0 ; i < rewardAction.size(); i ++){
                rewardActionBuilder.append(rewardAction.get(i));
                // The separator is appended only before the last element is reached, which is what
                // keeps the trailing '|' off.
                if(i < rewardAction.size() - 1 ){
                    rewardActionBuilder.append("|");
                }
            }
            rewardActionString = rewardActionBuilder.toString();
        }
        return rewardActionString;
    }

    /**
     * Reports an exposure with caller-supplied reqRet and errCode. It fires the expose-begin
     * tracking URLs through MonitorReportUtils and builds and sends the "mix_fr_expose" map inside
     * the callback, much as reportClickArea does for clicks.
     */
    public static void recordAdExpEvent(Context context, final IAdEntity entity, final String reportReqRet, final int errorCode) {
        String logBaseMsg = "recordAdExpEvent ===> OVERSEAS_AD:REPORT_AD_EXPOSE: posId:" + (entity == null ? "null" : entity.getPosId());
        AdLogUtils.i(TAG, logBaseMsg);
        if (context == null || entity == null) {
            AdLogUtils.e(TAG, logBaseMsg + " param err! context == null or adData == null");
            return;
        }

        try {
            // Click position, event type and track event are null for exposures; only the data
            // type, URL list and callback matter here.
            MonitorReportUtils.INSTANCE.report("mix_fr_expose", entity.getEventUrlList(IAdEntity.TRACK_TYPE_EXPOSE_BEGIN), null, null, null, trackingLinks -> {
                // Same ';'-after-each join as for clicks; with no links, linkUrl stays null and
                // "trk" is omitted further down.
                String linkUrl = null;
                if (!CheckUtils.INSTANCE.isListEmpty(trackingLinks)) {
                    StringBuilder sb = new StringBuilder();
                    for (String url : trackingLinks) {
                        sb.append(url).append(";");
                    }
                    linkUrl = sb.toString();
                }
                // The strategy lookup happens inside the callback, so it reads the strategy data
                // at the moment the callback runs.
                final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
                final Map<String, String> map = new ArrayMap<>(16);
                map.put("appId", AppManager.Companion.getInstance().getAppId());
                map.put("sdkVersion", CmnUtils.getSdkVerName());
                map.put("dataType", "mix_fr_expose");
                map.put("adId", entity.getId());
                map.put("reqId", entity.getReqId());
                map.put("chainId", entity.getChainId());
                map.put("adPos", entity.getPosId());
                map.put("mdPos", entity.getPlacementId());
                map.put("placementId", entity.getPlacementId());
                map.put("traceId", entity.getTraceId());
                map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
                map.put("extsType", entity.getTypeCode());
                map.put("adSpec", Integer.toString(entity.getCreative()));
                map.put("adSource", entity.getAdSource());
                map.put("adServerSource", Integer.toString(entity.getAdmSource()));
                if (!TextUtils.isEmpty(linkUrl)) {
                    map.put("trk", linkUrl);
                }
                map.put("expIds", posIdInfoData != null ? posIdInfoData.expIds : "");
                map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
                map.put("offlineShow", entity.getOfflineShow() ? "1" : "0");
                map.put("posType", "" + entity.getPosType());
                map.put("posStyle", "" + entity.getPosStyle());
                map.put("matSpec", "" + entity.getMatSpec());
                map.put("reqType", "" + entity.getAdRequestType());
                map.put("obtainType", "" + entity.getObtainType());
                // reqRet and errCode come straight from the caller; the two-argument overload
                // supplies "1" and the expose-success value.
                map.put("reqRet", reportReqRet);
                map.put("errCode", "" + errorCode);
                map.put("mediaTransparency", "" + entity.getMediaTransparency());

                AdLogUtils.d(TAG, logBaseMsg + " recordAdExpEvent  OVERSEAS_AD:REPORT_AD_EXPOSE  map=" + map);
                final String localDataSource = entity.getId() + "&" + entity.getAdSource();
                String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
                // Only the send is wrapped inside the callback; the outer try covers the
                // MonitorReportUtils.report call itself.
                try {
                    EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
                } catch (Exception e) {
                    AdLogUtils.e(TAG, logBaseMsg + "recordAdExpEvent  OVERSEAS_AD:REPORT_AD_EXPOSE error", e);
                }
            });
        } catch (Exception e) {
            AdLogUtils.w(TAG, logBaseMsg, e);
        }
    }

    /**
     * Reports a download start as an event: it builds and sends the "mix_fr_down" map with "102",
     * then fires the type-3 event URLs through MonitorReportUtils with no callback.
     */
    public static void reportDownload(Context context, final IAdEntity entity) {
        AdLogUtils.i(TAG, "reportDownload 2 ===> posId:" + (entity == null ? "null" : entity.getPosId()));
        if (context == null || entity == null) {
            AdLogUtils.e(TAG, "reportDownload start param err! OVERSEAS_AD:REPORT_AD_DOWNLOAD context == null or adData == null!");
            return;
        }

        try {
            final PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(entity.getPosId());
            final Map<String, String> map = new ArrayMap<>(16);
            map.put("appId", AppManager.Companion.getInstance().getAppId());
            map.put("dataType", "mix_fr_down");
            map.put("chainId", entity.getChainId());
            map.put("mdPos", entity.getPlacementId());
            map.put("adPos", entity.getPosId());
            map.put("stgId", posIdInfoData != null ? posIdInfoData.strategyId : "");
            map.put("reqId", entity.getReqId());
            map.put("traceId", entity.getTraceId());
            map.put("adSpec", Integer.toString(entity.getCreative()));
            map.put("price", Long.toString(entity.getEcpm()));
            map.put("adServerSource", Integer.toString(entity.getAdmSource()));
            map.put("storeSource", Integer.toString(entity.getStoreType()));
            map.put("adId", entity.getId());
            map.put("sdkVersion", CmnUtils.getSdkVerName());
            map.put("sttype", String.valueOf(posIdInfoData != null ? posIdInfoData.sttype : 0));
            map.put("posType", "" + entity.getPosType());
            map.put("posStyle", "" + entity.getPosStyle());
            map.put("matSpec", "" + entity.getMatSpec());
            map.put("reqType", "" + entity.getAdRequestType());
            AdLogUtils.d(TAG, "reportDownload start OVERSEAS_AD:REPORT_AD_DOWNLOAD map=" + map);
            final String localDataSource = entity.getId() + "&" + entity.getAdSource();
            String dataSource = UrlCoderTool.encode(localDataSource).replace("-", "$");
            EventReportDelegate.INSTANCE.onEvent(context, map, "102", dataSource);
            // This runs after onEvent inside the same try, so if building or sending the map
            // throws, these tracking URLs are not fired.
            MonitorReportUtils.INSTANCE.report("mix_fr_down", entity.getEventUrlList(3), null, null, null, null);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }

    }

    /**
     * Close without feedback: passing FeedbackReason.NONE's code keeps the "feedback" key out of
     * the map.
     */
    public static void reportClose(Context context, IAdEntity entity) {
        reportClose(context, entity, FeedbackReason.NONE.getCode());
    }
}
