/*
 * Static helpers for a web-view JavaScript bridge: they report network state, fire intents to
 * install an APK, open an installed app, open a URI or open a browser, and run submitted tasks on
 * one shared executor. Each public intent helper catches exceptions and reports failure as false.
 * All intent dispatch goes through startActivity, which logs a marker and ignores a null intent.
 * The executor is created lazily, once, under a lock, and every later executeJsTask call reuses
 * it.
 */
package com.ixtavio.ad.overseas.base.webview.js.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixtavio.ad.overseas.base.utils.CmnLogUtils;
import com.ixtavio.ad.overseas.base.utils.InstallPkgUtil;
import com.ixtavio.cmn.an.crypt.Base64Constants;
import com.ixtavio.cmn.an.ext.StringTool;
import com.ixtavio.cmn.an.syssvc.conn.ConnMgrTool;
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool;
import com.ixtavio.cmn.an.threadpool.ExecutorServiceFactory;
import com.safedk.android.utils.Logger;

import java.util.concurrent.ExecutorService;

public final class JSUtils {

    private static final String TAG = "JSUtils";
    /**
     * Volatile so the double-checked lazy init in getJsExecutorService publishes the fully built
     * executor to other threads.
     */
    private static volatile ExecutorService sJsExecutorService;
    /**
     * Zero-length array used only as the monitor for that lazy init.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * 获取网络类型*
     */
    public static String getNetType(Context ctx) {
        // Stays empty when ctx is null or a lookup throws, so callers get "" rather than null.
        String result = "";
        try {
            if (ctx != null) {
                boolean hasNet = ConnMgrTool.isNetAvailable(ctx);
                if (hasNet) {
                    result = ConnMgrTool.getNetEnv(ctx);
                } else {
                    // Fixed marker for no connection; when a network is available the value comes
                    // straight from ConnMgrTool.getNetEnv.
                    result = "nonet";
                }
            }
        } catch (Exception e) {
            CmnLogUtils.w(TAG, "", e);
        }
        return result;
    }

    /**
     * 安装Apk*
     */
    public static boolean installApk(Context ctx, String path) {
        boolean result = false;
        try {
            if (ctx != null && !StringTool.isNullOrEmpty(path)) {
                // 如果是apk
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Needed because ctx may not be an Activity, and a non-Activity context can only
                // start an activity in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The path is parsed as a URI, so it must already be in URI form for the installer
                // to resolve it.
                intent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
                JSUtils.startActivity(ctx, intent);
                // True only means the intent was dispatched without throwing, not that the
                // installation happened.
                result = true;
            }
        } catch (Exception e) {
            CmnLogUtils.w(TAG, "", e);
        }
        return result;
    }

    /**
     * 启动app*
     */
    public static boolean launchAppHomePage(final Context ctx, final String pkgName) {
        boolean result = false;
        try {
            // Skips the launch when InstallPkgUtil reports the package absent, so a missing app
            // yields false rather than an exception.
            if (ctx != null && !StringTool.isNullOrEmpty(pkgName) && InstallPkgUtil.hasPkgInstalled(pkgName)) {
                // 启动app
                result = PkgMgrTool.launchAppHomePage(ctx, pkgName);
            }
        } catch (Exception e) {
            CmnLogUtils.w(TAG, "", e);
        }
        return result;
    }

    /**
     * 打开浏览页*
     */
    public static boolean launchBrowserViewPage(final Context ctx, final String url) {
        boolean result = false;
        try {
            if (ctx != null && !StringTool.isNullOrEmpty(url)) {
                // 打开浏览页
                result = openBrowser(ctx, url);
            }
        } catch (Exception e) {
            CmnLogUtils.w(TAG, "", e);
        }
        return result;
    }

    /**
     * 打开app中的页面*
     */
    public static boolean launchAppPage(final Context ctx, final String url) {
        boolean result = false;
        if (ctx != null && !StringTool.isNullOrEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Restricts resolution to activities that declare they can be opened from a link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component lets the system pick the handler from the URI's intent
                // filters instead of a fixed class.
                intent.setComponent(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ctx,intent);
                result = true;
            } catch (Exception e) {
                CmnLogUtils.w(TAG, "", e);
            }
        }
        // Logged on every path, including the null or empty guard, so a false result can be
        // traced.
        CmnLogUtils.d(TAG, "launchAppPage url=" + (url == null ? "null" : url) + "result=" + result);
        return result;
    }

    public static void executeJsTask(Runnable runnable) {
        if (runnable != null) {
            try {
                // A rejected submission is caught and logged, so that task is dropped without
                // running.
                getJsExecutorService().execute(runnable);
            } catch (Exception e) {
                CmnLogUtils.w(TAG, "", e);
            }
        }
    }

    /**
     * @return 获取JS任务线程池
     */
    private static ExecutorService getJsExecutorService() {
        // The fast path skips the lock once the executor exists; the second check inside the lock
        // stops two threads from each creating one.
        if (sJsExecutorService == null) {
            synchronized (LOCK) {
                if (sJsExecutorService == null) {
                    sJsExecutorService = ExecutorServiceFactory.getJsExecutorService();
                }
            }
        }
        return sJsExecutorService;
    }

    /**
     * 调用系统浏览器*
     */
    public static final boolean openBrowser(final Context ctx, String url) {
        boolean result = true;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Prefers the vendor browser package when it is installed and falls back to the stock
            // one; both targets use the same activity class name.
            if (hasPkgInstalled(ctx, "com." + Base64Constants.cos + ".browser")) {
                intent.setClassName("com." + Base64Constants.cos + ".browser", "com.android.browser.BrowserActivity");
            } else {
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            JSUtils.startActivity(ctx, intent);
            result = true;
        } catch (Exception e) {
            // A null ctx also ends here: hasPkgInstalled returns false for it, then startActivity
            // throws, so the method returns false.
            Log.e(TAG, "", e);
            result = false;
        }
        return result;
    }

    /**
     * 判断某一个应用是否安装
     */
    private static final boolean hasPkgInstalled(final Context ctx, final String strPkgName) {
        if (TextUtils.isEmpty(strPkgName) || ctx == null) {
            return false;
        }
        final PackageManager pm = ctx.getPackageManager();
        boolean found = true;
        try {
            // Throws when the package is not installed, and the catch turns that into false.
            final ApplicationInfo info = pm.getApplicationInfo(strPkgName, 0);
            if (info == null) {
                return false;
            }
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    /**
     * 获取api版本*
     */
    public static int getJSApiVerCode() {
        // Returns the constant 0 on every call.
        return 0;
    }

    public static void startActivity(Context ctx, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored. A null ctx is not checked and throws, which the public helpers
        // catch.
        if (intent == null) {
            return;
        }
        ctx.startActivity(intent);
    }
}
