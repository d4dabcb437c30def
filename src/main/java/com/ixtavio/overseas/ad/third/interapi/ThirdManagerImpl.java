/*
 * Routes third-party ad load requests to per-channel loaders and starts the channel SDKs that
 * supply those loaders. init runs initThirdSdk once with the channel app info map from
 * AdStrategyDelegate. initThirdSdk starts each channel's SDK on an IO task, registers a loader in
 * ChannelLoaderManager on success, reports each channel's result through AdInitCallbacks and waits
 * up to 15 seconds for all of them. The loadAd overloads and loadIconAd look up the loader for
 * each channel and call it. When no loader exists yet, a request either fails at once with an
 * ErrorResult or is parked on an AdInitCallbacks callback and re-run after that channel's init
 * completes.
 */
package com.ixtavio.overseas.ad.third.interapi;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.BidderTokenProvider;
import com.ixtavio.ad.overseas.base.utils.AdCmnUtils;
import com.ixtavio.ad.overseas.base.utils.CheckUtils;
import com.ixtavio.ad.overseas.base.utils.ContextHelper;
import com.ixtavio.cmn.an.syssvc.conn.ConnMgrTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.cmn.biz.ext.RegionTool;
import com.ixtavio.overseas.ad.api.AdInitCallbacks;
import com.ixtavio.overseas.ad.api.IIconAdsListener;
import com.ixtavio.overseas.ad.api.IInitCallback;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.TraceUtil;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.api.pro.exception.ChannelException;
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.api.utils.EventReportUtils;
import com.ixtavio.overseas.ad.api.utils.OvAdInitLogger;
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.api.utils.WebViewHelper;
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.cmn.base.InitBaseParams;
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate;
import com.ixtavio.overseas.ad.cmn.base.delegate.SdkInitConfigDelegate;
import com.ixtavio.overseas.ad.cmn.base.manager.MainHandlerManager;
import com.ixtavio.overseas.ad.cmn.base.utils.SystemUtil;
import com.ixtavio.overseas.ad.strategy.api.OverseasAdError;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;
import com.ixtavio.overseas.ad.third.api.IThirdManager;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;
import com.ixtavio.overseas.ad.third.api.pro.AdMobChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.AppLovinChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.FacebookChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.MyTargetChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.PangleChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.VungleChannelLoader;
import com.ixtavio.overseas.ad.third.interapi.loader.AdMobLoader;
import com.ixtavio.overseas.ad.third.interapi.loader.AppLovinLoader;
import com.ixtavio.overseas.ad.third.interapi.loader.FacebookLoader;
import com.ixtavio.overseas.ad.third.interapi.loader.MyTargetAdLoader;
import com.ixtavio.overseas.ad.third.interapi.loader.PangleAppOpenLoader;
import com.ixtavio.overseas.ad.third.interapi.loader.VungleAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Description 第三方广告加载器实例
 */
public final class ThirdManagerImpl implements IThirdManager {

    /**
     * Shared main-thread handler taken from the MainHandlerManager singleton; exit clears its
     * pending callbacks and messages.
     */
    private final MainHandlerManager mainHandler;
    /**
     * Set before any init work begins, so a second init call returns at once even if the first one
     * threw. Loads can still start SDK init later through initThirdSdk with LOAD_AD_INIT.
     */
    private volatile boolean initialized;
    /**
     * Application context saved by init. initThirdSdk prefers it and falls back to ContextHelper
     * when init has not run yet.
     */
    private Context appContext;
    /**
     * Cached bidder token. It stays null while GDPR applies, so later calls try to fetch it again.
     */
    private String fbBidToken;

    /**
     * Lazy-holder singleton: INSTANCE is built on the first access to SingletonHolder, and JVM
     * class initialization makes that creation happen once.
     */
    public static ThirdManagerImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ThirdManagerImpl() {
        initialized = false;
        fbBidToken = null;
        mainHandler = MainHandlerManager.Companion.getInstance();
    }

    private static class SingletonHolder {
        private static final ThirdManagerImpl INSTANCE = new ThirdManagerImpl();
    }

    @Override
    public void exit() {
        // Only pending handler work is dropped. The initialized flag, the registered loaders and
        // the cached token are left as they are.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages();
        }
    }

    @Override
    public String getFbBidToken(Context context) {
        // The token is fetched only while the cache is empty and GDPR does not apply. Under GDPR
        // the current cached value is returned, which is null if nothing was fetched before. Once
        // a token is cached, it is returned without checking GDPR again.
        if (TextUtils.isEmpty(fbBidToken)) {
            if (!SdkInitConfigDelegate.INSTANCE.isGDPR()) {
                fbBidToken = BidderTokenProvider.getBidderToken(context.getApplicationContext());
            }
        }
        return fbBidToken;
    }

    @Override
    public void init(final Context context, final InitParams initParams) {
        try {
            if (initialized) {
                return;
            }
            // Marking the flag first means a throwing init is not retried through init. Loads fall
            // back to the LOAD_AD_INIT path instead.
            initialized = true;
            appContext = context.getApplicationContext();
            // The two timings separate the strategy map fetch from SDK init. initThirdSdk can
            // block the caller for up to 15 seconds while it waits on its latch.
            long start = System.currentTimeMillis();
            final Map<Integer, ChannelAppInfoData> map = AdStrategyDelegate.INSTANCE.getChannelAppInfoDataMap();
            long midTime = System.currentTimeMillis();
            initThirdSdk(ChannelAppInfoCache.InitPhase.AD_SDK_INIT, initParams , map);
            long endTime = System.currentTimeMillis();
            OvAdInitLogger.i("ThirdAdLoaderImpl", "init third sdk : get strategy time:" + (midTime - start) + "  init SDK time:" + (endTime - midTime));
        } catch (Throwable t) {
            OvAdInitLogger.e("ThirdAdLoaderImpl", "init...", t);
        }
    }

    @Override
    public void loadAd(final Context context, ThirdAdParams thirdAdParams, final IMultipleAdListener adListener) {
        // Returns at once. The strategy lookup and the dispatch run on the business thread pool,
        // and listener callbacks come from that thread or from later loader threads.
        ThreadPoolTool.executeBizTask(new Runnable() {
            @Override
            public void run() {
                try {
                    PosIdInfoData posIdInfoData = AdStrategyDelegate.INSTANCE.getPosIdInfoData(thirdAdParams.posId);
                    // Only a missing strategy or a null channel list fails here. An empty list
                    // passes through to the PosIdInfoData overload, which reports error 10007.
                    if (posIdInfoData != null && posIdInfoData.channelPosInfoDataList != null) {
                        loadAd(context, thirdAdParams, posIdInfoData, adListener);
                    } else {
                        // Code 10003 marks a missing position strategy. The channel is set to 0
                        // because no channel has been chosen yet.
                        ErrorResult errorResult = new ErrorResult(10003, "loadAd mAdStrategyLoader is error");
                        errorResult.setChannel(0);
                        fillAdParams(errorResult , thirdAdParams);
                        EventReportUtils.reportShowError(errorResult);
                        adListener.onError(errorResult);
                    }
                } catch (Throwable t) {
                    // Code 120101 covers any unexpected throwable in the task. The second onError
                    // call is wrapped so that an exception from the listener does not escape the
                    // pool task.
                    ErrorResult errorResult = new ErrorResult(120101, t.getMessage());
                    errorResult.setChannel(0);
                    fillAdParams(errorResult , thirdAdParams);
                    EventReportUtils.reportShowError(errorResult);
                    try {
                        adListener.onError(errorResult);
                    } catch (Exception e) {
                        AdLogUtils.e("ThirdAdLoaderImpl", e);
                    }
                }
            }
        });
    }

    @Override
    public void loadAds(ThirdAdParams adParams, ChannelPosInfoData channelPosInfoData, IIconAdsListener adsListener) {
        // Runs on the caller's thread; unlike the single-listener loadAd, there is no thread-pool
        // hop here.
        loadIconAd(adParams, channelPosInfoData, adsListener);
    }

    @Override
    public void showThirdSdkDebugger(Context context, int code) {
        ThirdSdkDebugUtil.debug(context, code);
    }

    /**
     * 接受外部请求，分发拉取不同渠道的广告流
     */
    private void loadChannelAd(final Context context, ThirdAdParams thirdAdParams, final ChannelPosInfoData channelPosInfoData, final IMultipleAdListener adListener) {
        // Each dispatch gets a fresh chain id on a copy built from the incoming params. The loader
        // call and any ErrorResult in this method then carry the same chain id, and the caller's
        // params are left unchanged.
        OverseasAdLoaderLogger.i("ThirdAdLoaderImpl", "innerLoadAd  === > " + thirdAdParams.posId);
        String uuid = AdCmnUtils.INSTANCE.getUUID();
        final ThirdAdParams newThirdAdParams = new ThirdAdParams.Builder(thirdAdParams).setChainId(uuid).build();
        try {
            final int channel = channelPosInfoData.channel;
            Channel channelEnum = Channel.fromValue(channel);
            // A loader exists only after initThirdSdk has initialized that channel's SDK without
            // error, so a non-null loader means the request can go straight out.
            AdLoaderBase adLoader = ChannelLoaderManager.getInstance().getLoader(channelPosInfoData.channel);

            if (adLoader != null) {
                adLoader.loadAd(context, newThirdAdParams, channelPosInfoData, adListener);
            } else {
                // Region check for a channel with no loader. A channel that canInit rejects for
                // the current region fails with 120103 combined with the channel value, and no
                // init is attempted.
                boolean isValidAfterInit = SdkInitConfigDelegate.INSTANCE.canInit(ContextHelper.getAppContext(), channelPosInfoData.channel, RegionTool.getRegion(ContextHelper.getAppContext()));

                if (!isValidAfterInit) {
                    String errMsg = "[" + channelEnum + "] in [" + RegionTool.getRegion(ContextHelper.getAppContext()) + "] region has been banned ! ";
                    String logMsg = "innerLoadAd fail:  Ad loader is null!!!  adID:" + newThirdAdParams.posId + "\n" + errMsg + "\n ChannelPosInfoData:" + channelPosInfoData;
                    OverseasAdLoaderLogger.e("ThirdAdLoaderImpl", "innerLoadAd ===> " + logMsg);
                    ErrorResult errResult = new ErrorResult(OverseasAdError.ThirdAdError.combineChannelAndErrCode(120103, channelPosInfoData.channel),
                            errMsg);
                    errResult.setChannelPosInfoData(channelPosInfoData);
                    fillAdParams(errResult, newThirdAdParams);
                    EventReportUtils.reportShowError(errResult);
                    adListener.onError(errResult);
                    return;
                }

                // A channel missing from the strategy's channel app info map fails with 10006. Its
                // SDK is never initialized, so waiting for it would never end.
                boolean isValid = AdStrategyDelegate.INSTANCE.getChannelAppInfoDataMap().containsKey(channel);
                if (!isValid) {
                    String logMsg = "Third SDK load ad Error!!  , unknown channel  adID:" + newThirdAdParams.posId + "\n ChannelPosInfoData:" + channelPosInfoData;
                    OverseasAdLoaderLogger.e("ThirdAdLoaderImpl", "innerLoadAd ===> " + logMsg);
                    ErrorResult errResult = new ErrorResult(10006, "unknown third sdk channel , value:" + channel + ", name:" + channelEnum);
                    errResult.setChannelPosInfoData(channelPosInfoData);
                    fillAdParams(errResult, newThirdAdParams);
                    EventReportUtils.reportShowError(errResult);
                    adListener.onError(errResult);
                    return;
                }
                // Decides between failing now and waiting. ChannelAppInfoCache holds the channels
                // that initThirdSdk skipped, and an entry is removed when initThirdSdk starts that
                // channel. checkChannelComplete reports whether a completion was already
                // signalled.
                final boolean checkItemHasInitedFailed = ChannelAppInfoCache.containsChannel(channelPosInfoData);
                final boolean channelInitialized = AdInitCallbacks.checkChannelComplete(channel);

                // Not skipped, but completion already signalled and still no loader: init ran and
                // failed. Example: channel 2's SDK threw ChannelException, so the error is 120104
                // combined with 2, and then init is triggered again for later requests.
                if (!checkItemHasInitedFailed && channelInitialized) {

                    String logMsg = "Third SDK load ad Error!!  , Ad loader is null!!! SDK init err adID:" + newThirdAdParams.posId + " ChannelPosInfoData:" + channelPosInfoData;
                    OverseasAdLoaderLogger.e("ThirdAdLoaderImpl", "innerLoadAd ===> " + logMsg);
                    ErrorResult errResult = new ErrorResult(OverseasAdError.ThirdAdError.combineChannelAndErrCode(120104, channelPosInfoData.channel),
                            channelEnum + " SDK init err, value:" + channel + ", name:" + channelEnum);
                    errResult.setChannelPosInfoData(channelPosInfoData);
                    fillAdParams(errResult, newThirdAdParams);
                    EventReportUtils.reportShowError(errResult);
                    adListener.onError(errResult);
                    // The re-init passes null params, so WebView setup and the skip list do not
                    // apply and every channel in the map is attempted. Channels that already have
                    // loaders just report completion again.
                    initThirdSdk(ChannelAppInfoCache.InitPhase.LOAD_AD_INIT, null, AdStrategyDelegate.INSTANCE.getChannelAppInfoDataMap());
                } else {
                    // 第三方没有初始化，根据广告下发开始初始化
                    loadAfterInit(channelPosInfoData, new AfterInitAction() {
                        @Override
                        public void run() {
                            AdLoaderBase adLoader = ChannelLoaderManager.getInstance().getLoader(channelPosInfoData.channel);
                            if (adLoader != null) {
                                adLoader.loadAd(context, newThirdAdParams, channelPosInfoData, adListener);
                            } else {
                                String logMsg = "Third SDK load ad Error!!  , Ad loader is null!!! SDK init err adID:" + newThirdAdParams.posId + " ChannelPosInfoData:" + channelPosInfoData;
                                OverseasAdLoaderLogger.e("ThirdAdLoaderImpl", "innerLoadAd ===> " + logMsg);
                                ErrorResult errResult = new ErrorResult(OverseasAdError.ThirdAdError.combineChannelAndErrCode(120104, channelPosInfoData.channel),
                                        channelEnum + " SDK init err, value:" + channel + ", name:" + channelEnum);
                                errResult.setChannelPosInfoData(channelPosInfoData);
                                fillAdParams(errResult, newThirdAdParams);
                                EventReportUtils.reportShowError(errResult);
                                adListener.onError(errResult);
                            }
                        }
                    });
                }
            }
        } catch (Throwable t) {
            // Code 120101 is combined with the channel, and the ErrorResult keeps the full
            // ChannelPosInfoData for reporting.
            OverseasAdLoaderLogger.e("ThirdAdLoaderImpl", "Third SDK load ad Error!!  ,  Throwable:", t);
            OverseasAdLoaderLogger.e("ThirdAdLoaderImpl", "Third SDK load ad Error!!  ,  channelPosInfoData:" + channelPosInfoData);
            ErrorResult errResult = new ErrorResult(OverseasAdError.ThirdAdError.combineChannelAndErrCode(120101, channelPosInfoData.channel), t.toString());
            errResult.setChannelPosInfoData(channelPosInfoData);
            fillAdParams(errResult, newThirdAdParams);
            EventReportUtils.reportShowError(errResult);
            adListener.onError(errResult);
        }
    }

    /**
     * 接受外部请求，分发拉取不同渠道的广告流
     */
    @Override
    public void loadAd(final Context context, ThirdAdParams thirdAdParams, final PosIdInfoData posIdInfoData, final IMultipleAdListener adListener) {
        try {
            // An empty channel list fails with 10007. On this path the error is only logged and
            // passed to the listener; it is not sent to EventReportUtils.
            if (CheckUtils.INSTANCE.isListEmpty(posIdInfoData.channelPosInfoDataList)) {
                ErrorResult errorResult = new ErrorResult(10007, "loadAd Strategy is null or invalidChannelAndCreative");
                errorResult.setChannel(0);
                fillAdParams(errorResult, thirdAdParams);
                AdLogUtils.e("ThirdAdLoaderImpl", "loadAd() ===> channelPosInfoDataList is Empty!!!  posIdInfoData:" + posIdInfoData);
                adListener.onError(errorResult);
                return;
            }
            // Each remaining channel is dispatched independently, so one request can produce one
            // listener callback per channel.
            for (ChannelPosInfoData channelPosInfoData : posIdInfoData.channelPosInfoDataList) {
                // ADSERVER entries are skipped without any callback; this path handles only
                // third-party channels.
                if (channelPosInfoData.channel == Channel.ADSERVER.value) {
                    continue;
                }
                //非视频广告位直接去请求，视频广告位则需判断是否可以走蜂窝网络获取广告
                if (!posIdInfoData.videoSwitch && OvAdStyleUtil.isRewardAd(channelPosInfoData)) {
                    Context reqContext = context;
                    // A null context falls back to the application context so that the Wi-Fi check
                    // can still run.
                    if (reqContext == null) {
                        reqContext = ContextHelper.getAppContext();
                    }
                    if (!ConnMgrTool.isWifiActive(reqContext)) {
                        AdLogUtils.i("ThirdAdLoaderImpl", "isReqInCellNet>>false, isWifiActive>>false");
                        //不能走蜂窝网络获取广告
                        ErrorResult errorResult = new ErrorResult(1204, "reward ad no wifi and can not req rewardAd by cellphone connection");
                        errorResult.setChannel(channelPosInfoData.channel);
                        errorResult.setPlacementId(channelPosInfoData.placementId);
                        fillAdParams(errorResult, thirdAdParams);
                        EventReportUtils.reportShowError(errorResult);
                        adListener.onError(errorResult);
                        continue;
                    }
                }
                loadChannelAd(context, thirdAdParams, channelPosInfoData, adListener);
            }
        } catch (Throwable t) {
            // A throwable here is only logged. The listener gets no callback for channels that
            // were not reached.
            AdLogUtils.w("ThirdAdLoaderImpl", "loadAd() tryCatch:", t);
        }
    }

    @Override
    public void loadAd(Context context, ThirdAdParams thirdAdParams, final ChannelPosInfoData channelPosInfoData, final IMultipleAdListener adListener) {
        // Single-channel entry point that skips the videoSwitch and Wi-Fi checks applied by the
        // PosIdInfoData overload.
        loadChannelAd(context, thirdAdParams, channelPosInfoData, adListener);
    }

    /**
     * 接受外部ICON的请求，分发拉取不同渠道的广告流
     *
     * @param adParams            广告参数
     * @param channelPosInfoData  ICon渠道广告数据
     * @param adsListener         广告回调
     */
    private void loadIconAd(final ThirdAdParams adParams, final ChannelPosInfoData channelPosInfoData, final IIconAdsListener adsListener) {
        AdLogUtils.i("ThirdAdLoaderImpl", "loadAd startTime=" + System.currentTimeMillis());
        // As in loadChannelAd, a fresh chain id is put on a copy of the params for this icon
        // request.
        final String uuid = AdCmnUtils.INSTANCE.getUUID();
        final ThirdAdParams newThirdAdParams = new ThirdAdParams.Builder(adParams).setChainId(uuid).build();
        int channel = 0;
        try {
            channel = channelPosInfoData.channel;
            AdLoaderBase adLoader = ChannelLoaderManager.getInstance().getLoader(channelPosInfoData.channel);

            if (adLoader != null) {
                if (newThirdAdParams != null) {
                    adLoader.loadAds(newThirdAdParams, channelPosInfoData, adsListener);
                } else {
                    ErrorResult errResult = new ErrorResult(1209, "thirdAdParams == " + newThirdAdParams + ", channelPosInfoData == " + channelPosInfoData);
                    errResult.setChannel(0);
                    errResult.setPlacementId(channelPosInfoData.placementId);
                    fillAdParams(errResult, newThirdAdParams);
                    EventReportUtils.reportShowError(errResult);
                    adsListener.onAdsLoadError(errResult);
                }
            } else {
                // Same wait-or-fail decision as loadChannelAd, but without the region and
                // strategy-map checks. The failure code here is plain 10006, not combined with the
                // channel.
                boolean checkItemHasInitedFailed = ChannelAppInfoCache.containsChannel(channelPosInfoData);
                boolean channelInited = AdInitCallbacks.checkChannelComplete(channel);

                if (!checkItemHasInitedFailed && channelInited) {

                    OverseasAdLoaderLogger.e("ThirdAdLoaderImpl", "innerLoadAds fail:  Ad loader is null!!!  adID:" + newThirdAdParams.posId + " ChannelPosInfoData:" + channelPosInfoData);
                    ErrorResult errResult = new ErrorResult(10006, "unknown channel.");
                    errResult.setChannel(channel);
                    errResult.setPlacementId(channelPosInfoData.placementId);
                    fillAdParams(errResult, newThirdAdParams);
                    EventReportUtils.reportShowError(errResult);
                    adsListener.onAdsLoadError(errResult);
                    // Re-triggers SDK init with null params so that a failed channel can get a
                    // loader for later icon requests.
                    initThirdSdk(ChannelAppInfoCache.InitPhase.LOAD_AD_INIT, null, AdStrategyDelegate.INSTANCE.getChannelAppInfoDataMap());
                } else {
                    // 第三方没有初始化，根据广告下发开始初始化
                    final int channelTemp = channel;
                    loadAfterInit(channelPosInfoData, new AfterInitAction() {
                        @Override
                        public void run() {
                            AdLoaderBase adLoader = ChannelLoaderManager.getInstance().getLoader(channelTemp);
                            if (adLoader != null) {
                                adLoader.loadAds(newThirdAdParams, channelPosInfoData, adsListener);
                            } else {
                                OverseasAdLoaderLogger.e("ThirdAdLoaderImpl", "innerLoadAd fail: loadAdAfterInitThirdSdk , Ad loader is null!!!  adID:" + newThirdAdParams.posId + " ChannelPosInfoData:" + channelPosInfoData);
                                ErrorResult errResult = new ErrorResult(10006, "unknown channel.");
                                errResult.setChannel(channelTemp);
                                errResult.setPlacementId(channelPosInfoData.placementId);
                                fillAdParams(errResult, newThirdAdParams);
                                EventReportUtils.reportShowError(errResult);
                                adsListener.onAdsLoadError(errResult);
                            }
                        }
                    });
                }
            }
        } catch (Throwable t) {
            OverseasAdLoaderLogger.e("ThirdAdLoaderImpl", "innerLoadAd error:", t);
            ErrorResult errResult = new ErrorResult(120101, t.toString());
            // channel is still 0 if the throwable came before channelPosInfoData.channel was read.
            errResult.setChannel(channel);
            errResult.setPlacementId(channelPosInfoData.placementId);
            fillAdParams(errResult, newThirdAdParams);
            EventReportUtils.reportShowError(errResult);
            adsListener.onAdsLoadError(errResult);
        }
    }

    /**
     * 第三方SDK初始化没有完成
     * 根据广告下发，寻找当前下发广告的那个第三方需要出初始化
     */
    private void loadAfterInit(final ChannelPosInfoData channelPosInfoData, final AfterInitAction loadAction) {
        OverseasAdLoaderLogger.d("ThirdAdLoaderImpl", "loadAdAfterInitThirdSdk  ====>>ChannelPosInfoData:" + channelPosInfoData);
        // The callback is registered before initThirdSdk is called. Completions fired
        // synchronously inside initThirdSdk, such as for a channel that already has a loader or an
        // unknown channel, would otherwise be missed.
        final int channel = channelPosInfoData.channel;
        AdInitCallbacks.addCallback(new IInitCallback() {
            @Override
            public void onChannelInitComplete(final int code, final ChannelAppInfoData channelAppInfoData) {
                OverseasAdLoaderLogger.d("ThirdAdLoaderImpl", "loadAdAfterInitThirdSdk  ====>>AdInitCallbacks.onChannelInitComplete:" + channelAppInfoData);
                // Only the completion of the channel this request targets runs the load action.
                // run checks the loader again because completion is also reported when init
                // failed.
                if (channel == code) {
                    OverseasAdLoaderLogger.d("ThirdAdLoaderImpl", "loadAdAfterInitThirdSdk  ====>>AdInitCallbacks.onChannelInitComplete  load ad channel is :" + channelAppInfoData);
                    loadAction.run();
                }
            }

            @Override
            public void onStrategyInitComplete() {
            }

            @Override
            public void onInitComplete() {
                // Overall completion only logs here; the deferred load depends solely on the
                // matching per-channel completion.
                OverseasAdLoaderLogger.d("ThirdAdLoaderImpl", "loadAdAfterInitThirdSdk  ====>>AdInitCallbacks.onInitComplete");
            }

            @Override
            public void onMixAdInitComplete() {

            }
        });
        // Calling this starts init for every channel in the map, not just the requested one, and
        // blocks the current thread for up to 15 seconds on the latch.
        initThirdSdk(ChannelAppInfoCache.InitPhase.LOAD_AD_INIT, null, AdStrategyDelegate.INSTANCE.getChannelAppInfoDataMap());
    }

    /**
     * 渠道初始化完成后执行的加载动作
     */
    private interface AfterInitAction {
        /**
         * Deferred load step, run from the init completion callback, that re-checks the loader and
         * then loads or reports an error.
         */
        void run();
    }

    /**
     * 第三方
     * 初始化
     */
    private void initThirdSdk(ChannelAppInfoCache.InitPhase initPhase, InitParams initParams , final Map<Integer, ChannelAppInfoData> channelAppInfoDataMap) {
        // The context saved by init takes priority; ContextHelper covers inits triggered by loads
        // before init has run.
        Context context = null;
        if (appContext != null) {
            context = appContext;
        }
        else {
            context = ContextHelper.getAppContext();
        }

        // Every exit path below ends this trace section, so the begin and end calls stay paired.
        TraceUtil.beginSection("OVERSEAS_AD:SDK_INIT:initThirdSdk");

        String processName = SystemUtil.getProcessName(context);
        Map<Integer, ChannelAppInfoData> channelMap = channelAppInfoDataMap;
        boolean hasInitParam = false;
        InitBaseParams.WebViewOptimizeType openWebViewOptimize = InitBaseParams.WebViewOptimizeType.OPTIMIZE_TYPE_NONE;
        ArrayList<Integer> skipInitChannelList = null;
        // Only init passes InitParams. Inits triggered by loads pass null, so WebView setup and
        // channel skipping happen only on the first init.
        if(initParams != null){
            hasInitParam = true;
            openWebViewOptimize = initParams.getWebViewOptimizeType();
            skipInitChannelList = initParams.getSkipInitChannelList();
        }
        OvAdInitLogger.e("ThirdAdLoaderImpl", "initThirdSdk start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n processName:"
                + processName
                + "\n hasInitParam:" + hasInitParam
                + "\n thirdSdkInitType:" + initPhase
                + "\n openWebViewOptimize:" + openWebViewOptimize
                + "\n skipInitChannelList:" + skipInitChannelList
                + "\n channelMap:" + channelMap);
        if (context == null) {
            OvAdInitLogger.e("ThirdAdLoaderImpl", "initThirdSdk ====> context is null !!!!  ");
            // The early exits still signal overall completion so that waiters are released, but no
            // per-channel completion is sent.
            AdInitCallbacks.onInitComplete();
            TraceUtil.endSection();
            return;
        }

        if (channelMap == null) {
            OvAdInitLogger.e("ThirdAdLoaderImpl", "initThirdSdk ====> channelAppInfoDataMap is null !!!!  ");
            AdInitCallbacks.onInitComplete();
            TraceUtil.endSection();
            return;
        }

        if (channelMap.isEmpty()) {
            OvAdInitLogger.e("ThirdAdLoaderImpl", "initThirdSdk ====> channelMap is empty !!!!  ");
            AdInitCallbacks.onInitComplete();
            TraceUtil.endSection();
            return;
        }

        // Outside the main process, the WebView is set up for multi-process use with this
        // process's name.
        if (!SystemUtil.isMainProcess(context, processName)) {
            OvAdInitLogger.i("ThirdAdLoaderImpl", "initThirdSdk ====> webView support multiProcess !!!!  processName:" + processName);
            WebViewHelper.supportMultiProcess(context, processName);
        }

        //WebView的优化开关。
        if(initParams != null){
            final long startOptimizeTime = System.currentTimeMillis();
            // WebView components are prepared before any SDK starts, with the optimize type taken
            // from InitParams.
            WebViewHelper.initWebComponents(context.getApplicationContext(), openWebViewOptimize);
            long optimizeCostTime = System.currentTimeMillis() - startOptimizeTime;
            OvAdInitLogger.i("ThirdAdLoaderImpl", "initThirdSdk ====> openWebViewOptimize = " + openWebViewOptimize + " OptimizeTime:" + optimizeCostTime);

            // Filtering builds a new map instead of removing entries, so the map passed in stays
            // intact. Example: channels {1, 2, 9} with skip list [2] give {1, 9}, and channel 2
            // goes into ChannelAppInfoCache. Skipped channels get no completion callback here.
            if(skipInitChannelList != null && skipInitChannelList.isEmpty() == false){
                Map<Integer, ChannelAppInfoData> initChannelMap = new HashMap<>();
                Iterator<Map.Entry<Integer, ChannelAppInfoData>> iterator = channelMap.entrySet().iterator();
                while (iterator.hasNext()){
                    Map.Entry<Integer, ChannelAppInfoData> next = iterator.next();
                    Integer code = next.getKey();
                    ChannelAppInfoData appInfo = next.getValue();
                    if(!skipInitChannelList.contains(code)){
                        initChannelMap.put(code, appInfo);
                    }else {
                        OvAdInitLogger.e("ThirdAdLoaderImpl", "initThirdSdk ====> skip channel: " + appInfo);
                        ChannelAppInfoCache.getChannelAppInfoMap().put(code, appInfo);
                    }
                }
                channelMap = initChannelMap;
            }
        }

        int channelSize = channelMap.size();
        // If every channel was skipped, only overall completion is signalled.
        if(channelSize == 0){
            OvAdInitLogger.e("ThirdAdLoaderImpl", "initThirdSdk ====> after skip channel , channel is empty!!!");
            AdInitCallbacks.onInitComplete();
            TraceUtil.endSection();
            return;
        }
        long begin = System.currentTimeMillis();
        // One count per channel. The already-loaded and default branches count down immediately,
        // and the IO tasks count down in finally, so each channel counts down once.
        final CountDownLatch latch = new CountDownLatch(channelSize);
        final Context finalContext = context;
        Iterator<Map.Entry<Integer, ChannelAppInfoData>> it = channelMap.entrySet().iterator();
        while (it.hasNext()) {
            RegionTool.getRegion(context);
            Map.Entry<Integer, ChannelAppInfoData> entry = it.next();
            final ChannelAppInfoData channelAppInfoData = entry.getValue();
            final String appId = channelAppInfoData.appId;
            final int channel = entry.getKey();
            // Clears any earlier skip mark. loadChannelAd and loadIconAd then treat this channel
            // as initialized or initializing rather than skipped.
            ChannelAppInfoCache.getChannelAppInfoMap().remove(channel);

            // Channels that already have a loader report success without being initialized again.
            // This keeps repeated calls from the load paths from re-running an SDK init that
            // already succeeded.
            if (ChannelLoaderManager.getInstance().hasLoader(channel)) {
                OvAdInitLogger.i("ThirdAdLoaderImpl", "initThirdSdk  >>>>>>>>>>>>>>>>> already has init ChannelAppInfoData:" + channelAppInfoData + "<<<<<<<<<<<<<<<<<<<< ");
                AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, true);
                latch.countDown();
                continue;
            }

            // The channel values select the SDK: 1 AdMob, 2 Facebook, 9 AppLovin, 6 Vungle, 8
            // myTarget and 7 Pangle. Any other value is reported as a failed init.
            switch (channel) {
                case 1: {
                    OvAdInitLogger.i("ThirdAdLoaderImpl", "init google sdk. app id>>" + appId);
                    // Each SDK starts on an IO thread, and the loader is registered only after
                    // init returns. Only ChannelException is caught; any other throwable still
                    // counts the latch down in finally but sends no completion for the channel.
                    ThreadPoolTool.executeIOTask(() -> {
                        try {
                            AdMobChannelLoader.INSTANCE.init();
                            ChannelLoaderManager.getInstance().addLoader(channel, new AdMobLoader(finalContext));
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, true);
                            OvAdInitLogger.i("ThirdAdLoaderImpl", "init google sdk.success. app id>>" + appId);
                        } catch (ChannelException e) {
                            OvAdInitLogger.i("ThirdAdLoaderImpl", "init google sdk.err: app id>>" + appId + "," + e.getMessage());
                            // An unavailable GMS is also reported as a third-party init error with
                            // the raw code from the exception.
                            if (e.getErr().getValue() == ResponseErr.Show.AdMob.L2.GMS_UNAVAILABLE.getValue()) {
                                int errCode = e.getRawCode();
                                EventReportUtils.reportThirdSdkInitError("google", "" + errCode, "" + errCode);
                            }
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, false);
                        } finally {
                            latch.countDown();
                        }
                    });
                }
                break;
                case 2: {
                    OvAdInitLogger.i("ThirdAdLoaderImpl", "init facebook sdk.");
                    ThreadPoolTool.executeIOTask(() -> {
                        try {
                            FacebookChannelLoader.INSTANCE.init();
                            ChannelLoaderManager.getInstance().addLoader(channel, new FacebookLoader(finalContext));
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, true);
                            OvAdInitLogger.i("ThirdAdLoaderImpl", "init facebook sdk.success. app id>>" + appId);
                        } catch (ChannelException e) {
                            OvAdInitLogger.w("ThirdAdLoaderImpl", "init facebook sdk.err: app id>>" + appId + "," + e.getMessage());
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, false);
                        } finally {
                            latch.countDown();
                        }
                    });
                }
                break;
                case 9: {
                    OvAdInitLogger.i("ThirdAdLoaderImpl", "init applovin sdk. app id>>" + appId);
                    ThreadPoolTool.executeIOTask(() -> {
                        try {
                            AppLovinChannelLoader.INSTANCE.init(channelAppInfoData);
                            // The AppLovin loader is built with the SDK instance returned for this
                            // context.
                            ChannelLoaderManager.getInstance().addLoader(channel, new AppLovinLoader(finalContext, AppLovinSdk.getInstance(finalContext)));
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, true);
                            OvAdInitLogger.i("ThirdAdLoaderImpl", "init applovin sdk.success. app id>>" + appId);
                        } catch (ChannelException e) {
                            OvAdInitLogger.w("ThirdAdLoaderImpl", "init applovin sdk.err: app id>>" + appId + "," + e.getMessage());
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, false);
                        } finally {
                            latch.countDown();
                        }
                    });
                }
                break;
                case 6: {
                    OvAdInitLogger.i("ThirdAdLoaderImpl", "init vungle sdk. app id>>" + appId);
                    ThreadPoolTool.executeIOTask(() -> {
                        try {
                            VungleChannelLoader.INSTANCE.init(channelAppInfoData);
                            ChannelLoaderManager.getInstance().addLoader(channel, new VungleAdLoader(finalContext));
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, true);
                            OvAdInitLogger.i("ThirdAdLoaderImpl", "init vungle sdk.success. app id>>" + appId);
                        } catch (ChannelException e) {
                            OvAdInitLogger.w("ThirdAdLoaderImpl", "init vungle sdk.err: app id>>" + appId + "," + e.getMessage());
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, false);
                        } finally {
                            latch.countDown();
                        }
                    });
                    break;
                }
                case 8: {
                    OvAdInitLogger.i("ThirdAdLoaderImpl", "init myTarget sdk.");
                    ThreadPoolTool.executeIOTask(() -> {
                        try {
                            MyTargetChannelLoader.INSTANCE.init();
                            ChannelLoaderManager.getInstance().addLoader(channel, new MyTargetAdLoader(finalContext));
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, true);
                            OvAdInitLogger.i("ThirdAdLoaderImpl", "init myTarget sdk.success. app id>>" + appId);
                        } catch (ChannelException e) {
                            OvAdInitLogger.w("ThirdAdLoaderImpl", "init myTarget sdk.err: app id>>" + appId + "," + e.getMessage());
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, false);
                        } finally {
                            latch.countDown();
                        }
                    });
                    break;
                }
                case 7: {
                    OvAdInitLogger.i("ThirdAdLoaderImpl", "init pangle sdk. app id>>" + appId);
                    ThreadPoolTool.executeIOTask(() -> {
                        try {
                            PangleChannelLoader.INSTANCE.init(channelAppInfoData);
                            ChannelLoaderManager.getInstance().addLoader(channel, new PangleAppOpenLoader(finalContext));
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, true);
                            OvAdInitLogger.w("ThirdAdLoaderImpl", "init pangle sdk.success: app id>>" + appId);
                        } catch (ChannelException e) {
                            OvAdInitLogger.w("ThirdAdLoaderImpl", "init pangle sdk.err: app id>>" + appId + "," + e.getMessage());
                            AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, false);
                        } finally {
                            latch.countDown();
                        }
                    });
                    break;
                }
                default: {
                    // An unknown channel counts as a failed init, so parked loads for it run and
                    // report that the loader is missing.
                    AdInitCallbacks.onChannelInitComplete(channel, channelAppInfoData, false);
                    latch.countDown();
                    OvAdInitLogger.i("ThirdAdLoaderImpl", "init default channelAppInfo :" + channelAppInfoData);
                }
            }
        }

        try {
            // The await result is ignored. On timeout, overall completion still fires while slow
            // channels keep running, and their per-channel callbacks arrive later. An interrupt is
            // logged and the method then continues.
            latch.await(15000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            OvAdInitLogger.i("ThirdAdLoaderImpl", "initThirdSdk error!!!!! " + e);
        }
        AdInitCallbacks.onInitComplete();
        TraceUtil.endSection();
        // The cost is measured from just before the channel loop, so it leaves out WebView setup
        // and skip filtering.
        long cost = System.currentTimeMillis() - begin;
        OvAdInitLogger.e("ThirdAdLoaderImpl", "initThirdSdk end <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< \n processName:" + processName + "initThirdSdk complete use time: " + cost);
    }

    private void fillAdParams(ErrorResult errResult, ThirdAdParams adParams) {
        // Copies the request identifiers onto the error so that reports can be matched to the
        // request. Nothing happens if either argument is null.
        if (errResult != null && adParams != null) {
            errResult.setMediaReqId(adParams.mediaReqId);
            errResult.setReqId(adParams.reqId);
            errResult.setChainId(adParams.chainId);
            errResult.setPosId(adParams.posId);
            errResult.setAdRequestType(adParams.adRequestType);
        }
    }
}
