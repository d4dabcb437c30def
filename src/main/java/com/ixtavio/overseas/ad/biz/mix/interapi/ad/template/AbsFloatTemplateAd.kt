/*
 * Shows an ad as a floating square image and reports its clicks, exposure and close.
 * buildTemplateView inflates a root container once and reuses it. Each call fills it with one
 * centered ImageView, sized from the position's strategy config, that loads the image URL the
 * subclass supplies, and adds a no-double-click handler. When the container is an AdFrameLayout, a
 * view monitor reports back to this object. onExpose records exposure and frequency and then
 * closes that monitor. destroy reports a close, empties and collapses the container, then calls
 * the superclass.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad.template

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixtavio.ad.overseas.base.utils.dp2px
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.api.template.AbstractTemplateAd
import com.ixtavio.overseas.ad.api.template.TemplateAdViewAttributes
import com.ixtavio.overseas.ad.api.utils.AdImageUtils
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.MixReportUtils
import com.ixtavio.overseas.ad.biz.mix.api.utils.MixAdClickActionUtil
import com.ixtavio.overseas.ad.cmn.base.R
import com.ixtavio.overseas.ad.cmn.base.delegate.AdFrequencyDelegate
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate
import com.ixtavio.overseas.ad.cmn.base.utils.NoDoubleClickListener
import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout

abstract class AbsFloatTemplateAd(private val context: Context?, val adEntity: IAdEntity): AbstractTemplateAd(context), IViewMonitorListener {
    private val tag: String = "AbsFloatTemplateAd"

    /**
     * Side length in dp, converted through dp2px, used when the position has no configured display
     * size.
     */
    private val defaultSize = 60

    override fun buildTemplateView(context: Context): View {
        return buildTemplateView(context, null)
    }

    override fun buildTemplateView(context: Context, templateAdViewAttributes: TemplateAdViewAttributes?): View {
        if (templateAdViewAttributes != null) {
            // Only set when attributes are given; with null attributes the flag keeps its earlier
            // value and still reaches the click handler.
            needCheckScreenLock = templateAdViewAttributes.scene == 4
        }
        // The container is inflated on the first call and reused on later ones.
        if (templateAdViewRootContainer == null) {
            templateAdViewRootContainer = LayoutInflater.from(context).inflate(R.layout.templatead_float, null) as ViewGroup
        }
        try {
            resetContext(context)
            templateAdViewRootContainer?.apply {
                // Clearing first keeps a rebuild from stacking a second ImageView in the reused
                // container.
                removeAllViews()
                val adView = ImageView(context)
                var height = defaultSize
                adView.scaleType = ImageView.ScaleType.FIT_XY
                var width: Int
                // For example, a configured width of 48 gives a 48x48 dp icon, and no configured
                // size gives 60x60 dp.
                val posIdItem = AdStrategyDelegate.getPosIdInfoData(posId)
                val adSize = posIdItem?.autoDisplayPage?.autoDisplayAdSize
                if (adSize != null) {
                    // the float icon is square: both sides follow the configured width
                    width = adSize.width
                    height = adSize.width
                } else {
                    width = height
                }

                addView(adView, FrameLayout.LayoutParams(context.dp2px(width), context.dp2px(height)).apply {
                    gravity = Gravity.CENTER
                })
                AdImageUtils.loadImageIntoView(context, getImageUrl(), adView, null, context.getDrawable(R.drawable.ad_ic_default_float))
            }

            // NoDoubleClickListener filters repeated taps, and errors in the click path are logged
            // rather than thrown.
            templateAdViewRootContainer?.setOnClickListener(object: NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    try {
                        AdLogUtils.d(getTag(), "onViewClickListener...$mMixAdActionTemplateDelegate")
                        // needCheckScreenLock carries the scene check from buildTemplateView into
                        // the click handling.
                        MixAdClickActionUtil.onMixAdClick(mContext, "7", adEntity, mMixAdActionTemplateDelegate, needCheckScreenLock)
                        onAdClick()
                    } catch (e: Exception) {
                        AdLogUtils.w(getTag(), "onViewClickListener...", e)
                    }
                }
            })
            (templateAdViewRootContainer as? AdFrameLayout)?.openViewMonitor(adEntity.posId, true,this)
        } catch (e: Exception) {
            // Any failure while building is only logged, so the container is still styled and
            // returned below.
            AdLogUtils.e(getTag(), "buildTemplateView", e)
        }
        // This runs outside the try, so the background is cleared even when building failed.
        templateAdViewRootContainer?.setBackgroundColor(Color.TRANSPARENT)
        return templateAdViewRootContainer!!
    }

    override fun onExpose() {
        // Starts empty so the error logs in the catch can still print it if getPosId throws.
        var posId = ""
        try {
            posId = getPosId()
            AdLogUtils.i(getTag(), "onExpose ====> posId:$posId")
            MixReportUtils.recordAdExpEvent(mContext, adEntity)
            AdFrequencyDelegate.recordAdExpTime(mContext, getPosId())
            (templateAdViewRootContainer as? AdFrameLayout)?.closeViewMonitor()
            onAdExpose()
        } catch (e: Exception) {
            AdLogUtils.e(getTag(), "onExpose err!! ===> posId:$posId ", e)
            AdLogUtils.e(getTag(), "onExpose err!! ===> posId:$posId ad:$adEntity")
        }
    }

    /**
     * Cover changes reported by the monitor are ignored.
     */
    override fun isViewCover(isCover: Boolean) {}

    override fun getPkg(): String {
        // A null package becomes an empty string.
        return (adEntity.pkg ?: "")
    }

    override fun getPosId(): String {
        // A null position id becomes an empty string, which is also what the strategy and
        // frequency lookups then receive.
        return (adEntity.posId ?: "")
    }

    abstract fun getImageUrl(): String

    protected abstract fun getTag():String

    override fun destroy() {
        // The close report is skipped when mIsDestroy is already true.
        if (!mIsDestroy)
            MixReportUtils.reportClose(mContext, adEntity)
        templateAdViewRootContainer?.apply {
            (this as? AdFrameLayout)?.closeViewMonitor()
            removeAllViews()
            // Zeroing the layout size collapses the slot the emptied container still occupies in
            // its parent; a container never added to a parent has no layout params to zero.
            layoutParams?.height = 0
            layoutParams?.width = 0
        }
        // Runs after the container is emptied and collapsed.
        super.destroy()
    }
}
