/*
 * Static bridge that starts the overseas ad SDK and passes its init callbacks on to one registered
 * listener. InitSdkByActivity and InitSdkInMainLooper both move to the main thread and then call
 * InitSdk. InitSdk records a first activation time, builds InitParams from the app id, device
 * brand and region, calls init, and then hands over any stored TCF consent string. The listener is
 * a shared static field that is read when each callback fires. A listener must therefore be set
 * through SetCallback before a callback arrives in order to receive it.
 */
package com.elterio.admob.overseasadsbridge;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elterio.admob.overseasadsbridge.Interface.SdkInitCallBack;
import com.elterio.admob.overseasadsbridge.Utils.Utils;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.ixtavio.cmn.biz.ext.BrandTool;
import com.ixtavio.overseas.ad.api.AdLoaderManager;
import com.ixtavio.overseas.ad.api.IInitCallback;
import com.ixtavio.overseas.ad.api.OapsDownloadConfig;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;

public class OverSeasAdsManager {
    final static String TAG = "OverSeasAdsManager";
    /**
     * There is one shared listener, and setting a new one replaces the old one. While it is null,
     * callbacks are only logged.
     */
    static SdkInitCallBack callBack = null;
    public static void SetCallback(SdkInitCallBack sdkInitCallBack){
        callBack = sdkInitCallBack;
    }


    /**
     * Runs InitSdk with the activity's Application on the UI thread, right away if the caller is
     * already on that thread.
     */
    public static void InitSdkByActivity(Activity activity, String appid, String systemId, String channel) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final Application application = activity.getApplication();
                InitSdk(application, appid, systemId, channel);
            }
        });
    }

    public static void InitSdkInMainLooper(Application application, String appid, String systemId, String channel) {
        // Posting always defers the call to a later turn of the main loop, even when the caller is
        // already on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 此代码将在主线程中执行
                OverSeasAdsManager.InitSdk(application, appid, systemId, channel);

            }
        });


    }

    public static void OpenDebugPlane(Activity activity){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Opens the Google Mobile Ads inspector, and the close listener ignores any error
                // it reports.
                MobileAds.openAdInspector(activity, new OnAdInspectorClosedListener() {
                    @Override
                    public void onAdInspectorClosed(AdInspectorError adInspectorError) {
                    }
                });
            }
        });
    }

    public static boolean InitSdk(Application application, String appid, String systemId, String channel) {


        try {

            Log.d(TAG, "InitSdk:  " + application);
                // Debug logging is switched on here as well, so it is on even when the custom
                // Application class was not used.
                AdLoaderManager.getInstance()
                        .openDebugLog(application);
                Log.d(TAG, "InitSdk: openDebugLog ");

                // 激活时间，如没有激活时间则使用当前时间
               if (Utils.getActiveTime(application) == 0) {
                   Utils.setActiveTime(application, System.currentTimeMillis());
               }
               String brand = BrandTool.getBrand(application);
               String region = Utils.getRegion();
               Log.d(TAG, "InitSdk:  APPid: " + appid);
               InitParams initParams = new InitParams
                        .Builder(application)
                        .setSystemId("none")
                        .setChannel("none")
                       .setAppId(appid)
                        .setBrand(brand)
                        .setRegion(region)
                        .setOapsDownloadConfig(new OapsDownloadConfig.Builder().build())
                        .build();
                Log.d(TAG, "InitSdk: InitParams ");
               AdLoaderManager.getInstance().init(initParams, new IInitCallback() {
                    @Override
                    public void onStrategyInitComplete() {
                        // The static field is read at the moment each callback fires, so a
                        // listener set after init() returns but before the callback arrives still
                        // receives it.
                        if (callBack != null){
                            callBack.onStrategyInitComplete();
                        }
                        Log.d(TAG, "onStrategyInitComplete: ");
                    }

                    @Override
                    public void onMixAdInitComplete() {
                        if (callBack != null){
                            callBack.onMixAdInitComplete();
                        }
                        Log.d(TAG, "onMixAdInitComplete");
                    }

                    @Override
                    public void onChannelInitComplete(int i, ChannelAppInfoData channelAppInfoData) {
                        if (callBack != null){
                            callBack.onChannelInitComplete(i, channelAppInfoData);
                        }
                        Log.d(TAG, "onChannelInitComplete");
                    }

                    @Override
                    public void onInitComplete() {
                        if (callBack != null){
                            callBack.onInitComplete();
                        }
                        Log.d(TAG, "onInitComplete");
                    }
                });
                Log.d(TAG, "InitSdk: init ");
                // Runs right after init() returns, which can be before the asynchronous callbacks
                // above have fired. The consent string is the one a consent platform stored under
                // the IAB TCF key in the app's default preferences; null when none has.
                AdLoaderManager.getInstance().setTCString(PreferenceManager.getDefaultSharedPreferences(application).getString("IABTCF_TCString", null));

        } catch (Exception e) {
            // Exceptions thrown during this synchronous setup are logged and swallowed. Failures
            // inside the SDK's asynchronous init never reach this catch.
            Log.e(OverSeasAdsManager.TAG, "InitSdk: " + e.toString(), e);
        }
        // Returns true on both paths, including after a caught exception, so the result does not
        // show whether init succeeded.
        return true;
    }
}
