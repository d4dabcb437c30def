/*
 * Loads one ad through the AppLovin MAX SDK and reports the result to an IMultipleAdListener. The
 * native, banner, interstitial or rewarded path is chosen from the style in ChannelPosInfoData.
 * loadAd builds the SDK object, attaches a listener for that request carrying the request start
 * time, and starts the load. On load, each listener wraps the SDK object in an AdBase subclass
 * kept in its thirdAd field and reports success or error through the inherited report methods.
 * Later click, exposure, close and display-error events are relayed to the wrapper's own ad
 * listener.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ixtavio.ad.overseas.base.utils.AdCmnUtils;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.cmn.base.delegate.AdFrequencyDelegate;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;
import com.ixtavio.overseas.ad.third.interapi.AdBase;
import com.ixtavio.overseas.ad.third.interapi.banner.MaxBanner;
import com.ixtavio.overseas.ad.third.interapi.interstitial.MaxInterstitialThirdAd;
import com.ixtavio.overseas.ad.third.interapi.nt.MaxNativeAd;
import com.ixtavio.overseas.ad.third.interapi.rewarded.MaxRewardedThirdAd;

/**
 * Each call to loadAd creates its own SDK object and listener, so several requests can be in
 * flight at once without sharing state beyond the SDK instance and the inherited appContext.
 */
public class AppLovinLoader extends BaseThirdAdLoader {

    private static final String TAG = "MaxLoader";

    /**
     * Passed to every SDK ad object this loader creates; set once in the constructor.
     */
    private AppLovinSdk sdk;

    public AppLovinLoader(Context context, AppLovinSdk sdk) {
        super(context);
        this.sdk = sdk;
    }



    /**
     * Returns as soon as the load is started; the outcome arrives later through onSuccess or
     * onError on multipleAdListener, except for unsupported styles, which fail before this method
     * returns. The style checks run in the order native, banner, interstitial, rewarded, and the
     * first match wins.
     */
    @Override
    public void loadAd(Context context, ThirdAdParams thirdAdParams,
                       ChannelPosInfoData channelPosInfoData, IMultipleAdListener multipleAdListener) {

        OverseasAdLoaderLogger.i(TAG, "loadApplovinAd...thirdAdParams=" + thirdAdParams
                + ",channelCreativePosInfoData=" + channelPosInfoData);
        String posId = thirdAdParams.posId;
        // Taken before any SDK object is built, so the cost time in load reports covers object
        // creation as well as the network load.
        long loadRequestStartTime = System.currentTimeMillis();
        if (OvAdStyleUtil.isNativeAd(channelPosInfoData)) {
            // A new loader per request; the listener keeps it so it can destroy it on failure and
            // hand it to the MaxNativeAd wrapper on success.
            MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(channelPosInfoData.placementId, sdk, appContext);
            NativeAdListener nativeAdListener = new NativeAdListener(posId, channelPosInfoData, thirdAdParams, multipleAdListener, nativeAdLoader);
            nativeAdListener.setStartTime(loadRequestStartTime);
            nativeAdLoader.setNativeAdListener(nativeAdListener);
            // The same object is also the revenue listener because, for native ads, a paid-revenue
            // callback is what triggers the exposure report.
            nativeAdLoader.setRevenueListener(nativeAdListener);
            nativeAdLoader.loadAd();
        } else if (OvAdStyleUtil.isBannerAd(channelPosInfoData)) {
            MaxAdView adView;
            // HORIZONTAL_SMALL gets a view of the default format, full width and 50 dp high; every
            // other banner style gets an MREC view of 300 by 250 dp. For example, on a screen with
            // a density of 2.0 these become 100 px high, or 600 by 500 px.
            if (ChannelPlacement.PosStyle.fromValue(channelPosInfoData.posStyle) == ChannelPlacement.PosStyle.HORIZONTAL_SMALL) {
                adView = new MaxAdView(channelPosInfoData.placementId, sdk, appContext);
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int heightPx = AppLovinSdkUtils.dpToPx(appContext, 50);
                adView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));
            } else {
                adView = new MaxAdView(channelPosInfoData.placementId, MaxAdFormat.MREC, sdk, appContext);
                int widthPx = AppLovinSdkUtils.dpToPx(appContext, 300);
                int heightPx = AppLovinSdkUtils.dpToPx(appContext, 250);
                adView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
            }

            BannerAdListener bannerAdListener = new BannerAdListener(posId, adView, channelPosInfoData, thirdAdParams, multipleAdListener);
            bannerAdListener.setStartTime(loadRequestStartTime);
            adView.setListener(bannerAdListener);
            // The local and extra parameters are set before loadAd so they are in place for the
            // single load this view makes.
            adView.setLocalExtraParameter("admob_ad_choices_placement", 0);
            adView.setRevenueListener(new RevenueLogger(posId));
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            // Auto refresh is stopped before loadAd, so the view loads exactly once. That single
            // load is what the one-shot onSuccess in BannerAdListener depends on.
            adView.stopAutoRefresh();
            adView.loadAd();

        } else if (OvAdStyleUtil.isInterstitialAd(channelPosInfoData)) {

            // One interstitial object per request; the listener holds it so it can wrap it on
            // success or destroy it on failure.
            MaxInterstitialAd interstitialAd = new MaxInterstitialAd(channelPosInfoData.placementId, sdk, appContext);
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener(posId, interstitialAd, channelPosInfoData, thirdAdParams, multipleAdListener);
            interstitialAdListener.setStartTime(loadRequestStartTime);
            interstitialAd.setListener(interstitialAdListener);
            interstitialAd.setRevenueListener(new RevenueLogger(posId));
            interstitialAd.loadAd();

        } else if (OvAdStyleUtil.isRewardAd(channelPosInfoData)) {

            // Unlike the other formats, this object comes from getInstance rather than a
            // constructor; the listener and revenue listener set next are bound to this request.
            MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(channelPosInfoData.placementId, sdk, appContext);
            RewardedAdListener rewardedAdListener = new RewardedAdListener(posId, rewardedAd, channelPosInfoData, thirdAdParams, multipleAdListener);
            rewardedAdListener.setStartTime(loadRequestStartTime);
            rewardedAd.setListener(rewardedAdListener);
            rewardedAd.setRevenueListener(new RevenueLogger(posId));
            rewardedAd.loadAd();
        } else { //not support ad style
            // Code 10007 with the posType appended by createErrorResult; the error is reported and
            // the listener notified synchronously, since no SDK callback will follow.
            ErrorResult errorResult = createErrorResult(10007, "unknown creative.", thirdAdParams, channelPosInfoData, loadRequestStartTime);
            reportLoadError(loadRequestStartTime, thirdAdParams, channelPosInfoData, errorResult);
            multipleAdListener.onError(errorResult);
            OverseasAdLoaderLogger.e(TAG, "load Max ad fail: no creative found!!!  thirdParam:" + thirdAdParams + " channelPosInfoData:" + channelPosInfoData);
        }

    }


    /**
     * Listener for one native request, serving both as the load listener and the revenue listener.
     * It turns a loaded native ad into a MaxNativeAd and relays click and revenue events to it.
     */
    private class NativeAdListener extends MaxNativeAdListener implements MaxAdRevenueListener {

        private final MaxNativeAdLoader loader;
        private final IMultipleAdListener listener;
        private final ThirdAdParams params;
        private final ChannelPosInfoData channelPosInfo;
        private final String posId;
        private final int posType;
        private final int posStyle;
        private final String placementId;
        /**
         * Generated once per request, so any wrapper built in onAdRevenuePaid for this request
         * gets the same id.
         */
        private final String reqId;

        /**
         * Null until onNativeAdLoaded runs; events that arrive before then see no wrapper.
         */
        private AdBase thirdAd;
        private long startTime;

        public NativeAdListener(String posId, ChannelPosInfoData channelPosInfo, ThirdAdParams params, IMultipleAdListener multipleAdListener,
                               MaxNativeAdLoader adLoader) {
            this.posId = posId;
            this.channelPosInfo = channelPosInfo;
            this.posType = channelPosInfo.posType;
            this.posStyle = channelPosInfo.posStyle;
            this.placementId = channelPosInfo.placementId;
            this.params = params;
            this.listener = multipleAdListener;
            this.loader = adLoader;
            this.reqId = AdCmnUtils.INSTANCE.getUUID();

        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            OverseasAdLoaderLogger.d(TAG, "Applovin onAdRevenuePaid posId>>" + posId + ", maxAd>>" + ad);
            // When no wrapper was stored by onNativeAdLoaded, a fresh one is built here with
            // posId, placementId, chainId and reqId filled in. It is not stored back into thirdAd,
            // so each such callback builds its own wrapper. In every case the exposure is reported
            // and onAdExpose is fired on the wrapper used.
            AdBase nativeAd = this.thirdAd;
            if (nativeAd == null) {
                nativeAd = new MaxNativeAd(loader, ad, posType, posStyle);
                nativeAd.setPosId(params.posId);
                nativeAd.setPlacementId(placementId);
                nativeAd.setChainIdIfEmpty(params.chainId);
                nativeAd.setReqId(reqId);
            }
            reportAdExposure(nativeAd);
            nativeAd.getAdListener().onAdExpose();

        }

        @Override
        public void onNativeAdClicked(MaxAd ad) {
            OverseasAdLoaderLogger.d(TAG, "Applovin onNativeAdClicked posId>>" + posId + ", maxAd>>" + ad);
            // The click is reported even when no wrapper exists yet; only the wrapper callback is
            // guarded by the null check.
            reportAdClick(thirdAd);
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdClick();
            }

        }

        @Override
        public void onNativeAdExpired(MaxAd ad) {
            OverseasAdLoaderLogger.d(TAG, "Applovin onNativeAdExpired posId>>" + posId + ", maxAd>>" + ad);

        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            // The SDK error code and message are copied into an ErrorResult. The failure is
            // reported and the listener notified before the loader is destroyed, so no further
            // loads run on it.
            ErrorResult errorResult = new ErrorResult(error.getCode(), error.getMessage());
            reportLoadError(startTime, params, channelPosInfo, errorResult);
            listener.onError(errorResult);
            loader.destroy();
            OverseasAdLoaderLogger.d(TAG, "Applovin onNativeAdLoadFailed posId>>" + posId + ", maxError>>" + error);
        }

        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
            // The wrapper is stored before reportLoadSuccess and onSuccess, so click events that
            // follow find it.
            MaxNativeAd maxNativeAd = new MaxNativeAd(loader, ad, posType, posStyle);
            thirdAd = maxNativeAd;
            reportLoadSuccess(startTime, params, channelPosInfo, thirdAd);
            OverseasAdLoaderLogger.d(TAG, "Applovin onNativeAdLoaded posId>>" + posId + ", maxAd>>" + ad + "\n MaxNativeAd : " + maxNativeAd);
            listener.onSuccess(maxNativeAd);

        }
    }

    /**
     * Listener for one banner view. It wraps the view in a MaxBanner on its first load and relays
     * display, click and close events to that wrapper.
     */
    private class BannerAdListener implements MaxAdViewAdListener {

        private final MaxAdView adView;
        private final IMultipleAdListener listener;
        private final ThirdAdParams params;
        private final ChannelPosInfoData channelPosInfo;
        private final String posId;
        private final int posType;
        private final int posStyle;
        private final String placementId;

        /**
         * Stays null until the first onAdLoaded; it doubles as the marker that onSuccess has
         * already been sent.
         */
        private AdBase thirdAd;
        private long startTime;


        public BannerAdListener(String posId, MaxAdView adView, ChannelPosInfoData channelPosInfo, ThirdAdParams params, IMultipleAdListener listener) {
            this.adView = adView;
            this.channelPosInfo = channelPosInfo;
            this.posType = channelPosInfo.posType;
            this.posStyle = channelPosInfo.posStyle;
            this.placementId = channelPosInfo.placementId;
            this.params = params;
            this.listener = listener;
            this.posId = posId;

        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin BannerAd onAdClicked >>>  posId: " + posId + " maxAd>>" + maxAd);
            // The click is reported even when no wrapper exists; only the wrapper callback needs a
            // loaded ad.
            reportAdClick(thirdAd);
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdClick();
            }
        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin BannerAd onAdCollapsed >>>  posId: " + posId + " maxAd>>" + maxAd);
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            OverseasAdLoaderLogger.d(TAG, "Applovin BannerAd onAdDisplayFailed >>>  posId: " + posId + "  maxError>>" + maxError);
            // Display errors are relayed only after a successful load; before that, they are only
            // logged.
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdError(maxError.getCode(), maxError.getMessage());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin BannerAd onAdDisplayed >>>  posId: " + posId + "  maxAd>>" + maxAd);
            // Besides the exposure report, the exposure time is recorded under the wrapper's posId
            // through AdFrequencyDelegate.
            reportAdExposure(thirdAd);
            AdFrequencyDelegate.INSTANCE.recordAdExpTime(appContext, thirdAd.getPosId());
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdExpose();
            }
        }

        @Override
        public void onAdExpanded(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin BannerAd onAdExpanded >>>  posId: " + posId + " maxAd>>" + maxAd);

        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin BannerAd onAdHidden >>>  posId: " + posId + " maxAd>>" + maxAd);
            // The close callback is relayed first and the wrapper destroyed afterwards, so the
            // listener sees the close while the ad is still intact.
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdClose();
            }
            thirdAd.destroy();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            ErrorResult errorResult = new ErrorResult(error.getCode(), error.getMessage());
            // The failure is reported and the listener notified before the view is destroyed.
            reportLoadError(startTime, params, channelPosInfo, errorResult);
            listener.onError(errorResult);
            adView.destroy();
            OverseasAdLoaderLogger.e(TAG, "Applovin onAdLoadFailed >>>  posId: " + posId + " maxError>>" + errorResult);
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin BannerAd onAdLoaded >>>  posId: " + posId + " maxAd>>" + maxAd);
            // Only the first load of this view creates a wrapper, reports success and calls
            // onSuccess. A second onAdLoaded on the same view is only logged, so the listener sees
            // at most one onSuccess per banner.
            if (thirdAd == null) {
                MaxBanner maxBanner = new MaxBanner(adView, posType, posStyle);
                thirdAd = maxBanner;
                reportLoadSuccess(startTime, params, channelPosInfo, thirdAd);
                listener.onSuccess(maxBanner);
                OverseasAdLoaderLogger.d(TAG, "Applovin BannerAd onAdLoaded MaxBanner>>" + maxBanner);
            } else {
                OverseasAdLoaderLogger.d(TAG, "BannerAd onAdLoaded multipleAd != null");
            }
        }


    }

    /**
     * Listener for one interstitial request; it wraps the ad on load and relays click, display,
     * display-error and close events to the wrapper.
     */
    private class InterstitialAdListener implements MaxAdListener {
        private final MaxInterstitialAd interstitialAd;
        private final IMultipleAdListener listener;
        private final ThirdAdParams params;
        private final ChannelPosInfoData channelPosInfo;
        private final String posId;
        private final int posType;
        private final int posStyle;
        private final String placementId;
        /**
         * Null until onAdLoaded; guarded callbacks before then are skipped.
         */
        private AdBase thirdAd;
        private long startTime;

        public InterstitialAdListener(String posId, MaxInterstitialAd interstitialAd, ChannelPosInfoData channelPosInfo, ThirdAdParams params, IMultipleAdListener multipleAdListener) {
            this.posId = posId;
            this.channelPosInfo = channelPosInfo;
            this.interstitialAd = interstitialAd;
            this.posType = channelPosInfo.posType;
            this.posStyle = channelPosInfo.posStyle;
            this.placementId = channelPosInfo.placementId;
            this.params = params;
            this.listener = multipleAdListener;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin InterstitialAd onAdClicked >>>  posId: "+posId+"  maxAd>>" + maxAd);
            reportAdClick(thirdAd);
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdClick();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // The failure is reported and the listener notified before the interstitial object is
            // destroyed.
            ErrorResult errorResult = new ErrorResult(error.getCode(), error.getMessage());
            reportLoadError(startTime, params, channelPosInfo, errorResult);
            listener.onError(errorResult);
            interstitialAd.destroy();
            OverseasAdLoaderLogger.e(TAG, "Applovin InterstitialAd onAdLoadFailed >>>  posId: "+posId+"  maxError>>" + errorResult);
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // Each onAdLoaded builds a new wrapper around the same interstitial object and
            // overwrites thirdAd; onSuccess is called every time.
            MaxInterstitialThirdAd interstitialThirdAd = new MaxInterstitialThirdAd(interstitialAd, posType, posStyle);
            thirdAd = interstitialThirdAd;
            reportLoadSuccess(startTime, params, channelPosInfo, thirdAd);
            listener.onSuccess(interstitialThirdAd);
            OverseasAdLoaderLogger.d(TAG, "Applovin InterstitialAd onAdLoaded >>>  posId: "+posId+" maxAd>>" + maxAd + "\n interstitialAd: " + interstitialThirdAd);
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            OverseasAdLoaderLogger.d(TAG, "Applovin InterstitialAd onAdDisplayFailed >>>  posId: "+posId+"  maxError>>" + maxError);
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdError(maxError.getCode(), maxError.getMessage());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin InterstitialAd onAdDisplayed >>>  posId: "+posId+"  maxAd>>" + maxAd);
            reportAdExposure(thirdAd);
            // The exposure time is recorded under the wrapper's posId through AdFrequencyDelegate,
            // next to the exposure report.
            AdFrequencyDelegate.INSTANCE.recordAdExpTime(appContext, thirdAd.getPosId());
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdExpose();
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin InterstitialAd onAdHidden >>>  posId: "+posId+"  maxAd>>" + maxAd);
            if (thirdAd != null) {
                // Close is relayed before the wrapper is destroyed.
                thirdAd.getAdListener().onAdClose();
            }
            thirdAd.destroy();

        }
    }

    /**
     * Listener for one rewarded request. It wraps the ad on load and tracks whether the reward was
     * earned. It also relays click, display, display-error and close events to the wrapper.
     */
    private class RewardedAdListener implements MaxRewardedAdListener {
        private final MaxRewardedAd rewardedAd;
        private final IMultipleAdListener listener;
        private final ThirdAdParams params;
        private final ChannelPosInfoData channelPosInfo;
        private final String posId;
        private final int posType;
        private final int posStyle;
        private final String placementId;

        private AdBase thirdAd;
        /**
         * Same object as thirdAd once loaded, kept with its concrete type so the reward and hidden
         * handling can call MaxRewardedThirdAd methods without a cast.
         */
        private MaxRewardedThirdAd thirdRewardedAd;
        private long startTime;

        public RewardedAdListener(String posId, MaxRewardedAd rewardedAd, ChannelPosInfoData channelPosInfo, ThirdAdParams params, IMultipleAdListener multipleAdListener) {
            this.posId = posId;
            this.channelPosInfo = channelPosInfo;
            this.rewardedAd = rewardedAd;
            this.posType = channelPosInfo.posType;
            this.posStyle = channelPosInfo.posStyle;
            this.placementId = channelPosInfo.placementId;
            this.params = params;
            this.listener = multipleAdListener;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin RewardedAd onAdClicked >>>  posId: "+posId+" maxAd>>" + maxAd);
            reportAdClick(thirdAd);
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdClick();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            OverseasAdLoaderLogger.d(TAG, "Applovin RewardedAd onAdDisplayFailed >>>  posId: "+posId+" maxError>>" + maxError);
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdError(maxError.getCode(), maxError.getMessage());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin RewardedAd onAdDisplayed >>>  posId: "+posId+"  maxAd>>" + maxAd);
            reportAdExposure(thirdAd);
            // Unlike the banner and interstitial listeners, both the frequency record and the
            // expose callback sit inside the null check.
            if (thirdAd != null) {
                AdFrequencyDelegate.INSTANCE.recordAdExpTime(appContext, thirdAd.getPosId());
                thirdAd.getAdListener().onAdExpose();
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            OverseasAdLoaderLogger.d(TAG, "Applovin RewardedAd onAdHidden >>>  posId: "+posId+"  maxAd>>" + maxAd);
            // The wrapper's hidden handling runs before the close callback and before destroy,
            // while the wrapper is still alive.
            if (thirdRewardedAd != null) {
                thirdRewardedAd.handleAdHidden();
            }
            if (thirdAd != null) {
                thirdAd.getAdListener().onAdClose();
                thirdAd.destroy();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // The failure is reported and the listener notified before the rewarded object is
            // destroyed.
            ErrorResult errorResult = new ErrorResult(error.getCode(), error.getMessage());
            reportLoadError(startTime, params, channelPosInfo, errorResult);

            listener.onError(errorResult);
            rewardedAd.destroy();
            OverseasAdLoaderLogger.d(TAG, "Applovin RewardedAd onAdLoadFailed >>>  posId: "+posId+" maxError>>" + errorResult);

        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // Both references are set before reportLoadSuccess and onSuccess, so reward and hidden
            // callbacks that follow can reach the wrapper.
            MaxRewardedThirdAd rewardedThirdAd = new MaxRewardedThirdAd(rewardedAd, posType, posStyle);
            thirdAd = rewardedThirdAd;
            this.thirdRewardedAd = rewardedThirdAd;
            reportLoadSuccess(startTime, params, channelPosInfo, thirdAd);
            listener.onSuccess(rewardedThirdAd);
            OverseasAdLoaderLogger.d(TAG, "Applovin RewardedAd onAdLoaded >>>  posId: "+posId+"  maxAd>>" + maxAd + "\n rewardedAd:" + rewardedThirdAd);

        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            OverseasAdLoaderLogger.d(TAG, "Applovin RewardedAd onUserRewarded >>>  posId: "+posId+" maxReward>>" + maxReward);
            // This is the only place the flag is set; if the ad is hidden without an
            // onUserRewarded call, the wrapper's flag keeps whatever value it started with.
            if (thirdRewardedAd != null) {
                thirdRewardedAd.setEarnedReward(true);
            }

        }
    }


    /**
     * Static revenue listener for banner, interstitial and rewarded ads. It only logs the revenue,
     * network name, ad unit and placement for one posId and reports nothing.
     */
    public  static class RevenueLogger implements MaxAdRevenueListener {
        final String posId;

        public RevenueLogger(String posId) {
            this.posId = posId;
        }

        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            OverseasAdLoaderLogger.d(TAG, "Applovin onAdRevenuePaid posId: " + posId + "USD>>" + ad.getRevenue() + ", NetworkName>>" + ad.getNetworkName() + ", AdUnitId>>" + ad.getAdUnitId() + ", Placement>>" + ad.getPlacement());
        }
    }

    /**
     * Builds the ErrorResult used when no SDK object is created, filling in the chain, position,
     * channel, placement and request type from the inputs.
     */
    private ErrorResult createErrorResult(int errorCode, String errorMsg, ThirdAdParams params,
                                          ChannelPosInfoData channelPosInfo, long loadRequestStartTime) {
        // The message and the "creative:" label are joined with no separator. For example,
        // "unknown creative." with posType 3 gives "unknown creative.creative:3".
        ErrorResult errorResult = new ErrorResult(errorCode, errorMsg + "creative:" + channelPosInfo.posType);
        errorResult.setChainId(params.chainId);
        errorResult.setPosId(params.posId);
        errorResult.setChannel(channelPosInfo.channel);
        errorResult.setPlacementId(channelPosInfo.placementId);
        errorResult.setAdRequestType(params.adRequestType);
        // Cost time is the time elapsed since the request started; for example, a start time of
        // 1000 and a current time of 1250 give 250 ms.
        errorResult.setCostTime(System.currentTimeMillis() - loadRequestStartTime);

        return errorResult;
    }

}
