/*
 * Loads and shows interstitial ads from an ads SDK for a single shared instance, relaying ad
 * events to an optional AdsCallback. Init must run first, since it sets the activity and context
 * that loading and showing use. reqInterstitialAd stores each loaded ad in mInterstitialAd and
 * keeps requesting: again on exposure, on close, and after errors. showInterstitialAd shows the
 * stored ad only if the SDK still reports it valid.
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
import com.ixtavio.overseas.ad.api.IInterstitialAd;
import com.ixtavio.overseas.ad.api.IInterstitialAdListener;
import com.ixtavio.overseas.ad.entry.api.InterstitialAdLoader;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;

public class InterstitialAd {

    private static final String TAG = "InterstitialAdActivity";
    private static final InterstitialAd instance = new InterstitialAd();

    private Context mContext;

    /**
     * Holds the most recently loaded ad; each successful load replaces it.
     */
    private IInterstitialAd mInterstitialAd;

    private Activity activity;

    public AdsCallback callback;

    public void SetCallback(AdsCallback callbackTemp) {
        callback = callbackTemp;
    }

    public static InterstitialAd getInstance() {
        return instance;
    }

    public boolean isReady() {
        if (mInterstitialAd == null || !mInterstitialAd.isAdValid()) {
            Log.d(TAG, "mInterstitialAd is null || mInterstitialAd is not isAdValid!");
            return false;
        }
        return true;
    }


    /**
     * Starts one load for posId; the listeners below call this method again to keep an ad on hand.
     */
    public void reqInterstitialAd(String posId) {

        // 广告加载器
        final InterstitialAdLoader adLoader = new InterstitialAdLoader(mContext, posId, new IInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(IInterstitialAd interstitialAd) {
                // Stored before listener registration, so isReady and showInterstitialAd see it at
                // once.
                mInterstitialAd = interstitialAd;
                Log.d(TAG, "onInterstitialAdLoaded: ");
                mInterstitialAd.registerAdListener(new IAdListener() {
                    @Override
                    public void onAdExpose() {

                        if (callback != null) {
                            callback.onAdExpose();
                        }
                        // A fresh request starts as soon as this ad is exposed, and onAdClose
                        // starts another, so each shown ad triggers two requests.
                        reqInterstitialAd(posId);
                        Log.d(TAG, "onAdExpose: ");
                    }

                    @Override
                    public void onAdClick() {
                        if (callback != null) {
                            callback.onAdClick();
                        }
                        Log.d(TAG, "onAdClick: ");
                    }

                    @Override
                    public void onAdDismissed() {
                        if (callback != null) {
                            callback.onAdDismissed();
                        }
                        Log.d(TAG, "onAdDismissed: ");
                    }

                    @Override
                    public void onAdClose() {
                        reqInterstitialAd(posId);
                        if (callback != null) {
                            callback.onAdClose();
                        }
                        Log.d(TAG, "onAdClose: ");
                    }

                    @Override
                    public void onAdError(int errorCode, String errorMsg) {
                        // Show errors retry the load after 3000 ms on the main thread, with no
                        // cap.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                reqInterstitialAd(posId);
                            }
                        }, 3000);
                        if (callback != null) {
                            callback.onAdError(errorCode, errorMsg);
                        }
                        Log.e(TAG, "onAdError: " + errorMsg);
                    }
                });

                // The loaded event is reported only after the listener is attached.
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onError(IErrorResult errorResult) {
                Log.e(TAG, "onError: " + " Code:" + errorResult.getErrCode() + "   Msg:" + errorResult.getErrMsg());
                // Load failures retry every 3000 ms with no cap; the callback is not told.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        reqInterstitialAd(posId);
                    }
                }, 3000);
            }
        });

        // The request carries the test device list from Utils.
        final ReqNativeAdParams reqNativeAdParams = new ReqNativeAdParams.Builder()
                .setTestDeviceList(Utils.getTestDevices())
                .build();


        // loadAd is posted to the UI thread, so callers may be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adLoader.loadAd(reqNativeAdParams);
            }
        });
    }

    /**
     * Must be called before reqInterstitialAd or showInterstitialAd; it also logs whether mobile
     * data and Wi-Fi are active.
     */
    public void Init(Activity mActivity) {
        this.mContext = mActivity;
        this.activity = mActivity;

        Log.d(TAG, "isMobileActive>>" + ConnMgrTool.isMobileActive(mContext) + ",isWifiActive>>" + ConnMgrTool.isWifiActive(mContext));
    }


    /**
     * Does nothing but log when no valid ad is stored; it starts no new request itself.
     */
    public void showInterstitialAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((mInterstitialAd != null) && (mInterstitialAd.isAdValid())) {
                    Log.d(TAG, "showInterstitialAd: is not Null");
                    mInterstitialAd.show(activity);

                } else {
                    Log.d(TAG, "showVastAd: " + "no Interstitial Loaded or  InterstitialAd noValid");
                }
            }

        });

    }

}
