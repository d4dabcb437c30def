/*
 * Renders an app-open ad from AdData as a RelativeLayout: a media area that is either full screen
 * or 640dp tall, a logo overlay or bottom logo strip, and a skip button showing a one-second
 * countdown, with subclasses adding their own title and extra-info views. Construction runs init,
 * which builds the views in a fixed order and then starts exposure monitoring and the countdown on
 * a main-looper Handler. The countdown ending, a skip tap or an init failure leads to endShow or
 * destroy, which tear down the handler, runnable and monitor; a null handler then stops endShow
 * from dispatching again. On API 29 and later, the first insets pass can push the logo and skip
 * views below a top display cutout.
 */
package com.ixtavio.overseas.ad.biz.mix.api.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtavio.acs.base.ad.api.utils.Utils
import com.ixtavio.ad.overseas.base.utils.ColorOsUtil
import com.ixtavio.cmn.an.syssvc.win.WinMgrTool
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.api.utils.ADLogoParams
import com.ixtavio.overseas.ad.api.utils.ADLogoTvHelper
import com.ixtavio.overseas.ad.api.utils.AdImageUtils
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.ComplianceInfoCheckHelper
import com.ixtavio.overseas.ad.api.utils.MixReportUtils
import com.ixtavio.overseas.ad.biz.mix.R
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.AppOpenAdDispatcher
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.cmn.base.AppManager
import com.ixtavio.overseas.ad.cmn.base.delegate.AdFrequencyDelegate
import com.ixtavio.overseas.ad.cmn.base.manager.HandlerThreadManager
import com.ixtavio.overseas.ad.cmn.base.widget.ViewMonitor
import com.ixtavio.overseas.ad.strategy.api.response.ComplianceInfo

/**
 * The class takes AdData in its constructor and has no standard (Context, AttributeSet)
 * constructor, which is why the lint check is suppressed.
 */
@SuppressLint("ViewConstructor")
abstract class AbstractAppOpenAdView(context: Context, val adData: AdData) :
    RelativeLayout(context), IViewMonitorListener {

    /**
     * Its id is the ALIGN_BOTTOM anchor for the ad label and the call-to-action view, so those
     * helpers must run after addMediaView.
     */
    private var mediaContainer: FrameLayout? = null
    /**
     * Rewritten on every countdown tick; its layout margins and measured size are also used by the
     * cutout adjustment.
     */
    private var skipView: TextView? = null
    private var topLogoView: ImageView? = null
    private var viewMonitor: ViewMonitor? = null
    /**
     * Set on the first API 29+ insets pass whether or not a cutout was found, so the cutout
     * adjustment is tried at most once.
     */
    private var cutoutApplied = false
    /**
     * Seconds left to display, set by setupCountDown and decremented once per tick.
     */
    private var countDown = 0
    /**
     * endShow uses it being non-null as its only-once guard, and destroy sets it to null.
     */
    protected var countDownHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Each run shows the current value, then decrements it. With countDown = 3 the label shows 3,
     * 2, 1 at 0s, 1s and 2s. At 3s the value is 0, so an image ad ends right away and a video ad
     * ends one second later.
     */
    private var countDownRunnable: Runnable? = object : Runnable {
        override fun run() {
            try {
                if (countDown > 0) {
                    AdLogUtils.d(TAG, "countDown:$countDown")
                    skipView?.run {
                        text = String.format(skipTextFormat, countDown)
                    }
                    countDown--
                    countDownHandler?.postDelayed(this, 1000)
                } else {
                    if (!Utils.isVideoAd(adData.picUrl)) {
                        endShow()
                    } else {
                        // This extra delayed runnable is a separate object, but destroy's
                        // removeCallbacksAndMessages(null) still drops it.
                        countDownHandler?.postDelayed(Runnable { endShow() }, 1000)
                    }
                }
            } catch (e: Throwable) {
                AdLogUtils.e(TAG, e)
            }
        }
    }
    /**
     * Set to false only when init throws.
     */
    var isValid = true
    /**
     * Set by endShow and logged there; protected so subclasses can read it.
     */
    protected var endShow = false
    /**
     * Built in addSkipView, which runs before startShow, so the runnable never formats with the
     * empty value.
     */
    private var skipTextFormat = ""
    /**
     * Falls back to 0 when AppManager has no logo; both logo ids are checked with
     * isDrawableResource before use.
     */
    private var topLogoId = AppManager.getInstance().leftTopLogo ?: 0
    private var bottomLogoId = AppManager.getInstance().bottomLogo ?: 0

    init {
        init()
    }

    /**
     * Runs from the superclass constructor, so subclass overrides of the abstract builders execute
     * before the subclass's own property initializers. setupCountDown must come before addSkipView
     * because the first label is formatted from countDown. addMediaView must come before the
     * subclass hooks so their views can anchor to mediaContainer. startShow runs last.
     */
    fun init() {
        AdLogUtils.delayAsyncLog {
            "init...adData = $adData, \ntopLogo = $topLogoId, \nbottomLogo = $bottomLogoId"
        }
        try {
            setupCountDown()
            addMediaView()
            addSkipView()
            addTitleView()
            addExtraInfoView()
            startShow()
        } catch (e: Exception) {
            // Only Exception is caught here, so the error dispatch with code 1401 and the teardown
            // cover any builder that rethrows. The builders shown here catch their own errors and
            // let init continue.
            AdLogUtils.e(TAG, "init app open ad view err!", e)
            isValid = false
            AppOpenAdDispatcher.dispatchAdError(1, 1401, "init app open ad view err!")
            destroy()
        }
    }

    /**
     * Only logs; covering does not pause the countdown.
     */
    override fun isViewCover(isCover: Boolean) {
        AdLogUtils.i(TAG, "isViewCover..." + isCover)
    }


    private fun setupCountDown() {
        // Integer division drops the remainder: 3500 becomes 3, 800 becomes 0 and is raised to 1,
        // and -1 becomes 5.
        countDown = adData.countDown
        // countDown is in ms: anything below 1s rounds up to 1s, 0 or less falls back to 5s
        countDown = if (countDown > 0) {
            (countDown / 1000).coerceAtLeast(1)
        } else {
            5
        }
        AdLogUtils.i(TAG, "app open ad show time : $countDown")
    }

    protected abstract fun addTitleView()
    protected abstract fun addExtraInfoView()
    protected abstract fun createFullScreenMediaView(width: Int, height: Int): View
    protected abstract fun createPortraitMediaView(width: Int, height: Int): View

    /**
     * Full screen applies when posStyle equals the FULL placement value. Then the container takes
     * the full screen height and gets the top logo overlay. Otherwise it is 640dp tall and a
     * bottom logo strip fills the rest.
     */
    private fun addMediaView() {
        FrameLayout(context).apply {
            id = R.id.mix_open_ad_media_container
        }.also {
            mediaContainer = it
            val isFullScreen = adData.posStyle == ChannelPlacement.PosStyle.FULL.value
            val layoutWidth = WinMgrTool.getScreenWidth(context)
            val layoutHeight = WinMgrTool.getScreenHeight(context).let {
                if (isFullScreen) {
                    it
                } else {
                    WinMgrTool.dip2px(context, 640f)
                }
            }
            // No layout rule is set, so the container sits at the top, and views added later are
            // drawn over it.
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight))
            if (isFullScreen) {
                mediaContainer?.addView(
                    createFullScreenMediaView(layoutWidth, layoutHeight),
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                )
                addTopLogoView()
            } else {
                mediaContainer?.addView(
                    createPortraitMediaView(layoutWidth, layoutHeight),
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                )
                addBottomLogoView()
            }
        }
    }

    /**
     * The strip's height is screen height minus 640dp. On a 2400px screen at density 3 that gives
     * 2400 - 1920 = 480px. The strip and its background color are added even when the logo id is
     * not a drawable. Errors are only logged, so a logo failure does not abort init.
     */
    private fun addBottomLogoView() {
        try {
            AdLogUtils.i(TAG, "addBottomLogoView, bottomLogo id=$bottomLogoId")
            val bottomLayoutHeight =
                WinMgrTool.getScreenHeight(context) - WinMgrTool.dip2px(context, 640f)
            val bottomLayout = RelativeLayout(context).apply {
                gravity = Gravity.CENTER
                var layoutParam = LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bottomLayoutHeight
                )
                layoutParam.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                if (AdImageUtils.isDrawableResource(
                        context,
                        bottomLogoId
                    )
                ) {
                    try {
                        ImageView(context).apply {
                            context.resources.getDrawable(bottomLogoId)?.let {
                                Utils.setBackgroundOfVersion(
                                    this,
                                    it
                                )
                            }
                            // ImageView has no addView, so this call resolves to the enclosing
                            // strip layout, which centers the image through its gravity.
                            addView(this)
                        }
                    } catch (e: Exception) {
                        AdLogUtils.e(TAG, "", e)
                    }
                }
                setBackgroundResource(R.color.mix_open_ad_bottom_logo_layout_bg_color)
                AdLogUtils.d(
                    TAG,
                    "addBottomLogoView==>" + "bottomLayoutHeight=$bottomLayoutHeight" + ", bottomLayout=" + this.height
                )
                // This is qualified so the strip goes into the ad view rather than into itself.
                this@AbstractAppOpenAdView.addView(this, layoutParam)
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
    }

    /**
     * The touch listener returns true, so touches never reach the view's own click handling. A
     * finger lifting triggers the skip directly, and the click listener serves clicks delivered
     * otherwise, such as an accessibility activation. Both paths can report a click, but only the
     * first one dispatches dismissal.
     */
    private fun addSkipView() {
        try {
            AdLogUtils.i(TAG, "addSkipView, skipText=" + adData.skipText)
            skipView = TextView(context).apply {
                gravity = Gravity.CENTER
                // Announce the skip view as a button to accessibility services
                accessibilityDelegate = object : View.AccessibilityDelegate() {
                    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        info.className = Button::class.java.name
                    }
                }
                val accessibilityManager =
                    context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                val skipClickListener = View.OnClickListener {
                    AdLogUtils.i(TAG, "onClick skip")
                    onSkipClick()
                }
                setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (accessibilityManager.isEnabled) {
                            setClickable(false)
                        }
                    } else if (event.action == MotionEvent.ACTION_UP) {
                        AdLogUtils.i(TAG, "onTouch skip")
                        onSkipClick()
                    }
                    true
                }
                skipTextFormat = adData.skipText ?: ""
                if (skipTextFormat.isEmpty()) {
                    skipTextFormat = "Skip"
                }
                // Prefixes the positional integer argument. With countDown 5 the label becomes "5
                // Skip", or "5 Close" when skipText is "Close".
                skipTextFormat = "%1\$d $skipTextFormat"
                AdLogUtils.i(TAG, "final skipText=$skipTextFormat")
                text = String.format(skipTextFormat, countDown)
                setTextColor(resources.getColor(R.color.mix_open_ad_skip_text_view_text_color))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setBackgroundResource(R.drawable.mix_open_ad_skip_text_view_bg)
                setOnClickListener(skipClickListener)
            }.also {
                // The skip view is 28dp tall at the top right, with a 24dp right margin and a 32dp
                // top margin. applyDisplayCutout reads these margins to rebuild its rectangle.
                val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    WinMgrTool.dip2px(context, 28f)
                )
                layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE)
                layoutParams.addRule(ALIGN_PARENT_TOP, TRUE)
                layoutParams.rightMargin = WinMgrTool.dip2px(context, 24f)
                layoutParams.topMargin = WinMgrTool.dip2px(context, 32f)
                it.setPadding(
                    WinMgrTool.dip2px(context, 12f),
                    0,
                    WinMgrTool.dip2px(context, 12f),
                    0
                )
                addView(it, layoutParams)
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
    }

    /**
     * Adds nothing when ColorOsUtil.needCompatColorOS15() is true or the id is not a drawable. In
     * those cases topLogoView stays null and the cutout logic only considers the skip view.
     */
    private fun addTopLogoView() {
        try {
            if (!ColorOsUtil.needCompatColorOS15()) {
                AdLogUtils.i(TAG, "addTopLogoView, topLogo id=$topLogoId")
                if (AdImageUtils.isDrawableResource(
                        context,
                        topLogoId
                    )
                ) {
                    topLogoView = ImageView(context).apply {
                        val layoutParam = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        layoutParam.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                        layoutParam.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                        layoutParam.leftMargin = WinMgrTool.dip2px(context, 24f)
                        layoutParam.topMargin = WinMgrTool.dip2px(context, 26f)
                        context.resources.getDrawable(topLogoId)?.let {
                            Utils.setBackgroundOfVersion(
                                this,
                                it
                            )
                        } ?: run {
                            AdLogUtils.e(TAG, "addTopLogoView, topLogo is null!")
                        }
                        // No-op listener: the logo swallows clicks instead of passing them on
                        setOnClickListener { }
                        // ImageView has no addView, so this adds the logo to the ad view itself,
                        // at the top left with 24dp and 26dp margins.
                        addView(this, layoutParam)
                    }
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
    }

    /**
     * A helper for subclasses. It places the ad label at the right, 32dp above the media
     * container's bottom edge. Its text and compliance dialog are set by ADLogoTvHelper, and the
     * erid and URL are passed as null when complianceInfo is absent.
     */
    protected fun addAdTextView() {
        try {
            AdLogUtils.i(TAG, "addAdTextView, adText=" + adData.adText)
            TextView(context).apply {
                setBackgroundResource(R.drawable.mix_open_ad_ad_logo_text_view_bg)
                setTextColor(resources.getColor(R.color.mix_open_ad_ad_logo_text_view_text_color))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                setPadding(WinMgrTool.dip2px(context, 3f), 0, WinMgrTool.dip2px(context, 3f), 0)
            }.also {
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE)
            mediaContainer?.let { container ->
                layoutParams.addRule(ALIGN_BOTTOM, container.id)
            }
            layoutParams.rightMargin = WinMgrTool.dip2px(context, 24f)
            layoutParams.bottomMargin = WinMgrTool.dip2px(context, 32f)
                val complianceInfo: ComplianceInfo?=adData.complianceInfo
                ADLogoTvHelper.setAdLogoTvInfo(
                    it,
                    ADLogoParams.Builder()
                        .setContent(adData.adText)
                        .setType(5)
                        .setOnlyShowInRussia(false)
                        .setErId(complianceInfo?.erid)
                        .setUrl(complianceInfo?.advertiserInfoUrl)
                        .setDialogLocationTag(ComplianceInfoCheckHelper.FIXED_DIALOG_ON_ANCHORVIEW_UP)
                        .build()
                )

                addView(it, layoutParams)
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
    }

    /**
     * Adds nothing when btnText is null or empty. Otherwise it adds a 60dp pill spanning the width
     * minus 24dp margins, sitting 96dp above the container's bottom edge.
     */
    protected fun addCallToActionView() {
        try {
            AdLogUtils.i(TAG, "addCallToActionViewImpl, btnText=" + adData.btnText)
            if (!adData.btnText.isNullOrEmpty()) {
                TextView(context).apply {
                    text = adData.btnText
                    setTextColor(resources.getColor(R.color.mix_open_ad_cta_view_text_color))
                    val background = GradientDrawable()
                    background.setStroke(
                        WinMgrTool.dip2px(context, 3f),
                        resources.getColor(R.color.mix_open_ad_cta_view_stroke_color)
                    )
                    background.setCornerRadius(
                        WinMgrTool.dip2px(
                            context,
                            30f
                        ).toFloat()
                    )
                    background.setColor(resources.getColor(R.color.mix_open_ad_cta_view_bg_color))
                    setBackground(background)
                    gravity = Gravity.CENTER
                    setLines(1)
                    // Alpha 89 of 255, about 35 percent, applies to the background drawable only,
                    // so the text stays opaque. Setting it after setBackground still takes effect
                    // because it is the same drawable object.
                    background.alpha = 89
                    ellipsize = TextUtils.TruncateAt.END
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                }.also {
                    val layoutParams =
                        LayoutParams(LayoutParams.MATCH_PARENT, WinMgrTool.dip2px(context, 60f))
                    mediaContainer?.let { container ->
                        layoutParams.addRule(ALIGN_BOTTOM, container.id)
                    }
                    layoutParams.setMargins(
                        WinMgrTool.dip2px(context, 24f),
                        0,
                        WinMgrTool.dip2px(context, 24f),
                        WinMgrTool.dip2px(context, 96f)
                    )
                    it.setPadding(
                        WinMgrTool.dip2px(context, 24f),
                        0,
                        WinMgrTool.dip2px(context, 24f),
                        0
                    )
                    addView(it, layoutParams)
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
    }

    /**
     * Posting rather than running directly means the first tick happens on the next main-loop
     * pass, after init has returned.
     */
    private fun startShow() {
        AdLogUtils.i(TAG, "startShow...")
        // 监听曝光
        openViewMonitor()
        countDownRunnable?.let { r ->
            countDownHandler?.post(r)
        }
    }

    /**
     * endShow runs first, and its teardown does not touch context or adData, so the click report
     * afterwards still has what it needs.
     */
    private fun onSkipClick() {
        AdLogUtils.i(TAG, "onSkipClick")
        endShow()
        MixReportUtils.recordAdClickEvent(
            context.applicationContext,
            "6",
            "5",
            "1",
            null,
            adData,
            "1"
        )
    }

    /**
     * The dispatches sit inside the non-null handler check, and destroy nulls the handler. So a
     * second call, for example the countdown ending after a skip, dispatches dismissed and close
     * only once.
     */
    protected fun endShow() {
        try {
            AdLogUtils.i(TAG, "endShow endShow = $endShow")
            endShow = true
            countDownHandler?.also {
                AppOpenAdDispatcher.dispatchAdDismissed(1)
                AppOpenAdDispatcher.dispatchAdClose(1)
                destroy()
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, e)
        }
    }

    /**
     * Drops every pending tick, including the video's delayed end, and nulls the runnable. The
     * view is not removed from its parent here. An override that skips super leaves the handler
     * and monitor live.
     */
    open fun destroy() {
        try {
            AdLogUtils.i(TAG, "destroy...")
            closeViewMonitor()
            countDownHandler?.removeCallbacksAndMessages(null)
            countDownHandler = null
            countDownRunnable = null
        } catch (e: Exception) {
            AdLogUtils.e(TAG, e)
        }
    }

    /**
     * When posId is null no monitor is created, so onExpose is never triggered from here.
     */
    private fun openViewMonitor() {
        viewMonitor = adData.posId?.let {
            ViewMonitor(
                it,
                false,
                HandlerThreadManager.getInstance().handler, this
            )
        }
        viewMonitor?.onAttach(this)
        AdLogUtils.i(TAG, "openViewMonitor...posId = " + adData.posId)
    }

    private fun closeViewMonitor() {
        try {
            viewMonitor?.onDestroy()
            viewMonitor = null
            AdLogUtils.i(TAG, "closeViewMonitor...posId = " + adData.posId)
        } catch (e: Exception) {
            AdLogUtils.e(TAG, e)
        }
    }

    /**
     * Records the exposure event and the frequency timestamp, closes the monitor after this first
     * report and then dispatches the expose event. Any failure is only logged.
     */
    override fun onExpose() {
        AdLogUtils.i(TAG, "onExpose...")
        try {
            MixReportUtils.recordAdExpEvent(context.applicationContext, adData)
            AdFrequencyDelegate.recordAdExpTime(context, adData.posId)
            closeViewMonitor()
            AppOpenAdDispatcher.dispatchAdExpose(1)
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "onExpose error!", e)
        }
    }

    companion object {
        private const val TAG = "OVERSEAS_AD:RENDER_VIEW:AbstractAppOpenAdView"
    }

    /**
     * The insets returned by super are passed back unchanged; this override only reads the cutout.
     * boundingRectTop requires API 29, hence the version check.
     */
    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        val applyWindowInsets = super.onApplyWindowInsets(insets)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!cutoutApplied) {
                    cutoutApplied = true
                    val displayCutout = insets?.displayCutout
                    if (displayCutout != null) {
                        val cutoutTop = displayCutout.boundingRectTop
                        val safeInsetTop = displayCutout.safeInsetTop
                        applyDisplayCutout(cutoutTop, safeInsetTop)
                    }
                }
            }
        } catch (t: Throwable) {
            AdLogUtils.e(TAG, "", t)
        }
        return applyWindowInsets
    }

    /**
     * Ignores an empty cutout, a safeInsetTop of 0, or one larger than a third of the screen
     * height. Both rectangles come from layout margins plus measured sizes, so they reflect
     * whatever was measured at call time.
     */
    private fun applyDisplayCutout(
        cutoutTop: Rect?,
        safeInsetTop: Int
    ) {
        AdLogUtils.i(
            TAG,
            "applyDisplayCutout:cutoutTop = " + cutoutTop + ", safeInsetTop = " + safeInsetTop
        )
        if (cutoutTop == null || cutoutTop.isEmpty) {
            // No cutout or not fetched
            return
        }

        if (safeInsetTop == 0 || safeInsetTop > WinMgrTool.getScreenHeight(
                context
            ) / 3
        ) {
            // Side cutout or weird case
            return
        }

        var intersects = false
        // Tracks the smallest top edge among the present views; it stays Int.MAX_VALUE when
        // neither view exists.
        var currentMinTopMargin = Int.MAX_VALUE // min top margin that can hide under cutout

        // Left or right depends on cutout's size and position
        val logoRect = topLogoView?.takeIf { it.layoutParams is LayoutParams }?.let {
            val w = it.measuredWidth
            val h = it.measuredHeight
            val layoutParams = it.layoutParams as LayoutParams
            val l = layoutParams.leftMargin
            val t = layoutParams.topMargin
            val r = l + w
            val b = t + h
            Rect(l, t, r, b)
        }

        if (logoRect != null) {
            intersects = Rect.intersects(cutoutTop, logoRect)
            currentMinTopMargin = logoRect.top.takeIf { it < currentMinTopMargin } ?: currentMinTopMargin
        }

        val skipRect = skipView?.takeIf { it.layoutParams is LayoutParams }?.let {
            val screenWidth = WinMgrTool.getScreenWidth(context)
            val w = it.measuredWidth
            val h = it.measuredHeight
            val layoutParams = it.layoutParams as LayoutParams
            val r = layoutParams.rightMargin
            val t = layoutParams.topMargin
            // The skip view is right-aligned, so its left edge is measured from the screen width.
            // With width 1080, w 200, margin 72, top 96 and h 84 this gives Rect(808, 96, 1008,
            // 180).
            val l = screenWidth - w - r
            val b = t + h
            Rect(l, t, w + l, b)
        }

        if (skipRect != null) {
            skipRect.top.takeIf { it < currentMinTopMargin }?.also { currentMinTopMargin = it }
            intersects = intersects || Rect.intersects(cutoutTop, skipRect)
        }

        AdLogUtils.i(
            TAG,
            "applyDisplayCutout: intersects = " + intersects + ", currentMinTopMargin = " + currentMinTopMargin
        )
        // Both views shift by the same amount even if only one overlaps, so they stay level. With
        // a cutout of (40, 0, 140, 120), a logo Rect(72, 78, 222, 138) intersects. The minimum top
        // is 78 and the safe inset is 120, so both views move down by 42. translationY leaves the
        // layout positions unchanged.
        if (intersects && currentMinTopMargin < safeInsetTop) {
            // Top cutout
            val translationY = (safeInsetTop - currentMinTopMargin).toFloat()
            topLogoView?.translationY = translationY
            skipView?.translationY = translationY
        }
    }
}
