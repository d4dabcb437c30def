/*
 * Renders an HTML5 app-open ad as a transparent web view, used for both the portrait and
 * full-screen media slots, while the title and extra-info hooks add nothing. The web view is kept
 * in adView so destroy can tear it down after the base class. A jump started by the page reports a
 * click and ends the show.
 */
package com.ixtavio.overseas.ad.biz.mix.api.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import com.ixtavio.ad.overseas.base.utils.MonitorTrackEvent
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.MixReportUtils
import com.ixtavio.overseas.ad.api.webview.OvAdWebView
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.AppOpenAdDispatcher
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData

/**
 * @Desc H5开屏广告视图
 */
class H5AppOpenAdView(context: Context, adData: AdData) :
    AbstractAppOpenAdView(context, adData) {

    val TAG = "OVERSEAS_AD:RENDER_VIEW:H5AppOpenAdView"

    var adView: View? = null

    override fun addTitleView() {
        //H5开屏不添加文字描述
    }

    override fun createPortraitMediaView(width: Int, height: Int): View {
        return addWebView()
    }

    override fun addExtraInfoView() {
        //H5开屏不添加扩展信息
    }

    override fun createFullScreenMediaView(width: Int, height: Int): View {
        return addWebView()
    }

    private fun addWebView(): View {
        AdLogUtils.i(TAG, "addWebView...url = ${adData.targetUrl}")
        val webView = OvAdWebView(context)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Stored before loading starts, so destroy can still reach the web view if loading throws.
        adView = webView
        try {
            webView.addJavascriptInterface(adData)
            // Only an h5Engine of exactly 1 lets the page jump; any other value, including null,
            // gives false.
            val isJump = (adData.h5Engine == 1)
            webView.loadUrl(
                adData.targetUrl ?: "", adData.picUrl ?: "", isJump, object : OvAdWebView.WebJumpCallback {
                    override fun beforeJump(jumpUrl: String) {
                        AdLogUtils.i(TAG, "beforeJump-->jumpUrl:$jumpUrl")
                        onWebViewClick()
                        endShow()
                    }

                    override fun afterJump(jumpUrl: String) {
                        AdLogUtils.i(TAG, "afterJump-->jumpUrl:$jumpUrl")
                    }
                })
        } catch (e: Exception) {
            // Setup failures are only logged, and the web view is still returned so the layout
            // always gets a view.
            AdLogUtils.e(TAG, "", e)
        }
        return webView
    }

    private fun onWebViewClick() {
        AdLogUtils.i(TAG, "onWebViewClick...")
        val monitorTrackEvent: MonitorTrackEvent = MonitorTrackEvent.Builder().setClickResultType("1").setJumpRet("1").build()
        MixReportUtils.reportClickArea(
            context.applicationContext,
            "11",
            "8",
            "1",
            monitorTrackEvent,
            adData,
            ""
        )
        AppOpenAdDispatcher.dispatchAdClick(1)
    }

    override fun destroy() {
        // The safe cast skips the web view teardown when no media view was ever created and adView
        // is still null.
        super.destroy()
        (adView as? WebView)?.destroy()
    }
}
