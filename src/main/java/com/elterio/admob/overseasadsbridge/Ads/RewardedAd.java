/*
 * Keeps one shared rewarded ad for an activity. Init stores the activity, reqRewardAd loads an ad
 * for a placement id and stores both, and showRewardAd displays the stored ad while it is still
 * valid. Each show outcome, unanswered close, ad error and load error starts another reqRewardAd,
 * so after the first request the class keeps itself stocked. Init must run before reqRewardAd or
 * showRewardAd, since both use the stored activity and context. Events go to the optional
 * AdsCallback, and its onAdClose also signals an earned reward.
 */
package com.elterio.admob.overseasadsbridge.Ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elterio.admob.overseasadsbridge.Interface.AdsCallback;
import com.elterio.admob.overseasadsbridge.Utils.Utils;
import com.ixtavio.cmn.an.syssvc.conn.ConnMgrTool;
import com.ixtavio.overseas.ad.api.IAdListener;
import com.ixtavio.overseas.ad.api.IErrorResult;
import com.ixtavio.overseas.ad.api.IRewardCallback;
import com.ixtavio.overseas.ad.api.IRewardedAd;
import com.ixtavio.overseas.ad.api.IRewardedAdListener;
import com.ixtavio.overseas.ad.entry.api.RewardedAdLoader;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;

public class RewardedAd {
    private static final String TAG = "RewardedAdActivity";
    /**
     * Eagerly created singleton; every caller shares its ad, callback and placement id.
     */
    private static RewardedAd instance = new RewardedAd();

    private Context mContext;
    private Activity activity;
    /**
     * Latest loaded ad; it is replaced on each successful load and cleared by onDestroy.
     */
    private IRewardedAd mIRewardedAd;
    // Whether the shown ad's reward callback has answered; a close it never answered reloads.
    private boolean rewardAnswered;

    public AdsCallback callback;
    RewardedAdLoader adLoader;
    /**
     * Placement id of the last successful load; the reload calls inside showRewardAd's reward
     * callback use it.
     */
    String posid;

    public static RewardedAd getInstance() {
        return instance;
    }

    public void SetCallback(AdsCallback config) {
        callback = config;
    }

    /**
     * Must run before any load or show, because both read the activity and context stored here.
     */
    public void Init(Activity activity) {
        this.activity = activity;
        this.mContext = activity;
        // 打印网络连接状态
        Log.d(TAG, "isMobileActive>>" + ConnMgrTool.isMobileActive(mContext) + ",isWifiActive>>" + ConnMgrTool.isWifiActive(mContext));
    }

    /**
     * True only when an ad is held and the SDK still reports it valid, so it is false before the
     * first load and after onDestroy.
     */
    public boolean isReady() {
        if (mIRewardedAd == null || !mIRewardedAd.isAdValid()) {
            Log.d(TAG, "mIRewardedAd is null || mIRewardedAd is not isAdValid!");
            return false;
        }
        return true;
    }

    public void showRewardAd() {
        // The validity check is repeated inside the posted run because a load or onDestroy can
        // change mIRewardedAd between this call and that run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIRewardedAd == null || !mIRewardedAd.isAdValid()) {
                    Log.d(TAG, "mIRewardedAd is null || mIRewardedAd is not isAdValid!");
                    return;
                }

                // Reset before each show so that a close is judged only by this show's reward
                // callback.
                rewardAnswered = false;
                mIRewardedAd.show(activity, new IRewardCallback() {
                    @Override
                    public void onReward() {
                        // Marking the answer first keeps the listener's onAdClose from starting a
                        // second reload for this show; the host learns of the reward through
                        // onAdClose below.
                        rewardAnswered = true;
                        Log.d(TAG, "onReward");
                        reqRewardAd(posid);//重新获取一次广告
                        if (callback != null) callback.onAdClose();
                    }

                    @Override
                    public void onFailed(String errorCode) {
                        rewardAnswered = true;
                        Log.d(TAG, "errorCode>>" + errorCode);
                        // Closed (or failed) without the reward: reload, with no onAdClose, which
                        // is the reward.
                        reqRewardAd(posid);
                    }
                });
            }
        });
    }

    /**
     * 加载激励式广告
     *
     * @param posId 广告位id
     */
    public void reqRewardAd(String posId) {
        // A new loader is made on every call, and the id and ad are stored only when it loads, so
        // a failed request leaves the previous ad and posid in place.
        RewardedAdLoader adLoader = new RewardedAdLoader(mContext, posId, new IRewardedAdListener() {
            //加载激励式广告
            @Override
            public void onRewardedAdLoaded(IRewardedAd rewardedAd) {
                // Stored only on load, so the reload calls made after a show use the id of an ad
                // that actually loaded.
                posid = posId;
                mIRewardedAd = rewardedAd;
                // The listener is attached to each ad as it loads, and its onAdClose and onAdError
                // reload with the posId captured by this request.
                rewardedAd.registerAdListener(new IAdListener() {
                    @Override
                    public void onAdExpose() {
                        Log.d(TAG, "onAdExpose: ");
                        //广告上报
                        if (callback != null) callback.onAdExpose();
                    }

                    @Override
                    public void onAdClick() {
                        Log.d(TAG, "onAdClick: ");
                        if (callback != null) callback.onAdClick();
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.d(TAG, "onAdDismissed: ");
                        if (callback != null) callback.onAdDismissed();
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "onAdClose: ");
                        // Some SDKs answer no reward callback when the ad closes before the
                        // reward; such a close reloads here.
                        if (!rewardAnswered) reqRewardAd(posId);
                    }

                    @Override
                    public void onAdError(int i, String s) {
                        Log.e(TAG, "onAdError: " + s);
                        // The reload waits 3000 ms on the main looper, while the host is told of
                        // the error at once below.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reqRewardAd(posId);//重新获取一次广告
                            }
                        }, 3000);
                        if (callback != null) callback.onAdError(i, s);
                    }
                });
                // onAdLoaded fires after the listener is registered, so events from an immediate
                // show still reach the callback.
                if (callback != null) callback.onAdLoaded();
            }

            @Override
            public void onError(IErrorResult iErrorResult) {
                Log.e(TAG, "onError:  Code:" + iErrorResult.getErrCode() + "   Msg:" + iErrorResult.getErrMsg());
                // A load failure is not reported to the callback; the same id is retried after
                // 3000 ms, and again after every further failure.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reqRewardAd(posId);//重新获取一次广告
                    }
                }, 3000);
            }
        });
        ReqNativeAdParams reqNativeAdParams =
                new ReqNativeAdParams.Builder().setTestDeviceList(Utils.getTestDevices()).build();

        // Only the request itself is posted to the UI thread; the loader and params are built on
        // the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adLoader.loadAd(reqNativeAdParams);
            }
        });
    }


    /**
     * Releases and clears the ad, so isReady returns false until the next successful load.
     */
    public void onDestroy() {
        if (mIRewardedAd != null) {
            mIRewardedAd.destroy();
            mIRewardedAd = null;
        }
    }
}
