/*
 * Loads one ad through the Audience Network SDK and picks the format from the channel position
 * info: banner, native, interstitial or rewarded. The loaded SDK object is wrapped in this
 * program's ad types. Load success or failure is reported through the base-class report methods
 * and passed to the caller's IMultipleAdListener. Later click, impression, dismiss and close
 * callbacks go to the wrapper's own ad listener. The constructor starts SDK initialization, and
 * loadAd fails at once with an error if the SDK is not initialized yet. Every SDK load outcome
 * posts a delayed AdSizeUtil.release on the shared handler thread.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.cmn.base.delegate.AdFrequencyDelegate;
import com.ixtavio.overseas.ad.cmn.base.manager.HandlerThreadManager;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;
import com.ixtavio.overseas.ad.third.interapi.AdBase;
import com.ixtavio.overseas.ad.third.interapi.AdSizeUtil;
import com.ixtavio.overseas.ad.third.interapi.NativeAdBase;
import com.ixtavio.overseas.ad.third.interapi.banner.BannerThirdAd;
import com.ixtavio.overseas.ad.third.interapi.interstitial.InterstitialAdWrapper;
import com.ixtavio.overseas.ad.third.interapi.nt.FacebookNativeAd;
import com.ixtavio.overseas.ad.third.interapi.rewarded.RewardedAdWrapper;

import java.util.List;

/**
 * Adapter between the Audience Network SDK and the loader contract of BaseThirdAdLoader, which
 * supplies appContext and the report methods used throughout.
 */
public final class FacebookLoader extends BaseThirdAdLoader {
    private static final String TAG = "FacebookLoader";

    /**
     * Starts SDK initialization with the application context unless it is already initialized. Any
     * exception is only logged as a warning, so building the loader never fails because of the
     * SDK.
     */
    public FacebookLoader(Context context) {
        super(context);
        try {
            if (!AudienceNetworkAds.isInitialized(context.getApplicationContext())) {
                AudienceNetworkAds.initialize(context.getApplicationContext());
            }
        } catch (Exception e) {
            OverseasAdLoaderLogger.w(TAG, "AudienceNetworkAds initialize...", e);
        }
    }

    /**
     * Starts an asynchronous load and returns right away. The caller learns the result through
     * listener.onSuccess or listener.onError, called from SDK callbacks, or directly from this
     * method on the not-initialized and unknown-style paths.
     */
    @Override
    public void loadAd(final Context context, final ThirdAdParams thirdAdParams, final ChannelPosInfoData channelPosInfoData, final IMultipleAdListener listener) {
        OverseasAdLoaderLogger.i(TAG, " loadAd ====> thirdAdParams: " + thirdAdParams + " channelPosInfoData:" + channelPosInfoData);
        // Start of the request, passed to reportLoadError and reportLoadSuccess so they can
        // measure how long the load took. Banner and native loads receive it through
        // setRequestTime.
        final long startTime = System.currentTimeMillis();

        final String posId = thirdAdParams.posId;

        final String placementId = channelPosInfoData.placementId;
        // If the SDK is still not ready, initialization is started again but this request is
        // failed with code 1203 without creating any ad object. A later loadAd call may succeed
        // once initialization has finished.
        if (!AudienceNetworkAds.isInitialized(appContext)) {
            AudienceNetworkAds.initialize(appContext);
            ErrorResult errorResult = new ErrorResult(1203, "loadRewardAd facebook is not init!");
            // 上报加载失败
            reportLoadError(startTime, thirdAdParams, channelPosInfoData, errorResult);
            listener.onError(errorResult);
            OverseasAdLoaderLogger.e(TAG, "loadAd err : " + errorResult);
            return;
        }

        OverseasAdLoaderLogger.d(TAG, "thirdAdParams.testDeviceList = " + thirdAdParams.testDeviceList);
        // Test devices are added to the SDK's process-wide AdSettings on every call, not per
        // request.
        if (thirdAdParams.testDeviceList != null && thirdAdParams.testDeviceList.size() > 0) {
            for (String testDevice : thirdAdParams.testDeviceList) {
                AdSettings.addTestDevice(testDevice);
            }
        }
        OverseasAdLoaderLogger.d(TAG, "thirdAdParams.isTestMode = " + thirdAdParams.isTestMode);
        // These settings are only switched on here. Nothing in this class turns them off again, so
        // they stay set for later requests in the same process.
        if (thirdAdParams.isTestMode) {
            // 测试模式
            AdSettings.setTestMode(true);
            AdSettings.turnOnSDKDebugger(appContext);
            AdSettings.setDebugBuild(true);
        }

        // Formats are checked in order banner, native, interstitial, rewarded, and the first match
        // decides the load path.
        if (OvAdStyleUtil.isBannerAd(channelPosInfoData)) {

            // The banner size comes from the channel info. Banners use the AdView constructor of
            // FbNativeAdListener, so banner and native share one callback class.
            AdView fbAdView = new AdView(appContext, placementId, AdSizeUtil.getAdSize(channelPosInfoData));
            FbNativeAdListener fbNativeAdListener = new FbNativeAdListener(fbAdView, channelPosInfoData, thirdAdParams, listener);
            fbNativeAdListener.setRequestTime(startTime);
            fbAdView.loadAd(fbAdView.buildLoadAdConfig().withBid(thirdAdParams.bidPayload).withAdListener(fbNativeAdListener).build());

        } else if (OvAdStyleUtil.isNativeAd(channelPosInfoData)) {
            //*************************     原生    **************************
            NativeAd fbNativeAd = new NativeAd(appContext, placementId);
            FbNativeAdListener fbNativeAdListener = new FbNativeAdListener(fbNativeAd, channelPosInfoData, thirdAdParams, listener);
            fbNativeAdListener.setRequestTime(startTime);
            fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withBid(thirdAdParams.bidPayload).withAdListener(fbNativeAdListener).build());
        } else if (OvAdStyleUtil.isInterstitialAd(channelPosInfoData)) {
            //*************************     插屏    **************************
            final InterstitialAd fbInterstitialAd = new InterstitialAd(appContext, placementId);
            // The anonymous listener keeps per-request state. loadedAd and adHolder are both set
            // in onAdLoaded, and the click, impression and dismiss callbacks depend on them.
            fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withBid(thirdAdParams.bidPayload).withAdListener(new InterstitialAdListener() {
                // Both fields point at the same InterstitialAdWrapper. loadedAd is used for
                // getPosId and destroy, and adHolder for getAdListener.
                IMultipleAd loadedAd;

                AdBase adHolder;

                @Override
                public void onError(Ad ad, AdError adError) {
                    ErrorResult thirdErrorResult = new ErrorResult(adError.getErrorCode(), adError.getErrorMessage());
                    reportLoadError(startTime, thirdAdParams, channelPosInfoData, thirdErrorResult);
                    listener.onError(thirdErrorResult);
                    // The delayed release is scheduled on both the error and the loaded paths of
                    // this format.
                    scheduleDelayedRelease();
                    OverseasAdLoaderLogger.e(TAG, "fb interstitialAd ad>>>>>   onError>> thirdErrorResult" + thirdErrorResult);
                    // After an error no wrapper exists, so the raw SDK object is destroyed here
                    // directly.
                    fbInterstitialAd.destroy();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The wrapper is reported and stored before the caller gets it, so the fields
                    // are already set when onSuccess runs.
                    InterstitialAdWrapper fbInterstitialAdWrapper = new InterstitialAdWrapper(fbInterstitialAd);
                    reportLoadSuccess(startTime, thirdAdParams, channelPosInfoData, fbInterstitialAdWrapper);
                    loadedAd = fbInterstitialAdWrapper;
                    adHolder = fbInterstitialAdWrapper;
                    listener.onSuccess(fbInterstitialAdWrapper);
                    scheduleDelayedRelease();
                    OverseasAdLoaderLogger.d(TAG, "fb interstitialAd ad>>>>>  onAdLoaded! adPosId:" + posId + " >>>> fbInterstitialAd: " + fbInterstitialAdWrapper);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    OverseasAdLoaderLogger.d(TAG, "fb interstitialAd ad>>>>>  onAdClicked! adPosId:" + posId);
                    // The click is reported first and then passed to the caller's ad listener.
                    // Exceptions from that listener are logged and do not reach the SDK callback.
                    reportAdClick(adHolder);
                    try {
                        if (adHolder != null) {
                            adHolder.getAdListener().onAdClick();
                        }
                    } catch (Exception e) {
                        OverseasAdLoaderLogger.e(TAG, "fb interstitialAd ad>>>>>  onAdClicked err!!  adPosId: " + posId, e);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    OverseasAdLoaderLogger.d(TAG, "fb interstitialAd ad>>>>>  onLoggingImpression! adPosId: " + posId);
                    reportAdExposure(adHolder);
                    // Records the exposure time for the wrapper's position id through
                    // AdFrequencyDelegate, using the application context.
                    AdFrequencyDelegate.INSTANCE.recordAdExpTime(appContext, loadedAd.getPosId());
                    try {
                        if (adHolder != null) {
                            adHolder.getAdListener().onAdExpose();
                        }
                    } catch (Exception e) {
                        OverseasAdLoaderLogger.e(TAG, "fb interstitialAd ad>>>>>  onLoggingImpression! err!!! adPosId: " + posId, e);
                    }
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // The displayed event is only logged. Exposure handling happens in
                    // onLoggingImpression.
                    OverseasAdLoaderLogger.d(TAG, "fb interstitialAd ad>>>>>   onInterstitialDisplayed! adPosId: " + posId);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    OverseasAdLoaderLogger.d(TAG, "fb interstitialAd ad>>>>>   onInterstitialDismissed! adPosId: " + posId);
                    // Dismissal ends this interstitial's life. The wrapper is destroyed after the
                    // caller's onAdDismissed is forwarded.
                    try {
                        if (adHolder != null) {
                            adHolder.getAdListener().onAdDismissed();
                        }
                    } catch (Exception e) {
                        OverseasAdLoaderLogger.e(TAG, "onInterstitialDismissed ===> err !! posId:" + posId, e);
                    }
                    loadedAd.destroy();
                }
            }).build());
        } else if (OvAdStyleUtil.isRewardAd(channelPosInfoData)) {
            //*************************     激励    **************************

            final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(appContext, placementId);
            // The bid payload is passed with the request, as for the other three formats.
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withBid(thirdAdParams.bidPayload).withAdListener(new RewardedVideoAdListener() {
                // The single wrapper field serves reporting, the caller's ad listener, the reward
                // flag and destroy.
                RewardedAdWrapper rewardedAd;

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Rewarded video ad failed to load
                    ErrorResult thirdErrorResult = new ErrorResult(adError.getErrorCode(), adError.getErrorMessage());

                    reportLoadError(startTime, thirdAdParams, channelPosInfoData, thirdErrorResult);
                    listener.onError(thirdErrorResult);
                    // As with the other formats, the release is scheduled on both load outcomes.
                    scheduleDelayedRelease();
                    OverseasAdLoaderLogger.e(TAG, "fb FbRewardedAd>>>>>  adPosId:" + posId + " onError... thirdErrorResult:" + thirdErrorResult);
                    rewardedVideoAd.destroy();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Rewarded video ad is loaded and ready to be displayed
                    RewardedAdWrapper fbRewardedAd = new RewardedAdWrapper(rewardedVideoAd);
                    // Stored before reporting and onSuccess, so later callbacks can reach the
                    // wrapper.
                    rewardedAd = fbRewardedAd;
                    reportLoadSuccess(startTime, thirdAdParams, channelPosInfoData, fbRewardedAd);

                    listener.onSuccess(fbRewardedAd);
                    scheduleDelayedRelease();
                    OverseasAdLoaderLogger.i(TAG, "fb FbRewardedAd>>>>>  adPosId:" + posId + "   onAdLoaded... fbRewardedAd:" + fbRewardedAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    OverseasAdLoaderLogger.i(TAG, "fb FbRewardedAd>>>>>   onAdClicked...adPosId: " + posId);
                    // Unlike the interstitial path, the caller's listener call here is not inside
                    // a try/catch, so an exception it throws goes back into the SDK callback.
                    reportAdClick(rewardedAd);
                    if (rewardedAd != null) {
                        rewardedAd.getAdListener().onAdClick();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Rewarded Video View Displayed
                    // 上报加载曝光
                    OverseasAdLoaderLogger.i(TAG, "fb FbRewardedAd>>>>>   onLoggingImpression...adPosId: " + posId);
                    reportAdExposure(rewardedAd);
                    // Records the exposure time for the rewarded wrapper's position id, as the
                    // other formats do.
                    AdFrequencyDelegate.INSTANCE.recordAdExpTime(appContext, rewardedAd.getPosId());
                    if (rewardedAd != null) {
                        rewardedAd.getAdListener().onAdExpose();
                    }
                }

                @Override
                public void onRewardedVideoClosed() {
                    // The Rewarded Video ad was closed
                    OverseasAdLoaderLogger.i(TAG, "fb FbRewardedAd>>>>>  onRewardedVideoClosed...adPosId: " + posId);
                    // The wrapper's handleVideoClosed runs before the caller's onAdClose, and then
                    // the wrapper is destroyed, which ends this rewarded ad.
                    if (rewardedAd != null) {
                        rewardedAd.handleVideoClosed();
                        rewardedAd.getAdListener().onAdClose();
                    }
                    rewardedAd.destroy();

                }

                @Override
                public void onRewardedVideoCompleted() {
                    //  激励视频播放完成
                    OverseasAdLoaderLogger.i(TAG, "fb FbRewardedAd>>>>>  onRewardedVideoCompleted... adPosId: " + posId);
                    // Completion only marks the reward as earned on the wrapper. Nothing is sent
                    // to the caller from this callback.
                    if (rewardedAd != null) {
                        rewardedAd.setEarnedReward(true);
                    }
                }
            }).build());

        } else {
            // Fallback for a position type and style that matches no format, with code 10007 and
            // the type and style names in the message. No SDK object is created and no delayed
            // release is scheduled.
            ErrorResult thirdErrorResult = new ErrorResult(10007, "FaceBook unknown posStyle !!!  posType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(channelPosInfoData));
            reportLoadError(startTime, thirdAdParams, channelPosInfoData, thirdErrorResult);
            OverseasAdLoaderLogger.e(TAG, "load facebook ad fail: no creative found!!!  adPosId:" + posId + "   thirdParam:" + thirdAdParams + " thirdErrorResult:" + thirdErrorResult);
            listener.onError(thirdErrorResult);
        }

        // Measures only the time taken to issue the request, because every SDK result arrives
        // later through the callbacks.
        OverseasAdLoaderLogger.d(TAG, "facebook end time" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Posts AdSizeUtil.release with the application context to the shared handler thread after 220
     * milliseconds. Any Throwable is logged, so a failure never escapes into the handler's loop.
     * It is called from SDK load callbacks only, not from the not-initialized or unknown-style
     * paths.
     */
    private void scheduleDelayedRelease() {
        HandlerThreadManager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    AdSizeUtil.release(appContext);
                } catch (Throwable e) {
                    AdLogUtils.e("FacebookLoader", e);
                }
            }
        }, 220);
    }

    /**
     * Callback for both native and banner loads. Exactly one of nativeAd and adView is set,
     * depending on which constructor was used, and that choice decides which wrapper onAdLoaded
     * builds.
     */
    private class FbNativeAdListener implements NativeAdListener {

        /**
         * Besides holding the result, a non-null value marks this listener as already loaded, so
         * repeated onAdLoaded calls are ignored.
         */
        private IMultipleAd loadedAd;
        private AdBase adHolder;
        private final ThirdAdParams thirdAdParams;
        /**
         * Stays 0 until setRequestTime is called. loadAd sets it before the SDK load starts, so
         * reports get the real start time.
         */
        private long requestTime;
        private final String bidRankId;
        private final IMultipleAdListener listener;
        private NativeAd nativeAd = null;
        private AdView adView = null;
        private final ChannelPosInfoData posInfo;

        /**
         * Native variant: adView stays null.
         */
        public FbNativeAdListener(NativeAd innerNativeAd, ChannelPosInfoData channelPosInfoData, ThirdAdParams thirdAdParams, IMultipleAdListener listener) {
            nativeAd = innerNativeAd;
            this.posInfo = channelPosInfoData;
            this.thirdAdParams = thirdAdParams;
            bidRankId = thirdAdParams.bidRankId;
            this.listener = listener;
            OverseasAdLoaderLogger.d(TAG, " posType and posStyle =" + OvAdStyleUtil.getPosTypeAndStyleName(channelPosInfoData) + ",placementId=" + channelPosInfoData.placementId);
        }

        /**
         * Banner variant: nativeAd stays null.
         */
        public FbNativeAdListener(AdView adView, ChannelPosInfoData channelPosInfoData, ThirdAdParams thirdAdParams, IMultipleAdListener listener) {
            this.adView = adView;
            this.posInfo = channelPosInfoData;
            this.thirdAdParams = thirdAdParams;
            bidRankId = thirdAdParams.bidRankId;
            this.listener = listener;
            OverseasAdLoaderLogger.d(TAG, " posType and posStyle =" + OvAdStyleUtil.getPosTypeAndStyleName(channelPosInfoData) + ",placementId=" + channelPosInfoData.placementId);
        }

        public void setRequestTime(long requestTime) {
            this.requestTime = requestTime;
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // The SDK's code and message are copied into the ErrorResult that is reported and
            // passed to the caller.
            ErrorResult thirdErrorResult = new ErrorResult(error.getErrorCode(), error.getErrorMessage());
            reportLoadError(requestTime, thirdAdParams, posInfo, thirdErrorResult);
            listener.onError(thirdErrorResult);
            scheduleDelayedRelease();
            OverseasAdLoaderLogger.e(TAG, "onError facebook>> thirdErrorResult" + thirdErrorResult);
            // Only the SDK object this listener was built with is non-null, so exactly that one is
            // destroyed.
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (adView != null) {
                adView.destroy();
            }

        }

        /**
         * Builds the wrapper from whichever SDK object is set, checking native before banner, and
         * calls onSuccess at most once per listener. For example, a banner listener has nativeAd
         * null, so innerNativeAd stays null and the adView branch builds a BannerThirdAd.
         */
        @Override
        public void onAdLoaded(Ad ad) {
            // Facebook原生广告加载完成回调
            if (loadedAd != null) {
                OverseasAdLoaderLogger.d(TAG, "onAdLoaded...mThirdAd != null");
                return;
            }

            NativeAdBase innerNativeAd = null;
            if (nativeAd != null) {
                OverseasAdLoaderLogger.d(TAG, "mFbNativeAd != null && mFbNativeAd == ad");
                innerNativeAd = new FacebookNativeAd(nativeAd, posInfo.posType, posInfo.posStyle);
            }

            if (innerNativeAd != null) {
                reportLoadSuccess(requestTime, thirdAdParams, posInfo, innerNativeAd);
                loadedAd = innerNativeAd;
                adHolder = innerNativeAd;
                listener.onSuccess(loadedAd);
                OverseasAdLoaderLogger.d(TAG, "FbNativeAd  == " + innerNativeAd.toString());
            } else if (adView != null) {

                OverseasAdLoaderLogger.d(TAG, "mFbAdView != null && mFbAdView == ad");

                BannerThirdAd bannerThirdAd = new BannerThirdAd(adView, posInfo.posType, posInfo.posStyle);
                loadedAd = bannerThirdAd;
                adHolder = bannerThirdAd;
                reportLoadSuccess(requestTime, thirdAdParams, posInfo, bannerThirdAd);
                listener.onSuccess(bannerThirdAd);
            } else {
                // Reached only if neither SDK object is set, which with the constructors above
                // means one was built with a null ad. The caller gets code 1210.
                ErrorResult thirdErrorResult = new ErrorResult(1210, "unknown ad");
                reportLoadError(requestTime, thirdAdParams, posInfo, thirdErrorResult);
                listener.onError(thirdErrorResult);
                OverseasAdLoaderLogger.e(TAG, "onAdLoaded >>>>>  err >>> thirdErrorResult:" + thirdErrorResult);
            }

            OverseasAdLoaderLogger.d(TAG, "onAdLoaded >>>>>  innerNativeAd:" + innerNativeAd);
            // Scheduled for all three branches above, but skipped by the early return for a
            // repeated load callback.
            scheduleDelayedRelease();
        }

        @Override
        public void onAdClicked(Ad ad) {
            OverseasAdLoaderLogger.d(TAG, "fb ad onAdClicked! adPosId:" + thirdAdParams.posId);
            // As in the interstitial path, the click is reported before the caller's listener is
            // called, and exceptions from that listener are only logged.
            reportAdClick(adHolder);
            try {
                if (adHolder != null) {
                    adHolder.getAdListener().onAdClick();
                }
            } catch (Exception e) {
                OverseasAdLoaderLogger.w(TAG, "", e);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            OverseasAdLoaderLogger.d(TAG, "fb ad onLoggingImpression! adPosId:" + thirdAdParams.posId);
            // Here the caller is notified before the exposure is reported, the reverse of the
            // order in the other formats.
            try {
                if (adHolder != null) {
                    adHolder.getAdListener().onAdExpose();
                }
            } catch (Exception e) {
                OverseasAdLoaderLogger.w(TAG, "fb ad onLoggingImpression ! err!!!  adPosId:" + thirdAdParams.posId, e);
            }

            reportAdExposure(adHolder);
            // Records the exposure time for the loaded ad's position id, for both the native and
            // banner wrappers.
            AdFrequencyDelegate.INSTANCE.recordAdExpTime(appContext, loadedAd.getPosId());
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            OverseasAdLoaderLogger.d(TAG, "onMediaDownloaded adPosId:" + thirdAdParams.posId);
        }
    }

}
