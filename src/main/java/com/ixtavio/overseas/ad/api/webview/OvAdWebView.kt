package com.ixtavio.overseas.ad.api.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixtavio.ad.overseas.base.ktext.toJson
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

/**
 * The web view of an H5 ad. The page reads its ad as JSON through window.OvAd.getAdInfo(). When
 * jumps are allowed, a link the page opens goes to the browser and the callback hears of it;
 * otherwise the page navigates inside the view.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class OvAdWebView(context: Context) : WebView(context) {

    interface WebJumpCallback {
        fun beforeJump(jumpUrl: String)
        fun afterJump(jumpUrl: String)
    }

    init {
        // JavaScript must be on for the page to call window.OvAd.getAdInfo().
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    fun addJavascriptInterface(adEntity: IAdEntity?) {
        // A new object per call captures this adEntity. A null entity gives the page an empty
        // string.
        addJavascriptInterface(object {
            @JavascriptInterface
            fun getAdInfo(): String = adEntity?.toJson() ?: ""
        }, "OvAd")
    }

    /**
     * With no page url the ad's picture is shown on its own.
     */
    fun loadUrl(url: String, picUrl: String, isJump: Boolean, callback: WebJumpCallback?) {
        // The client is replaced on every call, so isJump and callback are those of the latest
        // load.
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning false lets the view load the link itself.
                if (!isJump) return false
                val jumpUrl = request.url.toString()
                callback?.beforeJump(jumpUrl)
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    AdLogUtils.e("OvAdWebView", "jump err: $jumpUrl", e)
                }
                // Called even when no app could open the link; that failure is only logged.
                callback?.afterJump(jumpUrl)
                // true stops the view from also loading the link.
                return true
            }
        }
        // A page url wins over the picture. With neither, nothing is loaded.
        if (url.isNotEmpty()) {
            loadUrl(url)
        } else if (picUrl.isNotEmpty()) {
            loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><img src=\"$picUrl\" style=\"width:100%\"/></body></html>", "text/html", "utf-8", null)
        }
    }
}
