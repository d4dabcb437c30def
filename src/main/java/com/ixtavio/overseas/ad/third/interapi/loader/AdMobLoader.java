/*
 * Loads Google Mobile Ads creatives for one ad position and hands each result to a caller's
 * listener. loadAd builds one AdRequest that carries the position's floor price as a "rusd"
 * network extra, then picks a format from the position style. App-open, rewarded and interstitial
 * loads are posted to the main handler as task objects whose callbacks report the result. Banner
 * loads are posted as a lambda, and native loads start at once through an AdLoader. Each outcome
 * is paired with reportLoadSuccess or reportLoadError from the base loader before the caller's
 * listener is told. loadAds does the same for a batch of native icon ads, and the inner
 * AdMobListener follows one banner or native ad through load, impression, click, open and close.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.ixtavio.ad.overseas.base.utils.ExceptionUtil;
import com.ixtavio.overseas.ad.api.IIconAdsListener;
import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.cmn.base.delegate.AdFrequencyDelegate;
import com.ixtavio.overseas.ad.cmn.base.manager.MainHandlerManager;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.third.api.IVideoLifecycleListener;
import com.ixtavio.overseas.ad.third.api.IconAdsDisplayParam;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;
import com.ixtavio.overseas.ad.third.interapi.AdBase;
import com.ixtavio.overseas.ad.third.interapi.AdSizeUtil;
import com.ixtavio.overseas.ad.third.interapi.banner.GlBannerAd;
import com.ixtavio.overseas.ad.third.interapi.listener.IconAdsLoaderUtil;
import com.ixtavio.overseas.ad.third.interapi.listener.IconAdsNativeListener;
import com.ixtavio.overseas.ad.third.interapi.nt.GoogleNativeAd;

import java.util.List;

public final class AdMobLoader extends BaseThirdAdLoader {

    /**
     * Fixed to NONE and never reassigned. The video callbacks registered in setVideoListener
     * forward every event here, so sending those events anywhere else means changing this field.
     */
    private final IVideoLifecycleListener videoLifecycleListener = IVideoLifecycleListener.NONE;

    public AdMobLoader(Context context) {
        super(context);
    }

    /**
     * Style checks run in a fixed order: app-open, banner, rewarded, interstitial, native. The
     * first match wins. An unmatched style reports error 10007 at once on the calling thread.
     * params and posInfo are dereferenced before any check, so neither may be null. The loader's
     * own context field is used for every load, not the context argument.
     */
    @Override
    public void loadAd(final Context context, ThirdAdParams params, final ChannelPosInfoData posInfo, final IMultipleAdListener listener) {
        OverseasAdLoaderLogger.i("AdMobLoader", "loadAd ===> adPosId:" + params.posId +
            "\nchannelPosInfoData=" + posInfo + "\nthirdAdParams=" + params + "\n  channelCreativePosInfoData=" + posInfo);
        // The floor price is turned into a string with String.valueOf and sent under the key
        // "rusd" as extras for the AdMob adapter. The same extras go with whichever format is
        // chosen below.
        final AdRequest.Builder builder = new AdRequest.Builder();
        String rusd = String.valueOf(posInfo.floorPrice);
        Bundle bundle = new Bundle();
        bundle.putString("rusd", rusd);
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        List<String> testDeviceIds = params.testDeviceList;
        // MobileAds.setRequestConfiguration is process-wide. A null or empty list skips the call
        // but does not clear test ids set by an earlier request, so they stay in force.
        if (testDeviceIds != null && testDeviceIds.size() > 0) {
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(params.testDeviceList).build());
        }
        AdRequest adRequest = builder.build();
        // Taken once, after the request is built and before dispatch. The same value is passed to
        // every success or error report for this request, whichever branch or callback produces
        // it.
        final long requestTimeMillis = System.currentTimeMillis();
        if (OvAdStyleUtil.isAppOpenAd(posInfo)) {
            OverseasAdLoaderLogger.d("AdMobLoader", "loadGoogleAd ===> adPosId:" + params.posId + " load openAd!");
            // The task runs AppOpenAd.load from the main handler, and AppOpenLoadCallback later
            // reports the result through this loader.
            MainHandlerManager.Companion.getInstance()
                              .postRunnable(new AppOpenLoadTask(this, posInfo, adRequest, requestTimeMillis, params, listener));
        } else if (OvAdStyleUtil.isBannerAd(posInfo)) {
            OverseasAdLoaderLogger.d("AdMobLoader", "loadGoogleAd ===> adPosId:" + params.posId + " load BannerAd!");
            // The AdView is created inside the posted runnable, so view construction happens on
            // the main handler's thread. The try covers only setup and the call to loadAd.
            // Failures that arrive later come through AdMobListener.onAdFailedToLoad instead.
            MainHandlerManager.Companion.getInstance().postRunnable(() -> {
                try {
                    AdView adView = new AdView(this.context);
                    // Passing the AdView marks this listener as a banner listener, so its
                    // onAdLoaded and onAdImpression build a GlBannerAd from it.
                    AdMobListener adListener = new AdMobListener(adView, posInfo, params, listener);
                    adListener.setRequestTime(requestTimeMillis);
                    // Template sizing and plain sizing both take posInfo and the container width.
                    // Either can throw, and a throw lands in the catch below as error 1211.
                    if (params.isUseTemplate) {
                        adView.setAdSize(AdSizeUtil.getTemplateAdSize(this.context, posInfo, params.adContainerWidth));
                    } else {
                        adView.setAdSize(AdSizeUtil.getAdSize(this.context, posInfo, params.adContainerWidth));
                    }
                    // The listener, size and unit id are all set before loadAd. The ad size and
                    // unit id must be fixed before an AdView loads, and setting the listener first
                    // ensures no callback is missed.
                    adView.setAdListener(adListener);
                    adView.setAdUnitId(posInfo.placementId);
                    adView.loadAd(adRequest);
                    // Measures only the time to start the request. loadAd returns before the ad
                    // arrives.
                    OverseasAdLoaderLogger.d("AdMobLoader", "google end time" + (System.currentTimeMillis() - requestTimeMillis));
                } catch (Exception e) {
                    // Every exception in banner setup is reported with code 1211 and the full
                    // stack trace, whatever its cause.
                    final ErrorResult errorResult = new ErrorResult(1211, "GOOGLE unknown banner adSize: " + ExceptionUtil.stackTraceToString(e));
                    reportLoadError(requestTimeMillis, params, posInfo, errorResult);
                    OverseasAdLoaderLogger.e("AdMobLoader", "loadGoogleAd ==> adPosId:" + params.posId + " load BannerAd error !!!  \n", e);
                    listener.onError(errorResult);
                }
            });
        } else if (OvAdStyleUtil.isRewardAd(posInfo)) {
            OverseasAdLoaderLogger.d("AdMobLoader", "loadGoogleAd ===> adPosId:" + params.posId + " load rewardAd!");
            MainHandlerManager.Companion.getInstance()
                              .postRunnable(new RewardedLoadTask(this, posInfo, adRequest, requestTimeMillis, params, listener));

        } else if (OvAdStyleUtil.isInterstitialAd(posInfo)) {
            OverseasAdLoaderLogger.d("AdMobLoader", "loadGoogleAd ===> adPosId:" + params.posId + " load interstitialAd!");
            MainHandlerManager.Companion.getInstance()
                              .postRunnable(
                                  new InterstitialLoadTask(this, params, posInfo, adRequest, requestTimeMillis, listener));

        } else if (OvAdStyleUtil.isNativeAd(posInfo)) {
            OverseasAdLoaderLogger.d("AdMobLoader", "loadGoogleAd ===> adPosId:" + params.posId + " load nativeAd!");
            // This listener has no AdView, so isBanner is false. The forNativeAd lambda handles
            // success. The listener receives failure, impression, click, open and close events for
            // the same request.
            final AdMobListener adListener = new AdMobListener(posInfo, params, listener);
            adListener.setRequestTime(requestTimeMillis);
            // Video starts muted, and the AdChoices overlay is placed top-left for every native
            // load from this method.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                                .setVideoOptions(videoOptions)
                                                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                                                .build();
            AdLoader adLoader = new AdLoader.Builder(this.context, posInfo.placementId)
                                        .forNativeAd(nativeAd -> onNativeAdLoaded(posInfo, requestTimeMillis, params, adListener, listener, nativeAd))
                                        .withAdListener(adListener)
                                        .withNativeAdOptions(adOptions)
                                        .build();
            OverseasAdLoaderLogger.d("AdMobLoader", "isTestDevice=" + adRequest.isTestDevice(this.context));
            // Unlike the other formats, the native load starts directly on the calling thread
            // rather than through the main handler.
            adLoader.loadAd(adRequest);
        } else {
            // Reported with code 10007 and the whole position info, so the caller can see which
            // style failed to match.
            final ErrorResult errorResult = new ErrorResult(10007, "GOOGLE unknown posStyle!! channelPosInfoData: " + posInfo);
            reportLoadError(requestTimeMillis, params, posInfo, errorResult);
            OverseasAdLoaderLogger.e("AdMobLoader", "loadGoogleAd ===> adPosId:" + params.posId +
                " error!! : no creative found!!! \nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) +
                "\n thirdParam:" + params + "\n channelPosInfoData:" + posInfo);
            listener.onError(errorResult);
        }
    }

    /**
     * Wraps the SDK ad, reports success, then registers video callbacks. setAd runs before
     * listener.onSuccess, so the AdMobListener already holds the wrapper: its onAdLoaded returns
     * early, and its impression, click and close events forward to this wrapper.
     */
    private void onNativeAdLoaded(ChannelPosInfoData posInfo, long requestTimeMillis, ThirdAdParams params, AdMobListener adListener, IMultipleAdListener listener, NativeAd nativeAd) {
        GoogleNativeAd glNativeAd = new GoogleNativeAd(nativeAd, posInfo.posType, posInfo.posStyle);
        reportLoadSuccess(requestTimeMillis, params, posInfo, glNativeAd);
        setVideoListener(params, glNativeAd);
        adListener.setAd(glNativeAd);
        listener.onSuccess(glNativeAd);
        // When the ad has no response info, the mediation part of the log is an empty string, so
        // logging does not dereference null.
        OverseasAdLoaderLogger.i("AdMobLoader", "AdMob onNativeAdLoaded:  adPosId >> :" + params.posId +
            "\nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) + "\nthirdParam:" + params +
            " \nchannelPosInfoData:" + posInfo + " \nunifiedNativeAd:" + nativeAd + " \nMediationAdapterClassName:" + (
                nativeAd.getResponseInfo() != null ?
                    (nativeAd.getResponseInfo().getMediationAdapterClassName() +
                        " \nLoadedAdapterResponseInfo:" + nativeAd.getResponseInfo().getLoadedAdapterResponseInfo()) :
                    "") + " \nGlNativeAd:" + glNativeAd);
    }

    /**
     * Batch version for icon ads. A null iconAdsListener ends the call with only a log. Other
     * failures during setup reach onAdsLoadError with code 1211. This path calls no
     * reportLoadError, and it runs on the calling thread. IconAdsNativeListener receives both
     * delivered ads and AdListener events.
     */
    @Override
    public void loadAds(ThirdAdParams params, ChannelPosInfoData posInfo, IIconAdsListener iconAdsListener) {
        OverseasAdLoaderLogger.i("AdMobLoader", "loadAds  icon ads  ===>　adPosId:" + params.posId +
            "\nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) +
            "\nthirdAdParams=" + params + "\nchannelCreativePosInfoData=" + posInfo);
        try {
            // Checked first inside the try, so the catch below always has a non-null listener when
            // anything after this point throws.
            if (iconAdsListener == null) {
                OverseasAdLoaderLogger.e("AdMobLoader", "loadAds  icon ads  ... iconAdsListener is null !!!  thirdAdParams=" + params + ",channelInfo:" + posInfo);
                return;
            }
            final AdRequest.Builder builder = new AdRequest.Builder();
            String rusd = String.valueOf(posInfo.floorPrice);
            Bundle bundle = new Bundle();
            bundle.putString("rusd", rusd);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            List<String> testDeviceIds = params.testDeviceList;
            if (testDeviceIds != null && testDeviceIds.size() > 0) {
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(params.testDeviceList).build());
            }
            AdRequest adRequest = builder.build();
            final long requestTimeMillis = System.currentTimeMillis();
            // Runs before the loader is built, with the same template layout and the same count
            // that are later passed to loadAds.
            IconAdsLoaderUtil.prepareIconAds(context, params.iconAdsTempLayoutRes, params.iconAdsLoadCount);
            final IconAdsNativeListener adListener = new IconAdsNativeListener(context, params, posInfo, iconAdsListener);
            adListener.setRequestTime(requestTimeMillis);
            // The AdChoices placement from params is the default. When iconAdsDisplayParam is
            // present, its placement replaces it, for example to move the overlay for a particular
            // icon layout.
            int googleAdChoicesPlacement = params.adChoicesPlacement;
            IconAdsDisplayParam displayParam = params.iconAdsDisplayParam;
            if (displayParam != null) {
                googleAdChoicesPlacement = displayParam.getAdChoicesPlacement();
            }
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                                .setAdChoicesPlacement(googleAdChoicesPlacement)
                                                .build();
            AdLoader adLoader = new AdLoader.Builder(context, posInfo.placementId)
                                        .forNativeAd(adListener)
                                        .withAdListener(adListener)
                                        .withNativeAdOptions(adOptions)
                                        .build();
            OverseasAdLoaderLogger.d("AdMobLoader", "isTestDevice=" + adRequest.isTestDevice(context));
            // Asks for iconAdsLoadCount ads in one request. Each ad delivered goes to adListener's
            // native-ad callback.
            adLoader.loadAds(adRequest, params.iconAdsLoadCount);
        } catch (Exception e) {
            OverseasAdLoaderLogger.e("AdMobLoader", "loadAds  icon ads  ===>　adPosId:" + params.posId, e);
            iconAdsListener.onAdsLoadError(new ErrorResult(1211, "GOOGLE icon ads failed to load: " + e));
        }
    }

    /**
     * Only registers callbacks when the wrapper's raw data is an AdMob NativeAd whose media
     * content has a video controller with video content. In every other case the method logs and
     * does nothing.
     */
    private void setVideoListener(final ThirdAdParams params, GoogleNativeAd nativeAd) {
        if (nativeAd == null) {
            OverseasAdLoaderLogger.d("AdMobLoader", "error setVideoListener nativeAd = null");
            return;
        }
        OverseasAdLoaderLogger.d("AdMobLoader", "setVideoListener nativeAd=" + nativeAd + ",mVideoLifecycleListener=" + videoLifecycleListener);
        // instanceof is already false for null, so the cast below runs only on a real NativeAd.
        if (nativeAd.getRawData() != null && nativeAd.getRawData() instanceof NativeAd) {
            NativeAd adMobNativeAd = (NativeAd) nativeAd.getRawData();
            // Each link of the media-content chain is checked before hasVideoContent, because
            // image-only ads can lack media content or a video controller.
            if (adMobNativeAd != null && adMobNativeAd.getMediaContent() != null && adMobNativeAd.getMediaContent().getVideoController() != null
                && adMobNativeAd.getMediaContent().getVideoController().hasVideoContent()) {
                OverseasAdLoaderLogger.d("AdMobLoader", "need setVideoListener");
                // Every callback logs with the request params, then forwards the same event to
                // videoLifecycleListener, passing the mute flag through unchanged.
                VideoController.VideoLifecycleCallbacks videoLifecycleCallbacks = new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        OverseasAdLoaderLogger.d("AdMobLoader", "onVideoEnd  thirdAdParams:" + params);
                        videoLifecycleListener.onVideoEnd();
                    }

                    @Override
                    public void onVideoMute(boolean isMute) {
                        OverseasAdLoaderLogger.d("AdMobLoader", "onVideoMute isMute=" + isMute);
                        videoLifecycleListener.onVideoMute(isMute);
                    }

                    @Override
                    public void onVideoPause() {
                        OverseasAdLoaderLogger.d("AdMobLoader", "onVideoPause thirdAdParams:" + params);
                        videoLifecycleListener.onVideoPause();
                    }

                    @Override
                    public void onVideoPlay() {
                        OverseasAdLoaderLogger.d("AdMobLoader", "onVideoPlay  thirdAdParams:" + params);
                        videoLifecycleListener.onVideoPlay();
                    }

                    @Override
                    public void onVideoStart() {
                        OverseasAdLoaderLogger.d("AdMobLoader", "onVideoStart thirdAdParams:" + params);
                        videoLifecycleListener.onVideoStart();
                    }
                };
                // Registered on the ad's own video controller, so events follow this ad's
                // playback.
                adMobNativeAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(videoLifecycleCallbacks);
            }
        }
    }

    /**
     * One instance serves a single banner or native request. It is an inner class, so it uses the
     * enclosing loader's report methods and context. multipleAd and adHolder are null until an ad
     * is known, then point at the same wrapper. Events received before that forward nothing to an
     * ad listener.
     */
    public class AdMobListener extends AdListener {

        private AdView adView = null;
        private final ChannelPosInfoData posInfo;
        private final String placementId;
        private final ThirdAdParams params;
        private final IMultipleAdListener listener;
        private IMultipleAd multipleAd;
        /**
         * Every assignment in this class sets adHolder to the same object as multipleAd. The
         * base-class view is kept for the report methods and for getAdListener.
         */
        private AdBase adHolder;
        /**
         * Stays 0 unless setRequestTime is called. Both call sites in loadAd call it right after
         * construction.
         */
        private long requestTimeMillis;

        private String getTag() {
            return "AdMobLoader AdMobListener:";
        }

        /**
         * Native constructor, which leaves adView null so isBanner reports false.
         */
        public AdMobListener(ChannelPosInfoData posInfo, ThirdAdParams params, IMultipleAdListener listener) {
            this.posInfo = posInfo;
            placementId = posInfo.placementId;
            this.params = params;
            this.listener = listener;
        }

        public AdMobListener(AdView adView, ChannelPosInfoData posInfo, ThirdAdParams params, IMultipleAdListener listener) {
            this.posInfo = posInfo;
            this.adView = adView;
            placementId = posInfo.placementId;
            this.params = params;
            this.listener = listener;
        }

        /**
         * Returns early once multipleAd is set. That covers native ads set through setAd, and a
         * second onAdLoaded for the same banner, so the caller gets onSuccess only once per
         * listener. A native listener with no ad yet does nothing here.
         */
        @Override
        public void onAdLoaded() {
            boolean hasAdMobNativeAd = multipleAd != null;
            OverseasAdLoaderLogger.i(getTag(), "google onAdLoaded!!! \nadPosId:" + params.posId +
                "\nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) + "\nisBanner:" + isBanner() + " hasAdMobNativeAd:" + hasAdMobNativeAd);
            if (hasAdMobNativeAd) {
                return;
            }
            //google banner ad
            if (adView != null) {
                GlBannerAd adMobBannerAd = new GlBannerAd(adView, posInfo.posType, posInfo.posStyle);
                reportLoadSuccess(requestTimeMillis, params, posInfo, adMobBannerAd);
                multipleAd = adMobBannerAd;
                adHolder = adMobBannerAd;
                listener.onSuccess(adMobBannerAd);
                OverseasAdLoaderLogger.i(getTag(), "AdMob Banner onNativeAdLoaded:  adPosId >> :" + params.posId +
                    "\nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) + "\nthirdParam:" + params +
                    " \nGlBannerAd:" + adMobBannerAd + " \nMediationAdapterClassName:" + (
                        adView.getResponseInfo() != null ?
                            (adView.getResponseInfo().getMediationAdapterClassName() +
                                " \nLoadedAdapterResponseInfo:" + adView.getResponseInfo().getLoadedAdapterResponseInfo()) :
                            ""));
            }
        }

        /**
         * Called from onNativeAdLoaded before the caller sees the ad.
         */
        public void setAd(GoogleNativeAd nativeAd) {
            this.multipleAd = nativeAd;
            adHolder = nativeAd;
        }

        /**
         * An SDK code of 0 is replaced by 1211 so the caller never receives 0; for example, code 3
         * passes through as 3. The AdView is destroyed only if it was never attached to a parent.
         * An attached view is left for whoever owns that parent.
         */
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            int errorCode = loadAdError.getCode();
            if (errorCode == 0) {
                errorCode = 1211;
            }
            final ErrorResult errorResult = new ErrorResult(errorCode, loadAdError.getMessage());
            reportLoadError(requestTimeMillis, params, posInfo, errorResult);
            listener.onError(errorResult);
            if (adView != null && adView.getParent() == null) {
                adView.destroy();
            }
            OverseasAdLoaderLogger.e(getTag(), "AdMob onAdFailedToLoad:  adPosId >> :" + params.posId + "\nisBanner:" + isBanner() +
                "\nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) + "\nthirdParam:" + params +
                "\nerrCode>>" + loadAdError.getCode() + ",errMsg>>" + loadAdError.getMessage() + "\nLoadAdError:" + loadAdError + "\nErrorResult:" + errorResult);
        }

        /**
         * For a banner, an impression can arrive before any onAdLoaded has built the wrapper. In
         * that case it is built and reported as a success here, so the caller gets onSuccess from
         * whichever event comes first. Exposure is then reported, timed by the wrapped ad's
         * position id, and forwarded to the ad's own listener.
         */
        @Override
        public void onAdImpression() {
            OverseasAdLoaderLogger.i(getTag(), "google onAdImpression!!!  adPosId:" + params.posId +
                "\nisBanner:" + isBanner() + " \nposType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) + " \nplacementId:" + placementId + " \nmMultipleAd:" + multipleAd);
            if (multipleAd == null && adView != null) {
                OverseasAdLoaderLogger.d(getTag(), "google bannerAd onAdImpression");
                //google banner ad
                GlBannerAd adMobBannerAd = new GlBannerAd(adView, posInfo.posType, posInfo.posStyle);
                reportLoadSuccess(requestTimeMillis, params, posInfo, adMobBannerAd);
                multipleAd = adMobBannerAd;
                adHolder = adMobBannerAd;
                listener.onSuccess(adMobBannerAd);
            }
            reportAdExposure(adHolder);

            AdFrequencyDelegate.INSTANCE.recordAdExpTime(context, multipleAd.getPosId());
            if (adHolder != null) {
                adHolder.getAdListener().onAdExpose();
            }
        }

        /**
         * Only forwards the click to the ad's listener. The click is reported in onAdOpened
         * instead.
         */
        @Override
        public void onAdClicked() {
            OverseasAdLoaderLogger.d(getTag(), "google ad onAdClicked   adPosId:" + params.posId +
                " posType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) + " placementId:" + placementId);
            if (adHolder != null) {
                adHolder.getAdListener().onAdClick();
            }
        }

        /**
         * The click report is made here, with the same adHolder that onAdClicked forwards to.
         */
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            OverseasAdLoaderLogger.d(getTag(), "google ad onAdOpened   adPosId:" + params.posId +
                " posType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) + " placementId:" + placementId);
            reportAdClick(adHolder);
        }

        /**
         * Forwards the close as onAdDismissed once an ad is held. Before that, nothing is
         * forwarded.
         */
        @Override
        public void onAdClosed() {
            OverseasAdLoaderLogger.d(getTag(), "google ad onAdClosed   adPosId:" + params.posId +
                " posType and posStyle" + OvAdStyleUtil.getPosTypeAndStyleName(posInfo) + " placementId:" + placementId);
            super.onAdClosed();
            if (adHolder != null) {
                adHolder.getAdListener().onAdDismissed();
            }
        }

        public void setRequestTime(long requestTime) {
            this.requestTimeMillis = requestTime;
        }

        /**
         * True only for listeners built with an AdView, which is the banner path in loadAd.
         */
        private boolean isBanner() {
            return adView != null;
        }
    }
}
