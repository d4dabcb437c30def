package com.ixtavio.overseas.ad.api.utils

import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.ixtavio.overseas.ad.cmn.base.InitBaseParams

/**
 * WebView set-up that must run before an ad SDK creates its first WebView.
 */
object WebViewHelper {
    private const val TAG = "WebViewHelper"

    /**
     * Gives this process's WebViews their own data directory; Android refuses to share one between
     * processes.
     */
    @JvmStatic
    fun supportMultiProcess(context: Context?, processName: String?) {
        // setDataDirectorySuffix exists only from API 28 (P). Below that, or with no process name,
        // nothing is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || processName.isNullOrEmpty()) {
            return
        }
        try {
            // It throws IllegalStateException once a WebView has been used in this process; that
            // case is only logged.
            WebView.setDataDirectorySuffix(processName)
        } catch (e: Exception) {
            AdLogUtils.w(TAG, "supportMultiProcess error, processName:$processName", e)
        }
    }

    /**
     * Sets up the WebView components the optimisation type asks for; OPTIMIZE_TYPE_NONE, the only
     * type, asks for none.
     */
    @JvmStatic
    fun initWebComponents(context: Context?, optimizeType: InitBaseParams.WebViewOptimizeType?) {
        AdLogUtils.d(TAG, "initWebComponents optimizeType:$optimizeType")
    }
}
