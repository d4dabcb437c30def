/*
 * Loads and shows app-open ads from an ads SDK and reports each ad event to an optional
 * AdsCallback. reqAppOpenAd is a one-shot request that shows the ad right away if it loads within
 * 14 seconds. The resume path pairs resumeReqAppOpenAd, which preloads from the SDK cache into
 * appOpenAdCahce, with resumeShowAppOpenAd, which shows or drops that cached ad. The flags
 * isShowing, doubleHit, isReqesting and isAllowRequestAds are shared by the listeners and both
 * paths. Init and SetPosId must run before any request, since activity, mContext, executor and
 * posId are only set there.
 */
package com.elterio.admob.overseasadsbridge.Ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.elterio.admob.overseasadsbridge.Interface.AdsCallback;
import com.elterio.admob.overseasadsbridge.Utils.AdsLifecycleObserver;
import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.api.IAdListener;
import com.ixtavio.overseas.ad.api.IAppOpenAd;
import com.ixtavio.overseas.ad.api.IAppOpenAdListener;
import com.ixtavio.overseas.ad.api.IErrorResult;
import com.ixtavio.overseas.ad.entry.api.AppOpenAdLoader;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppOpenAd {

    private static final String TAG = "AppOpenAdActivity";

    /**
     * Eagerly built singleton; every caller shares the state below.
     */
    private static final AppOpenAd instance = new AppOpenAd();
    private Activity activity;
    private Context mContext;

    public AdsCallback callback;

    /**
     * Counts retries after reqAppOpenAd failures; it is shared by all calls and never reset in
     * this class.
     */
    int retryCount = 0;

    /**
     * Blocks a second resumeReqAppOpenAd until the posted loadAd has run on the UI thread.
     */
    boolean isReqesting = false;
    /**
     * Allows only one delayed re-request per close; resumeShowAppOpenAd sets it back to true.
     */
    boolean isAllowRequestAds = true;


    public void Init(Activity activity) {
        this.activity = activity;
        mContext = activity;

        // Runs the 230 ms delayed re-request from onAdClose; the shutdown hook stops it when the
        // runtime exits.
        executor = Executors.newSingleThreadScheduledExecutor();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> executor.shutdown()));


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lifecycle observers must be added on the main thread, hence runOnUiThread.
                ProcessLifecycleOwner.get().getLifecycle().addObserver(new AdsLifecycleObserver());
            }

        });

    }

    public void SetCallback(AdsCallback callbackTemp) {
        callback = callbackTemp;
    }

    public static AppOpenAd getInstance() {
        return instance;
    }

    /**
     * Only the cached ad counts, and only while the SDK still reports it valid.
     */
    public boolean isReady() {
        if (appOpenAdCahce == null || !appOpenAdCahce.isAdValid()) {
            Log.d(TAG, "mInterstitialAd is null || mInterstitialAd is not isAdValid!");
            return false;
        } else {
            return true;
        }
    }

    String posId;

    public void SetPosId(String posIdt) {
        posId = posIdt;
    }

    /**
     * Filled by resumeReqAppOpenAd loads and by late loads in reqAppOpenAd, then consumed by
     * resumeShowAppOpenAd.
     */
    IAppOpenAd appOpenAdCahce;
    // 广告加载器
    AppOpenAdLoader appOpenAdLoader;

    public void reqAppOpenAd() {

        // 记录当前时间
        long currentTime = System.currentTimeMillis();


        // This local loader is separate from the appOpenAdLoader field used by resumeReqAppOpenAd.
        AppOpenAdLoader appOpenAdLoader = new AppOpenAdLoader(mContext, posId, new IAppOpenAdListener() {
            @Override
            public void onAppOpenAdLoaded(IAppOpenAd appOpenAd) {
                Log.d(TAG, "onAppOpenAdLoaded: ");

                // 计算延迟时间
                long delay = System.currentTimeMillis() - currentTime;
                // Example: a load arriving 9000 ms after the request is under 14000, so a listener
                // is registered and the ad shown. One arriving at 15000 ms is only cached, with no
                // listener, so its events never reach callback, isShowing or doubleHit.
                if (delay < 14000) {
                    appOpenAd.registerAdListener(new IAdListener() {
                        @Override
                        public void onAdExpose() {
                            Log.d(TAG, "onAdExpose: ");
                            isShowing = true;
                            if (callback != null) {
                                callback.onAdExpose();
                            }
                        }

                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "onAdClick: ");
                            if (callback != null) {
                                callback.onAdClick();
                            }
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.d(TAG, "onAdDismissed: ");
                            if (callback != null) {
                                callback.onAdDismissed();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            isShowing = false;
                            // Makes the next resumeShowAppOpenAd call do nothing.
                            doubleHit = true;

                            Log.d(TAG, "onAdClose: ");
                            if (callback != null) {
                                callback.onAdClose();
                            }
                        }

                        @Override
                        public void onAdError(int errorCode, String errorMsg) {
                            Log.d(TAG, "onAdError: ");
                            if (callback != null) {
                                callback.onAdError(errorCode, errorMsg);
                            }
                        }
                    });

                    Log.d(TAG, "onAppOpenAdLoaded: Show Start ");
                    appOpenAd.show(activity);
                    Log.d(TAG, "onAppOpenAdLoaded: Show End ");

                } else {
                    // 加载超过14秒，展示已不及时，则缓存广告。
                    Log.d(TAG, "onAppOpenAdLoaded: Time Out");
                    appOpenAdCahce = appOpenAd;
                }


                // onAdLoaded is reported in both branches, after the show started or the ad was
                // cached.
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onError(IErrorResult errorResult) {
                Log.e(TAG, "onError: " + " Code:" + errorResult.getErrCode() + "   Msg:" + errorResult.getErrMsg());

                // The retry is issued before counting. From 0, the first five failures each retry
                // and the sixth only reports. Every failure still reaches the callback.
                if (retryCount < 5) {
                    reqAppOpenAd();
                    retryCount++;
                }

                if (callback != null) {
                    callback.onAdError(errorResult.getErrCode(), errorResult.getErrMsg());
                }
            }
        });

        // Default params, without the cache-only request type the resume path uses.
        ReqNativeAdParams adParams = new ReqNativeAdParams.Builder().build();
        // loadAd is posted to the UI thread, so this method may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appOpenAdLoader.loadAd(adParams);
            }
        });
    }

    /**
     * Preloads an app-open ad from the SDK cache into appOpenAdCahce, registering listeners but
     * not showing it.
     */
    public void resumeReqAppOpenAd() {

        if (isReqesting) {
            return;
        }
        isReqesting = true;

        // Assigns the field, replacing any previous loader.
        appOpenAdLoader = new AppOpenAdLoader(mContext, posId, new IAppOpenAdListener() {
            @Override
            public void onAppOpenAdLoaded(IAppOpenAd appOpenAd) {
                Log.d(TAG, "onAppOpenAdLoaded: ");
                appOpenAd.registerAdListener(new IAdListener() {
                    @Override
                    public void onAdExpose() {
                        isShowing = true;
                        if (callback != null) {
                            callback.onAdExpose();
                        }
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
                        if (callback != null) {
                            callback.onAdClose();
                        }
                        isShowing = false;
                        doubleHit = true;
                        // Clears the cache on close so an ad already shown is not shown again.
                        appOpenAdCahce = null;
                        Log.d(TAG, "onAdClose: ");

                        // Example: a close with the flag true clears it and calls
                        // resumeReqAppOpenAd 230 ms later on the executor thread. A second close
                        // before resumeShowAppOpenAd resets the flag schedules nothing.
                        if (isAllowRequestAds) {

                            isAllowRequestAds = false;

                            Runnable delayedClose = new Runnable() {
                                public void run() {
                                    Log.d(TAG, "delay onAdClose: ");
                                    resumeReqAppOpenAd();
                                }
                            };

                            executor.schedule(delayedClose, 230, TimeUnit.MILLISECONDS);

                        }

                    }

                    @Override
                    public void onAdError(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onAdError(errorCode, errorMsg);
                        }
                        Log.d(TAG, "onAdError: ");
                    }
                });
                // Cached only; showing is left to resumeShowAppOpenAd.
                appOpenAdCahce = appOpenAd;
            }

            @Override
            public void onError(IErrorResult errorResult) {
                Log.e(TAG, "onError: " + " Code:" + errorResult.getErrCode() + "   Msg:" + errorResult.getErrMsg());

                // Load failures retry every 3000 ms on the main thread with no cap, and the
                // callback is not told.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d(TAG, "notify onAdError...");
                        resumeReqAppOpenAd();
                    }
                }, 3000);

            }
        });

        // Asks the loader to serve only from the SDK's cache.
        ReqNativeAdParams adParams = new ReqNativeAdParams.Builder().setAdRequestType(AdRequestType.REQUEST_ONLY_USE_CACHE).build();


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appOpenAdLoader.loadAd(adParams);
                // The guard is released only after loadAd has been issued.
                isReqesting = false;
            }
        });

    }

    ScheduledExecutorService executor;

    /**
     * isShowing is true from exposure to close. doubleHit is set on close and consumed by
     * resumeShowAppOpenAd.
     */
    boolean isShowing;
    boolean doubleHit;

    public void resumeShowAppOpenAd() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "resumeShowAppOpenAd: ");
                // The first call after a close is skipped and the flag cleared, so the cached ad
                // waits for the next call.
                if (doubleHit) {
                    doubleHit = false;
                    return;
                }
                // With a cached ad and nothing showing, it is shown. With no cached ad, a new
                // cache-only load starts. A cached ad while another shows is neither shown nor
                // kept.
                if ((appOpenAdCahce != null) && (!isShowing)) {
                    appOpenAdCahce.show(activity);
                } else if (appOpenAdCahce == null) {
                    resumeReqAppOpenAd();
                }
                // Cleared in every case past the doubleHit check, including a show that just
                // started.
                appOpenAdCahce = null;

                // Re-enables the delayed re-request that onAdClose schedules.
                isAllowRequestAds = true;
            }
        });

    }

}
