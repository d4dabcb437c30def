/*
 * Builds its views in code on each create: a black AdFrameLayout holding the picture decoded from
 * the path extra, the ad label set from the JSON compliance extra, and a Close button that only
 * finishes the screen. Exposure is reported after the content view is set, and dismissal is
 * reported from onDestroy.
 */
package com.ixtavio.overseas.ad.biz.mix.api

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.ixtavio.overseas.ad.api.utils.ADLogoParams
import com.ixtavio.overseas.ad.api.utils.ADLogoTvHelper
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.InterstitialAdDispatcher
import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout
import com.ixtavio.overseas.ad.strategy.api.response.ComplianceInfo

/**
 * The screen of an own image interstitial: the downloaded picture ("interstitial_storeUri"), the ad
 * label and a Close button. It reports its frame (for exposure), a tap on the picture and the close
 * to the action of the ad that InterstitialAdDispatcher holds.
 */
class MixInterstitialAdActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = AdFrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        val image = ImageView(this).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            // decodeFile gives null for a file it cannot decode, which leaves the image empty.
            setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("interstitial_storeUri")))
            setOnClickListener { InterstitialAdDispatcher.getAction()?.onAdClick() }
        }
        root.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // A missing extra leaves compliance null, so the label gets a null erid and url.
        val compliance = intent.getStringExtra("interstitial_complianceinfo")?.let { Gson().fromJson(it, ComplianceInfo::class.java) }
        val label = TextView(this).apply { setTextColor(Color.WHITE); setBackgroundColor(0x80000000.toInt()) }
        // Only erid and url are set. Content keeps its default, so outside the compliance check
        // the label shows the plain ad label string.
        ADLogoTvHelper.setAdLogoTvInfo(label, ADLogoParams.Builder().setErId(compliance?.erid).setUrl(compliance?.advertiserInfoUrl).build())
        root.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        val close = Button(this).apply {
            text = "Close"
            setOnClickListener { finish() }
        }
        root.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(root)
        // This is called after the frame becomes the content view. A null action means nothing is
        // reported.
        InterstitialAdDispatcher.getAction()?.onAdExpose(root)
    }

    override fun onDestroy() {
        // This runs before super.onDestroy on every destroy, including one not caused by the Close
        // button.
        InterstitialAdDispatcher.getAction()?.onAdDismissed()
        super.onDestroy()
    }
}
