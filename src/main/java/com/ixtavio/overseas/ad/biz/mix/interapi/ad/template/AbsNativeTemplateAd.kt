/*
 * Renders an own ad as a native template. buildTemplateView inflates the layout once, empties the
 * media container and calls the abstract setters in a fixed order, so a subclass fills each part.
 * Once its media is in, a subclass calls onMediaViewSet, which starts the view monitor; onExpose
 * then records the exposure and stops watching. Clicks go through getClickListener to
 * MixAdClickActionUtil, using needCheckScreenLock as set from the attributes' scene. destroy stops
 * the monitor and detaches the root from its parent.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad.template

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.api.template.AbstractTemplateAd
import com.ixtavio.overseas.ad.api.template.TemplateAdViewAttributes
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.MixReportUtils
import com.ixtavio.overseas.ad.biz.mix.api.utils.MixAdClickActionUtil
import com.ixtavio.overseas.ad.biz.mix.interapi.utils.AdUrlUtils
import com.ixtavio.acs.base.ad.api.utils.AcsAdUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.cmn.base.R
import com.ixtavio.overseas.ad.cmn.base.delegate.AdFrequencyDelegate
import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout
import com.ixtavio.overseas.ad.cmn.base.widget.DownloadProgressButton
import com.ixtavio.overseas.ad.strategy.api.response.AppInfo

/**
 * Base of the native template ad of an own ad: it inflates the native layout and hands each view
 * to the subclass's setter. A tap on a view whose tag names a click area opens the ad and reports
 * that area; the ad is exposed once its media is set and the view is on screen.
 */
abstract class AbsNativeTemplateAd(context: Context?, private val adData: IAdData) : AbstractTemplateAd(context),
    IViewMonitorListener {

    /**
     * Set on the first build together with the root container; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var templateAdViewImpl: TemplateAdViewImpl

    /** The download state of the call-to-action (2 paused) and its progress, 0 to 100. */
    var buttonStatus = 0
    var progress = 0

    fun getAdData(): IAdData? = adData

    /**
     * Called by buildTemplateView on every build; any view argument may be null.
     */
    abstract fun setAdRootView(view: ViewGroup?)
    abstract fun setMediaView(mediaContainer: ViewGroup?)
    abstract fun setAdChoicesView(adChoicesView: ViewGroup?)
    abstract fun setHeadlineView(headlineView: TextView?)
    abstract fun setAdDescView(adDescView: TextView?)
    abstract fun setAdTextView(adTextView: TextView?)
    abstract fun setAdvertiserView(advertiserView: TextView?)
    abstract fun setCallToActionView(callToActionView: DownloadProgressButton?, templateAdViewAttributes: TemplateAdViewAttributes?)
    abstract fun setMoreBtnView(moreBtnView: TextView?)
    abstract fun setCloseView(closeView: ImageView?, templateAdViewAttributes: TemplateAdViewAttributes)

    override fun buildTemplateView(context: Context, templateAdViewAttributes: TemplateAdViewAttributes?): View {
        if (templateAdViewAttributes != null) {
            // Scene 4 turns on the lock-screen check for clicks; without attributes the previous
            // setting is kept.
            needCheckScreenLock = templateAdViewAttributes.scene == 4
        }
        resetContext(context)
        if (templateAdViewRootContainer == null) {
            // Inflated with no parent, so the caller attaches the returned view. Later builds
            // reuse this container and its TemplateAdViewImpl.
            templateAdViewRootContainer = LayoutInflater.from(context).inflate(R.layout.templatead_native, null) as ViewGroup
            templateAdViewImpl = TemplateAdViewImpl(templateAdViewRootContainer)
        }
        with(templateAdViewImpl) {
            // Emptied first so a rebuild does not stack a second media view.
            mediaContainer.removeAllViews()
            setAdRootView(rootView)
            setMediaView(mediaContainer)
            setAdChoicesView(adChoicesView)
            setHeadlineView(headlineView)
            setAdDescView(descView)
            setAdTextView(adTextView)
            setAdvertiserView(advertiserView)
            setCallToActionView(callToActionView, templateAdViewAttributes)
            setMoreBtnView(moreBtnView)
            // The close view always gets attributes: a default one built with 0 when none were
            // passed.
            setCloseView(closeView, templateAdViewAttributes ?: TemplateAdViewAttributes.Builder(0).build())
        }
        return templateAdViewRootContainer
    }

    /**
     * Reads the click area from the tapped view's tag (1 title, 2 media, 3 button, 8 description,
     * 9 more button).
     */
    fun getClickListener(): View.OnClickListener = View.OnClickListener { v ->
        MixAdClickActionUtil.onMixAdClick(mContext, v.tag?.toString() ?: "2", adData, mMixAdActionTemplateDelegate, needCheckScreenLock)
        // An untagged view reports area 2. onAdClick runs whether or not the link opened.
        onAdClick()
    }

    /**
     * Taps on the view are taken without counting as a click.
     */
    fun setNotClickableArea(view: View, area: ChannelPlacement.AdNotClickableArea) {
        // Replaces any earlier click listener on the view, so the tap is consumed and only logged.
        view.setOnClickListener { AdLogUtils.d(TAG, "not clickable area:$area") }
    }

    /**
     * The media is in: watch the view until it is exposed.
     */
    fun onMediaViewSet() {
        (templateAdViewRootContainer as? AdFrameLayout)?.openViewMonitor(posId, true, this)
    }

    /**
     * Closing the monitor here keeps the exposure from being recorded twice. A failure is logged
     * instead of reaching the monitor.
     */
    override fun onExpose() {
        try {
            MixReportUtils.recordAdExpEvent(mContext, adData)
            AdFrequencyDelegate.recordAdExpTime(mContext, posId)
            (templateAdViewRootContainer as? AdFrameLayout)?.closeViewMonitor()
            onAdExpose()
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "onExpose err", e)
        }
    }

    override fun isViewCover(isCover: Boolean) {}

    /**
     * The feedback reason goes with the close report.
     */
    fun onAdFeedbackClose(reason: Int) {
        MixReportUtils.reportClose(mContext, adData, reason)
    }

    /**
     * The view leaves its parent (the template's auto-remove).
     */
    override fun destroy() {
        // Stops the monitor before detaching, then lets the base class finish.
        templateAdViewRootContainer?.let {
            (it as? AdFrameLayout)?.closeViewMonitor()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        super.destroy()
    }

    override fun getCreative(): Int = adData.creative
    override fun getAdId(): String = adData.id
    override fun getPosId(): String = adData.posId
    override fun getPkg(): String = adData.pkg
    override fun getAdReqId(): String = adData.reqId
    override fun getReqId(): String = adData.reqId
    override fun getCustomReqId(): String = adData.mediaReqId
    override fun getMediaReqId(): String = adData.mediaReqId
    override fun getChainId(): String = adData.chainId
    override fun getTraceId(): String = adData.traceId
    /**
     * Brand ads take their url from AcsAdUtils and others from AdUrlUtils, the same choice the
     * click handler makes.
     */
    override fun getAdUrl(): String = if (adData.isBrandAd) AcsAdUtils.getAdUrl(adData) else AdUrlUtils.getAdUrl(adData)
    override fun getAppInfo(): AppInfo = adData.appInfo
    override fun getChannel(): Int = Channel.ADSERVER.value
    override fun getUiType(): Int = adData.uiType
    /**
     * True only while the template is not marked destroyed and the data reports itself valid.
     */
    override fun isAdValid(): Boolean = !mIsDestroy && adData.isAdValid()

    private companion object {
        const val TAG = "AbsNativeTemplateAd"
    }
}
