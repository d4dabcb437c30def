/*
 * Plays an own VAST ad full screen. onCreate takes the ad and its callbacks from
 * VastAdCallbackRegistry and parses the VAST XML from the intent. It then either gives up at once,
 * when there is no MediaFile, or builds a VideoView with a click target, an ad label and a Close
 * button. The video's prepared, completion and error listeners drive exposure, reward and failure,
 * and the started and completed flags keep the first two to one run each. onDestroy sends the
 * close tracking, reports a failed reward unless the video completed, and unbinds the registry.
 */
package com.ixtavio.overseas.ad.biz.mix.api

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Xml
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.google.gson.Gson
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.ad.overseas.base.utils.MonitorTrackEvent
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.utils.ADLogoParams
import com.ixtavio.overseas.ad.api.utils.ADLogoTvHelper
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.MixReportUtils
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.MixVastAd
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.VastAdCallbackRegistry
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.cmn.base.report.MonitorReportUtils
import com.ixtavio.overseas.ad.strategy.api.response.ComplianceInfo
import org.xmlpull.v1.XmlPullParser

/**
 * The screen of an own VAST ad: it reads the VAST document (MediaFile, Impression, ClickThrough,
 * ClickTracking, Tracking events), plays the video in a VideoView and fires the tracking urls. The
 * ad's listener and reward callback come from VastAdCallbackRegistry: the reward is earned when the
 * video plays to its end; closing earlier tells the callback it failed.
 */
class MixVastAdActivity : Activity() {

    /**
     * Parsed VAST values: only the first MediaFile is kept, the last ClickThrough wins, and
     * impression, click and event tracking urls pile up in document order.
     */
    private class Vast {
        var mediaFile: String? = null
        var clickThrough: String? = null
        val impressions = mutableListOf<String>()
        val clickTrackings = mutableListOf<String>()
        val trackings = mutableMapOf<String, MutableList<String>>()
    }

    private var ad: MixVastAd? = null
    private var vast = Vast()
    /**
     * The prepared listener may run more than once, so started guards the exposure; onDestroy
     * reads completed to choose between reward and failure.
     */
    private var started = false
    private var completed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ad = VastAdCallbackRegistry.ad
        // A malformed document is logged and replaced by an empty Vast, so it falls into the
        // missing-MediaFile branch below instead of crashing the screen.
        vast = try {
            parse(intent.getStringExtra(VAST_DATA_KEY) ?: "")
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "parse vast err", e)
            Vast()
        }
        // Without a video the ad errors and the reward fails at once. onDestroy then skips its
        // close callbacks, because mediaFile is still empty, but it still unbinds.
        if (vast.mediaFile.isNullOrEmpty()) {
            VastAdCallbackRegistry.adListener?.onAdError(ResponseErr.Show.Common.L2.ERROR_OTHER.value, "vast has no MediaFile")
            VastAdCallbackRegistry.rewardCallback?.onFailed("vast has no MediaFile")
            finish()
            return
        }
        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        val video = VideoView(this).apply {
            setOnPreparedListener { onVideoStart() }
            setOnCompletionListener { onVideoEnd() }
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own. finish then runs onDestroy, which reports the reward as failed.
            setOnErrorListener { _, what, _ ->
                VastAdCallbackRegistry.adListener?.onAdError(what, "vast video play error")
                finish()
                true
            }
            setVideoURI(Uri.parse(vast.mediaFile))
        }
        root.addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        // With full-screen click the whole video is the click target; otherwise only the Learn
        // more button in the bottom-end corner is.
        if (intent.getBooleanExtra(FULL_SCREEN_CLICK_KEY, false)) {
            video.setOnClickListener { onClick() }
        } else {
            root.addView(Button(this).apply {
                text = "Learn more"
                setOnClickListener { onClick() }
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        }
        // Compliance info arrives as JSON. When the extra is absent, the label gets a null erid
        // and url.
        val compliance = intent.getStringExtra(AD_COMPLIANCE_KEY)?.let { Gson().fromJson(it, ComplianceInfo::class.java) }
        val label = TextView(this).apply { setTextColor(Color.WHITE); setBackgroundColor(0x80000000.toInt()) }
        ADLogoTvHelper.setAdLogoTvInfo(label, ADLogoParams.Builder().setErId(compliance?.erid).setUrl(compliance?.advertiserInfoUrl).build())
        root.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        root.addView(Button(this).apply {
            text = "Close"
            setOnClickListener { finish() }
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(root)
        video.start()
    }

    private fun adData(): AdData? = ad?.rawData as? AdData

    private fun track(urls: List<String>?) = MonitorReportUtils.triggerMonitorLinkUrl(this, urls)

    /**
     * Fires the impression and start urls, records the exposure and calls onAdExpose; once started
     * is set, a repeated prepared callback does nothing.
     */
    private fun onVideoStart() {
        if (started) return
        started = true
        track(vast.impressions)
        track(vast.trackings["start"])
        adData()?.let { MixReportUtils.recordAdExpEvent(ContextHelper.getAppContext(), it) }
        VastAdCallbackRegistry.adListener?.onAdExpose()
    }

    private fun onVideoEnd() {
        if (completed) return
        completed = true
        track(vast.trackings["complete"])
        VastAdCallbackRegistry.rewardCallback?.onReward()
    }

    /**
     * Click tracking fires on every tap. jumpRet becomes 1 only when a non-empty ClickThrough
     * actually opened, so an empty link or a failed startActivity still reports the click, with 0.
     */
    private fun onClick() {
        track(vast.clickTrackings)
        var jumpRet = "0"
        vast.clickThrough?.takeIf { it.isNotEmpty() }?.let {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                jumpRet = "1"
            } catch (e: Exception) {
                AdLogUtils.e(TAG, "open $it err", e)
            }
        }
        adData()?.let {
            val event = MonitorTrackEvent.Builder().setClickResultType(jumpRet).setJumpRet(jumpRet).build()
            MixReportUtils.reportClickArea(ContextHelper.getAppContext(), "2", "1", jumpRet, event, it, "2")
        }
        VastAdCallbackRegistry.adListener?.onAdClick()
    }

    override fun onDestroy() {
        // Captured so unbind clears the registry only while it still holds this screen's ad.
        val ad = this.ad
        if (!vast.mediaFile.isNullOrEmpty()) {
            track(vast.trackings["close"])
            adData()?.let { MixReportUtils.reportClose(ContextHelper.getAppContext(), it) }
            // Closing before onVideoEnd ran turns the reward into a failure; after completion only
            // the close events go out.
            if (!completed) VastAdCallbackRegistry.rewardCallback?.onFailed("closed before the video ended")
            VastAdCallbackRegistry.adListener?.let {
                it.onAdClose()
                it.onAdDismissed()
            }
        }
        VastAdCallbackRegistry.unbind(ad)
        super.onDestroy()
    }

    private fun parse(xml: String): Vast {
        val result = Vast()
        val parser = Xml.newPullParser()
        parser.setInput(xml.reader())
        // Visits every start tag whatever its nesting, so a name matches wherever it appears.
        // nextText reads the element's text and moves past its end tag. A parse exception reaches
        // the catch in onCreate.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "Impression" -> result.impressions += parser.nextText().trim()
                "MediaFile" -> parser.nextText().trim().let { if (result.mediaFile == null) result.mediaFile = it }
                "ClickThrough" -> result.clickThrough = parser.nextText().trim()
                "ClickTracking" -> result.clickTrackings += parser.nextText().trim()
                "Tracking" -> {
                    val event = parser.getAttributeValue(null, "event") ?: ""
                    result.trackings.getOrPut(event) { mutableListOf() } += parser.nextText().trim()
                }
            }
        }
        return result
    }

    companion object {
        const val VAST_DATA_KEY = "vast_data"
        const val FULL_SCREEN_CLICK_KEY = "vast_full_screen_click"
        const val AD_COMPLIANCE_KEY = "vast_compliance"
        private const val TAG = "MixVastAdActivity"
    }
}
