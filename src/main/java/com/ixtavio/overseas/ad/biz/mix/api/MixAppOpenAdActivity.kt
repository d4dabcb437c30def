package com.ixtavio.overseas.ad.biz.mix.api

import android.app.Activity
import android.os.Bundle
import com.ixtavio.overseas.ad.api.IAdListener
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil
import com.ixtavio.overseas.ad.biz.mix.api.view.AbstractAppOpenAdView
import com.ixtavio.overseas.ad.biz.mix.api.view.H5AppOpenAdView
import com.ixtavio.overseas.ad.biz.mix.api.view.MixAppOpenAdView
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.AppOpenAdDispatcher

/**
 * The screen of an own app-open ad: the H5 or the image/video view of the ad that MixAppOpenAd put
 * in AppOpenAdDispatcher under the "adPos" extra. The view's events (the inner listener) go on to
 * the ad's listener (the outer one), and the screen closes when the view closes or fails.
 */
class MixAppOpenAdActivity : Activity() {

    private var adView: AbstractAppOpenAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes "", so the lookup always gets a key.
        val adData = AppOpenAdDispatcher.getAdDataMap()[intent.getStringExtra("adPos") ?: ""]
        if (adData == null) {
            AdLogUtils.e(TAG, "no ad for ${intent.getStringExtra("adPos")}")
            // With no ad the outer listener still hears close and dismissed before the screen
            // ends.
            AppOpenAdDispatcher.dispatchAdClose(0)
            AppOpenAdDispatcher.dispatchAdDismissed(0)
            finish()
            return
        }
        // Set before the view is built, so its events from the start reach the outer listener.
        AppOpenAdDispatcher.setInnerAdListener(object : IAdListener {
            override fun onAdExpose() = AppOpenAdDispatcher.dispatchAdExpose(0)
            override fun onAdClick() = AppOpenAdDispatcher.dispatchAdClick(0)
            override fun onAdDismissed() = AppOpenAdDispatcher.dispatchAdDismissed(0)
            override fun onAdClose() {
                AppOpenAdDispatcher.dispatchAdClose(0)
                finish()
            }

            override fun onAdError(code: Int, msg: String?) {
                // An error also ends the screen, as close does.
                AppOpenAdDispatcher.dispatchAdError(0, code, msg)
                finish()
            }
        })
        val view = if (OvAdStyleUtil.isH5Ad(adData)) H5AppOpenAdView(this, adData) else MixAppOpenAdView(this, adData)
        adView = view
        setContentView(view)
    }

    /**
     * Back does nothing; this screen ends only through the view's close or error.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        // The view is destroyed before the dispatcher. The dispatcher is also cleared on the no-ad
        // path, which finishes too.
        adView?.destroy()
        AppOpenAdDispatcher.destroy()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "MixAppOpenAdActivity"
    }
}
