/*
 * Application subclass that turns on AdLoaderManager debug logging at process start-up. Its second
 * log line names InitSdkInMainLooper, but this method does not call it.
 */
package com.elterio.admob.overseasadsbridge;

import android.app.Application;
import android.util.Log;

import com.ixtavio.overseas.ad.api.AdLoaderManager;

/**
 * 使用自定义Application，并在onCreate中,打开AdLoaderManager调试日志的打印，请确认自定义Application
 * 在AndroidManifest.xml中配置完毕
 */
public class OppoBridgeApplication extends Application {
    String TAG = "OppoBridgeApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        AdLoaderManager.getInstance().openDebugLog(OppoBridgeApplication.this);
        Log.d(TAG, "onCreate: AdLoaderManager");
        Log.d(TAG, "onCreate: InitSdkInMainLooper");
    }
}
