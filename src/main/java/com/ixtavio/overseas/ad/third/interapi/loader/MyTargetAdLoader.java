/*
 * Loads one MyTarget ad for a placement and reports the outcome to the caller's
 * IMultipleAdListener. The ad is a banner, native or rewarded ad, chosen from the style in
 * ChannelPosInfoData. Before loading it applies process-wide SDK settings: test devices when any
 * are listed, and debug mode on non-release builds. Each format's SDK listener wraps the loaded
 * object in an AdBase subclass and reports load success or error along with the request's start
 * time. The wrapper is kept in that listener object, so that later show, click and dismiss events
 * can go to reporting, the frequency delegate and the wrapper's own ad listener.
 */
package com.ixtavio.overseas.ad.third.interapi.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.my.target.ads.MyTargetView;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.MyTargetConfig;
import com.my.target.common.MyTargetManager;
import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.cmn.base.AppManager;
import com.ixtavio.overseas.ad.cmn.base.ErrorResult;
import com.ixtavio.overseas.ad.cmn.base.delegate.AdFrequencyDelegate;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;
import com.ixtavio.overseas.ad.third.interapi.AdBase;
import com.ixtavio.overseas.ad.third.interapi.AdSizeUtil;
import com.ixtavio.overseas.ad.third.interapi.banner.BannerAd;
import com.ixtavio.overseas.ad.third.interapi.nt.NativeAdWrapper;
import com.ixtavio.overseas.ad.third.interapi.rewarded.MyTargetRewardedAd;

import java.util.List;

/**
 * 加载广告具体实现，此处为MyTarget的接入
 */
public class MyTargetAdLoader extends BaseThirdAdLoader {
    private static final String TAG = "MyTargetLoader";

    /**
     * The appContext used by every load path below is a field inherited from BaseThirdAdLoader,
     * set from the context passed here.
     */
    public MyTargetAdLoader(Context context) {
        super(context);
    }

    /**
     * Starts an asynchronous load and returns once the SDK object's load() has been called.
     * Success or failure arrives later through the SDK listener that matches the ad style, and
     * each path ends in listener.onSuccess or listener.onError.
     */
    @Override
    public void loadAd(final Context context, final ThirdAdParams thirdAdParams, final ChannelPosInfoData channelPosInfoData, final IMultipleAdListener listener){
        OverseasAdLoaderLogger.i(TAG,"load MyTarget Ad ====> "
                + "\npodId:" + thirdAdParams.posId
                + "\nchannelPosInfoData:" + channelPosInfoData
                + "\nthirdAdParams=" + thirdAdParams
                + "\nchannelCreativePosInfoData=" + channelPosInfoData);

        //设置测试设备
        if(thirdAdParams.testDeviceList != null && thirdAdParams.testDeviceList.size() > 0) {
            // The list is copied into a String array of the same size for the builder. Because
            // setSdkConfig is static, this config stays in force for all later MyTarget loads.
            // When the list is null or empty, the current config is left as it was.
            MyTargetConfig myTargetConfig = new MyTargetConfig.Builder().withTestDevices(thirdAdParams.testDeviceList.toArray(new String[thirdAdParams.testDeviceList.size()])).build();
            MyTargetManager.setSdkConfig(myTargetConfig);
        }
        OverseasAdLoaderLogger.i(TAG,"thirdAdParams.isTestMode = "+thirdAdParams.isTestMode);
        // Debug mode is also a static SDK switch, so it stays on for the whole process once any
        // load runs on a non-release build.
        if(!AppManager.Companion.getInstance().isRelease()) {
            //非release版本打开调试模式
            MyTargetManager.setDebugMode(true);
        }

        // One start time is shared by every callback of this request and passed to
        // reportLoadSuccess or reportLoadError. The time therefore covers the span from this call
        // to whichever result arrives.
        final long startTime = System.currentTimeMillis();
        // Exceptions in this branch, such as a non-numeric placementId making parseInt throw, are
        // logged and passed to the listener as an error.
        if(OvAdStyleUtil.isBannerAd(channelPosInfoData)){
            try {
                // The view is built from appContext rather than the context argument. The same
                // bannerView instance is later wrapped in onLoad.
                MyTargetView bannerView = new MyTargetView(appContext);
                // The placement id string must hold an int, because it becomes the MyTarget slot
                // id.
                bannerView.setSlotId(Integer.parseInt(channelPosInfoData.placementId));
                bannerView.setAdSize(AdSizeUtil.getMyTargetAdSize(channelPosInfoData));
                bannerView.setListener(new MyTargetView.MyTargetViewListener() {

                    // Stays null until onLoad assigns the wrapper. onShow and onClick read it to
                    // reach reporting and the wrapper's ad listener.
                    AdBase adBase;
                    @Override
                    public void onLoad(@NonNull MyTargetView myTargetView) {
                        //广告加载成功时调用。通过回调的MyTragetView实例获取加载的广告数据并显示
                        final BannerAd adWrapper = new BannerAd(bannerView, channelPosInfoData.posType, channelPosInfoData.posStyle);
                        adBase = adWrapper;
                        // Load success is reported before the caller is notified, so the report
                        // comes first even if the caller's onSuccess throws.
                        reportLoadSuccess(startTime,thirdAdParams,channelPosInfoData,adWrapper);
                        listener.onSuccess(adWrapper);
                        OverseasAdLoaderLogger.i(TAG, "mytarget bannerAd onLoad..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                    }

                    @Override
                    public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull MyTargetView myTargetView) {
                        // The SDK error code is passed through unchanged into the ErrorResult,
                        // while the message comes from the error object's toString.
                        final int errorCode = iAdLoadingError.getCode();
                        final String errorMsg = iAdLoadingError.toString();
                        OverseasAdLoaderLogger.e(TAG, "mytarget bannerAd onNoAd..." + errorMsg);
                        OverseasAdLoaderLogger.e(TAG, "mytarget bannerAd onNoAd..." + buildLogMessage(thirdAdParams,channelPosInfoData));

                        final ErrorResult error = new ErrorResult(errorCode,"mytarget banner ad failed to load: "+errorMsg);
                        reportLoadError(startTime,thirdAdParams,channelPosInfoData,error);
                        OverseasAdLoaderLogger.e(TAG, "mytarget bannerAd onNoAd..."+error);
                        listener.onError(error);
                    }

                    @Override
                    public void onShow(@NonNull MyTargetView myTargetView) {
                        OverseasAdLoaderLogger.i(TAG, "mytarget bannerAd onShow..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                        // Exposure is reported, and then the exposure time is recorded against the
                        // wrapper's posId through AdFrequencyDelegate, before the wrapper's
                        // listener hears onAdExpose.
                        reportAdExposure(adBase);
                        AdFrequencyDelegate.INSTANCE.recordAdExpTime(appContext,adBase.getPosId());
                        if(adBase != null) {
                            adBase.getAdListener().onAdExpose();
                        }
                    }

                    @Override
                    public void onClick(@NonNull MyTargetView myTargetView) {
                        OverseasAdLoaderLogger.i(TAG, "mytarget bannerAd onClick..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                        reportAdClick(adBase);
                        if(adBase != null) {
                            adBase.getAdListener().onAdClick();
                        }
                    }
                });
                bannerView.load();
            } catch (Exception e) {
                OverseasAdLoaderLogger.w(TAG,"",e);
                OverseasAdLoaderLogger.e(TAG, "mytarget load ad  Error!!!!..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                // Code 120101 marks failures raised while setting up the banner view, as opposed
                // to SDK no-ad errors, which keep the SDK's own code.
                listener.onError(new ErrorResult(120101,"mytarget banner ad failed to load: "+e));
            }
        }else if(OvAdStyleUtil.isNativeAd(channelPosInfoData)){
            OverseasAdLoaderLogger.i(TAG, "load mytarget nativeAd ...");
            // The native path has no try/catch of its own, so a placementId that does not parse
            // propagates out of loadAd.
            NativeAd nativeAd = new NativeAd(Integer.parseInt(channelPosInfoData.placementId), appContext);
            // The media callbacks only log that the icon and main image have loaded; they change
            // no state.
            nativeAd.setMediaListener(new NativeAd.NativeAdMediaListener() {
                @Override
                public void onIconLoad(NativeAd ad) {
                    OverseasAdLoaderLogger.i(TAG, "mytarget nativeAd onIconLoad..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                }

                @Override
                public void onImageLoad(NativeAd ad) {
                    OverseasAdLoaderLogger.i(TAG, "mytarget nativeAd onImageLoad..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                }
            });
            nativeAd.setListener(new NativeAd.NativeAdListener() {
                // Null until onLoad; the show and click handlers rely on it being set by then.
                AdBase adBase;
                @Override
                public void onLoad(@NonNull NativePromoBanner nativePromoBanner, @NonNull NativeAd nativeAd) {
                    OverseasAdLoaderLogger.i(TAG, "mytarget nativeAd onLoad..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                    // The wrapper keeps both the promo banner data and the NativeAd object,
                    // together with the position type and style, for later rendering and destroy.
                    final NativeAdWrapper adWrapper = new NativeAdWrapper(nativePromoBanner,nativeAd,channelPosInfoData.posType, channelPosInfoData.posStyle);
                    adBase = adWrapper;
                    reportLoadSuccess(startTime,thirdAdParams,channelPosInfoData,adWrapper);
                    listener.onSuccess(adWrapper);
                }

                @Override
                public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull NativeAd nativeAd) {
                    final int errorCode = iAdLoadingError.getCode();
                    final String errorMsg = iAdLoadingError.toString();
                    OverseasAdLoaderLogger.e(TAG, "mytarget nativeAd onNoAd..." + errorMsg);
                    OverseasAdLoaderLogger.e(TAG, "mytarget nativeAd onNoAd..." + buildLogMessage(thirdAdParams,channelPosInfoData));

                    final ErrorResult error = new ErrorResult(errorCode,"mytarget native ad failed to load: "+errorMsg);
                    reportLoadError(startTime,thirdAdParams,channelPosInfoData,error);
                    listener.onError(error);
                }

                @Override
                public void onShow(@NonNull NativeAd nativeAd) {
                    OverseasAdLoaderLogger.i(TAG, "mytarget nativeAd onShow..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                    reportAdExposure(adBase);
                    AdFrequencyDelegate.INSTANCE.recordAdExpTime(appContext,adBase.getPosId());
                    if(adBase != null) {
                        adBase.getAdListener().onAdExpose();
                    }
                }

                @Override
                public void onClick(@NonNull NativeAd nativeAd) {
                    OverseasAdLoaderLogger.i(TAG, "mytarget nativeAd onClick..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                    reportAdClick(adBase);
                    if(adBase != null) {
                        adBase.getAdListener().onAdClick();
                    }
                }

                // The video play, pause and complete callbacks only log; they report nothing and
                // do not touch the wrapper.
                @Override
                public void onVideoPlay(@NonNull NativeAd nativeAd) {
                    OverseasAdLoaderLogger.i(TAG, "mytarget nativeAd onVideoPlay..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                }

                @Override
                public void onVideoPause(@NonNull NativeAd nativeAd) {
                    OverseasAdLoaderLogger.i(TAG, "mytarget nativeAd onVideoPause..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                }

                @Override
                public void onVideoComplete(@NonNull NativeAd nativeAd) {
                    OverseasAdLoaderLogger.i(TAG, "mytarget nativeAd onVideoComplete..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                }
            });
            nativeAd.load();
        }else if(OvAdStyleUtil.isRewardAd(channelPosInfoData)){
            OverseasAdLoaderLogger.i(TAG, "load mytarget rewardedAd ...");
            try {
                RewardedAd rewardedAd = new RewardedAd(Integer.parseInt(channelPosInfoData.placementId), appContext);
                // Loading state for the rewarded ad lives in a dedicated listener object rather
                // than an anonymous class, because it also has to track the reward flag and
                // dismissal.
                rewardedAd.setListener(new MyTargetRewardedListener(startTime,rewardedAd,thirdAdParams,channelPosInfoData,listener));
                rewardedAd.load();
            } catch (Exception e) {
                OverseasAdLoaderLogger.w(TAG,"",e);
                OverseasAdLoaderLogger.e(TAG, "mytarget load ad  Error!!!!..." + buildLogMessage(thirdAdParams,channelPosInfoData));
                // Code 1214 is the same code the rewarded listener's onNoAd uses, so setup
                // exceptions and no-ad results look alike to the caller apart from the message.
                listener.onError(new ErrorResult(1214,"mytarget rewardedAd failed to load: "+e));
            }
        }else {
            // An unrecognised style only logs here and returns, and no listener callback is made.
            OverseasAdLoaderLogger.i(TAG, "load MyTarget Ad error: unknow creative!"+buildLogMessage(thirdAdParams,channelPosInfoData));
        }
    }

    /**
     * Builds the shared log suffix from posId, the readable type and style name, and the toString
     * of both parameter objects. Every callback in this class appends it to its log line.
     */
    public String buildLogMessage(ThirdAdParams thirdAdParams,ChannelPosInfoData channelPosInfoData){
        return "\n posId:"+thirdAdParams.posId
                +"\nposStyle and posStyle:" + OvAdStyleUtil.getPosTypeAndStyleName(channelPosInfoData)
                +"\n"+thirdAdParams+"\n"+channelPosInfoData;
    }

    /**
     * This is an inner class rather than a static one, so it can call the outer loader's report
     * methods and buildLogMessage and use its appContext. One instance is created per rewarded
     * load.
     */
    public class MyTargetRewardedListener implements RewardedAd.RewardedAdListener{

        private long startTime;
        private RewardedAd rewardedAd;
        private ThirdAdParams thirdAdParams;
        private ChannelPosInfoData channelPosInfoData;
        private IMultipleAdListener listener;
        /**
         * adHolder and rewardedAdWrapper point to the same wrapper once onLoad has run, and both
         * are null before that. The two fields give typed access to the reward and dismiss methods
         * alongside the AdBase view.
         */
        private AdBase adHolder;
        private MyTargetRewardedAd rewardedAdWrapper;

        public MyTargetRewardedListener(long startTime, RewardedAd rewardedAd, ThirdAdParams thirdAdParams, ChannelPosInfoData channelPosInfoData, IMultipleAdListener listener) {
            this.startTime = startTime;
            this.rewardedAd = rewardedAd;
            this.thirdAdParams = thirdAdParams;
            this.channelPosInfoData = channelPosInfoData;
            this.listener = listener;
        }

        @Override
        public void onLoad(@NonNull RewardedAd rewardedAd) {
            // Wraps the RewardedAd passed to the constructor, not the callback parameter of the
            // same name.
            MyTargetRewardedAd rewardedAdWrapper = new MyTargetRewardedAd(this.rewardedAd);
            this.rewardedAdWrapper = rewardedAdWrapper;
            this.adHolder = rewardedAdWrapper;
            reportLoadSuccess(startTime,thirdAdParams,channelPosInfoData,adHolder);
            listener.onSuccess(rewardedAdWrapper);
            OverseasAdLoaderLogger.i(TAG, "mytarget rewardedAd onLoad..." + buildLogMessage(thirdAdParams,channelPosInfoData));
        }

        @Override
        public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull RewardedAd rewardedAd) {
            final String errorMsg = iAdLoadingError.toString();
            OverseasAdLoaderLogger.e(TAG, "mytarget rewardedAd onNoAd..." + errorMsg);
            // The ErrorResult always uses code 1214 whatever the SDK code is, and only the message
            // carries the SDK error text.
            final ErrorResult error = new ErrorResult(1214,"mytarget rewardedAd failed to load: "+errorMsg);
            reportLoadError(startTime,thirdAdParams,channelPosInfoData,error);
            this.listener.onError(error);
        }

        @Override
        public void onClick(@NonNull RewardedAd rewardedAd) {
            OverseasAdLoaderLogger.i(TAG, "mytarget rewardedAd onClick...");
            reportAdClick(adHolder);
            if(adHolder != null) {
                adHolder.getAdListener().onAdClick();
            }
        }

        @Override
        public void onDisplay(@NonNull RewardedAd rewardedAd) {
            OverseasAdLoaderLogger.i(TAG, "mytarget rewardedAd onDisplay...");
            reportAdExposure(adHolder);
            // Records the exposure time by posId for frequency control, after the exposure report
            // and before onAdExpose.
            AdFrequencyDelegate.INSTANCE.recordAdExpTime(appContext,adHolder.getPosId());
            if(adHolder != null) {
                adHolder.getAdListener().onAdExpose();
            }
        }

        @Override
        public void onDismiss(@NonNull RewardedAd rewardedAd) {
            OverseasAdLoaderLogger.i(TAG, "mytarget rewardedAd onDismiss...");
            // The wrapper is told about the dismiss first, then the ad listener gets
            // onAdDismissed, and finally the wrapper is destroyed because the ad cannot be reused
            // after closing.
            if(rewardedAdWrapper != null) {
                rewardedAdWrapper.notifyDismiss();
            }
            //关闭后手动回收
            if(adHolder != null) {
                adHolder.getAdListener().onAdDismissed();
            }
            adHolder.destroy();
        }

        @Override
        public void onReward(@NonNull Reward reward, @NonNull RewardedAd rewardedAd) {
            OverseasAdLoaderLogger.i(TAG, "mytarget rewardedAd onReward...");//若达到激励条件，则获取该回调
            if(rewardedAdWrapper != null) {
                // Marks the wrapper as having earned its reward; the flag is only set here, never
                // cleared.
                rewardedAdWrapper.setEarnedReward(true);//达到激励条件
            }
        }

        /**
         * Only logs: the caller's listener and the wrapper hear nothing about a failed show.
         */
        @Override
        public void onFailedToShow(@NonNull RewardedAd rewardedAd) {
            //若广告未播放或者播放失败，则获取到该回调
            OverseasAdLoaderLogger.e(TAG, "mytarget rewardedAd onFailedToShow..."+rewardedAd);
        }
    }

}
