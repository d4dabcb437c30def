/*
 * Fills a native template ad view from its IAdData. Each setter takes a view that may be null and
 * does nothing if it is null. For H5 ads the setter hides the view. Otherwise it fills the view
 * from getAdData() and, on clickable slots, sets a tag string and attaches the shared
 * getClickListener(). For H5 ads the media slot holds an OvAdWebView, which is kept in webView so
 * destroy() can release it. Other ads get an ImageView, and full-screen styles also sample the
 * image colour to tint two gradient mask views. The close view opens a feedback dialog whose
 * CloseFeedbackListener calls back into this object to report, close and possibly destroy it.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ixtavio.ad.overseas.base.utils.MonitorTrackEvent
import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.template.TemplateAdViewAttributes
import com.ixtavio.overseas.ad.api.utils.ADLogoParams
import com.ixtavio.overseas.ad.api.utils.ADLogoTvHelper
import com.ixtavio.overseas.ad.api.utils.AdFeedbackDialogInstance
import com.ixtavio.overseas.ad.api.utils.AdImageUtils
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.MixReportUtils
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil
import com.ixtavio.overseas.ad.api.utils.PaletteUtils
import com.ixtavio.overseas.ad.api.webview.OvAdWebView
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.cmn.base.utils.NoDoubleClickListener
import com.ixtavio.overseas.ad.cmn.base.widget.DownloadProgressButton

/**
 * 原生模版广告view实现
 */
class NativeTemplateAd(context: Context?, adData: IAdData) : AbsNativeTemplateAd(context, adData)  {

    private val TAG = "MixTemplateNativeAd"

    /**
     * Set only when setMediaView builds an H5 web view; it stays null for image ads and before
     * setMediaView runs.
     */
    private var webView: View? = null


    /**
     * Called from the web view's beforeJump callback, so one report is sent per navigation the
     * page starts. It sends a click-area report with fixed string codes, and the click-result and
     * jump flags are both set to "1".
     */
    private fun reportWebViewClick() {
        AdLogUtils.i(TAG, "onWebViewClick...")
        val previewReportParams = MonitorTrackEvent.Builder().setClickResultType("1").setJumpRet("1").build()
        MixReportUtils.reportClickArea(mContext.applicationContext, "11", "8", "1", previewReportParams, getAdData(), "")
    }

    /**
     * Base cleanup runs first, then any web view created by setMediaView is destroyed. The type
     * check is needed because the field is typed as a plain View.
     */
    override fun destroy() {
        super.destroy()
        val view = webView
        if (view != null && view is OvAdWebView) {
            view.destroy()
        }
    }

    /**
     * INVISIBLE hides the AdChoices container but keeps its layout space, unlike the GONE used by
     * the other setters.
     */
    override fun setAdChoicesView(adChoicesView: ViewGroup?) {
        if (adChoicesView != null) {
            adChoicesView.visibility = ViewGroup.INVISIBLE
        }

    }

    /**
     * When the ad is not H5 and has a description, this method never sets the view to VISIBLE, so
     * the view keeps its layout visibility. An empty or null description hides the view and
     * attaches no click listener.
     */
    override fun setAdDescView(adDescView: TextView?) {
        if (adDescView != null) {
            if (OvAdStyleUtil.isH5Ad(getAdData())) {
                adDescView.visibility =  View.GONE
            } else {
                val adDesc = getAdData()?.adDesc
                if (TextUtils.isEmpty(adDesc)) {
                    adDescView.setVisibility(View.GONE)
                } else {
                    adDescView.setText(adDesc)
                    adDescView.setTag("8")
                    adDescView.setOnClickListener(getClickListener())
                }
            }
        }
    }

    /**
     * The whole root is registered with the base class as a not-clickable area of kind OTHER.
     */
    override fun setAdRootView(view: ViewGroup?) {
        if (view != null) {
            setNotClickableArea(view, ChannelPlacement.AdNotClickableArea.OTHER)
        }
    }

    /**
     * The ad label is built with ADLogoParams type 2 from the ad text plus the compliance erid and
     * advertiser URL. A null complianceInfo passes nulls for both.
     */
    override fun setAdTextView(adTextView: TextView?) {
        if (adTextView != null) {
            if (OvAdStyleUtil.isH5Ad(getAdData())) {
                adTextView.visibility = View.GONE
            } else {
                val complianceInfo = getAdData()?.complianceInfo
                ADLogoTvHelper.setAdLogoTvInfo(adTextView,
                        ADLogoParams.Builder().setType(2)
                                .setOnlyShowInRussia(false).setContent(getAdData()?.adText)
                                .setErId(complianceInfo?.getErid()).setUrl(complianceInfo?.getAdvertiserInfoUrl()).build()
                )
            }
        }
    }

    /**
     * The advertiser name is shown but registered as a not-clickable ADVERTISER area, so it gets
     * no click listener here.
     */
    override fun setAdvertiserView(advertiserView: TextView?) {
        if (advertiserView != null) {
            if (OvAdStyleUtil.isH5Ad(getAdData())) {
                advertiserView.visibility = View.GONE
            } else {
                advertiserView.text = getAdData()?.advertiser
                setNotClickableArea(advertiserView, ChannelPlacement.AdNotClickableArea.ADVERTISER)
            }
        }
    }

    /**
     * Button binding is posted to the view's queue, so it runs on the UI thread after this call
     * returns rather than inline.
     */
    override fun setCallToActionView(callToActionView: DownloadProgressButton?, templateAdViewAttributes: TemplateAdViewAttributes?) {
        if (OvAdStyleUtil.isH5Ad(getAdData())) {
            if (callToActionView != null) {
                callToActionView.visibility = View.GONE
            }
        } else {
            if (callToActionView != null) {
                callToActionView.post({
                    bindCallToActionButton(callToActionView, this@NativeTemplateAd)
                })
            }
        }
    }

    /**
     * NoDoubleClickListener filters repeated taps. Each accepted tap opens the dialog with a new
     * CloseFeedbackListener tied to this ad and these attributes.
     */
    override fun setCloseView(closeView: ImageView?, templateAdViewAttributes: TemplateAdViewAttributes) {
        if (closeView != null) {
            closeView.setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View) {
                    AdFeedbackDialogInstance.showAdFeedbackDialog(mContext,
                            CloseFeedbackListener(this@NativeTemplateAd, templateAdViewAttributes), templateAdViewAttributes)
                    AdLogUtils.d(TAG, "click closeView...")
                }
            })
        }
    }

    override fun setHeadlineView(headlineView: TextView?) {
        if (headlineView != null) {
            if (OvAdStyleUtil.isH5Ad(getAdData())) {
                headlineView.visibility = View.GONE
            } else {
                headlineView.text = getAdData()?.title
                headlineView.ellipsize = TextUtils.TruncateAt.END
                headlineView.tag = "1"
                headlineView.setOnClickListener(getClickListener())
            }
        }
    }

    /**
     * Builds the media content inside the container. It is a web view for H5 ads and an image
     * otherwise.
     */
    override fun setMediaView(mediaContainer: ViewGroup?) {
        if (mediaContainer != null) {
            val isH5Ad = OvAdStyleUtil.isH5Ad(getAdData())
            if (isH5Ad) {
                val adWebView = OvAdWebView(mContext)
                webView = adWebView
                adWebView.apply {
                    // Script bridge and page load happen only when ad data exists. A missing
                    // targetUrl or picUrl becomes "", and h5Engine equal to 1 becomes the boolean
                    // flag.
                    if (getAdData() != null) {
                        addJavascriptInterface(getAdData())
                        loadUrl(getAdData()?.targetUrl ?: "", getAdData()?.picUrl ?: "",
                                getAdData()?.h5Engine == 1,
                                object : OvAdWebView.WebJumpCallback {
                                    override fun beforeJump(jumpUrl: String) {
                                        AdLogUtils.d(TAG, "beforeJump-->jumpUrl:$jumpUrl")
                                        reportWebViewClick()
                                    }

                                    override fun afterJump(jumpUrl: String) {
                                        AdLogUtils.d(TAG, "afterJump-->jumpUrl:$jumpUrl")
                                    }
                                })
                    }
                }
                // The web view is added to fill the container even when there is no ad data, in
                // which case it stays unloaded.
                mediaContainer.addView(adWebView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            } else {
                // FIT_XY stretches the image to the full container, ignoring its aspect ratio; tag
                // "2" marks the media image for the click listener.
                val view = ImageView(mediaContainer.context)
                view.adjustViewBounds = true
                view.scaleType = ImageView.ScaleType.FIT_XY
                view.tag = "2"
                mediaContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                view.setOnClickListener(getClickListener())
                var url = ""
                if (getAdData() != null) {
                    url = getAdData()?.picUrl ?: ""
                }
                // The fail drawable is shown by AdImageUtils when the picUrl load fails, including
                // an empty URL.
                val errorDrawable = mediaContainer.context.getDrawable(com.ixtavio.overseas.ad.cmn.base.R.drawable.ad_bg_media_fail)
                AdImageUtils.loadImageIntoView(mediaContainer.context, url, view, errorDrawable)
                // 全屏样式，获取主图主色调设置蒙版
                if (OvAdStyleUtil.isFullScreenAd(getAdData()?.posType, getAdData()?.posStyle)) {
                    // This second Glide load only feeds colour sampling. It decodes the same URL
                    // as a bitmap capped at 320x640, and DiskCacheStrategy.RESOURCE caches that
                    // resized result.
                    Glide.with(mediaContainer.context)
                            .asBitmap()
                            .override(320, 640)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .load(url)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    // A one-element array is used as a mutable holder so the
                                    // palette lambda can write the chosen colour. It starts as
                                    // black, which is the mask colour if no swatch is found.
                                    val array = intArrayOf(Color.BLACK)
                                    try {
                                        // The finally block applies the mask even if palette
                                        // generation throws, using whatever colour the array holds
                                        // at that moment; the palette callback, which may come
                                        // later, applies the picked colour again.
                                        Palette.from(resource).maximumColorCount(2).clearFilters().generate(Palette.PaletteAsyncListener { palette -> pickMaskColor(array, palette); setMaskGradient(array[0]) })
                                    } catch (e: Exception) {
                                        AdLogUtils.e(TAG, "", e)
                                    } finally {
                                        setMaskGradient(array[0])
                                    }
                                }

                                // Keeps the hue of the best swatch but forces saturation to 1 and
                                // lightness to 0.1, giving a very dark, fully saturated tint. For
                                // example, a swatch with HSL (200, 0.4, 0.7) becomes (200, 1.0,
                                // 0.1), a near-black blue. A null swatch leaves the colour
                                // unchanged.
                                private fun pickMaskColor(color: IntArray, palette: Palette?) {
                                    val swatch = PaletteUtils.getBestColor(palette)
                                    AdLogUtils.d(TAG, "swatch:$swatch")
                                    if (swatch != null) {
                                        val hsl = swatch.hsl
                                        hsl[1] = 1.0f
                                        hsl[2] = 0.1f
                                        color[0] = ColorUtils.HSLToColor(hsl)
                                    }
                                }
                            })
                }
                AdLogUtils.d(TAG, "setMediaView url >> $url")
            }
        }
        // Runs on every path, including a null container, so the base is told the media step
        // finished either way.
        onMediaViewSet()
    }

    /**
     * The text may be null, and tag "9" marks this button for the shared click listener.
     */
    override fun setMoreBtnView(moreBtnView: TextView?) {
        if (moreBtnView != null) {
            if (OvAdStyleUtil.isH5Ad(getAdData())) {
                moreBtnView.visibility = View.GONE
            } else {
                val moreBtnText = getAdData()?.moreBtnText
                moreBtnView.text = moreBtnText
                moreBtnView.tag = "9"
                moreBtnView.setOnClickListener(getClickListener())
            }
        }
    }

    /**
     * Top mask fades from alpha 51 of 255 (about 20%) at the top edge to fully clear. Bottom mask
     * goes from alpha 204 (80%) at the bottom, through 128 (50%), to clear going upward. With
     * black this darkens both edges behind overlaid text. Any exception, including from reaching
     * the mask views, is logged and the masks are left as they were.
     */
    private fun setMaskGradient(maskColor: Int) {
        try {
            val colorsTop = intArrayOf(ColorUtils.setAlphaComponent(maskColor, 51), ColorUtils.setAlphaComponent(maskColor, 0))
            val gradientDrawableTop = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsTop)
            gradientDrawableTop.gradientType = GradientDrawable.LINEAR_GRADIENT
            gradientDrawableTop.shape = GradientDrawable.RECTANGLE
            gradientDrawableTop.setDither(true)
            val colorsBottom = intArrayOf(ColorUtils.setAlphaComponent(maskColor, 204), ColorUtils.setAlphaComponent(maskColor, 128), ColorUtils.setAlphaComponent(maskColor, 0))
            val gradientDrawableBottom = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorsBottom)
            gradientDrawableBottom.gradientType = GradientDrawable.LINEAR_GRADIENT
            gradientDrawableBottom.shape = GradientDrawable.RECTANGLE
            gradientDrawableBottom.setDither(true)
            val maskLayerTopView = templateAdViewImpl.maskLayerTopView
            val maskLayerBottomView = templateAdViewImpl.maskLayerBottomView
            maskLayerTopView.background = gradientDrawableTop
            maskLayerBottomView.background = gradientDrawableBottom
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
    }

    companion object {
        /**
         * Static helper that takes the ad as a parameter. It is called from the posted runnable,
         * and it catches Throwable so a binding failure is only logged.
         */
        private fun bindCallToActionButton(buttonView: DownloadProgressButton, source: NativeTemplateAd) {
            try {
                buttonView.setIsNormal(false)
                val data = source.getAdData()
                AdLogUtils.d(
                        "MixTemplateNativeAd", "setCallToActionView..." + data?.btnText
                        + ", currentStatus=" + source.buttonStatus
                )
                buttonView.tag = "3"
                buttonView.setOnClickListener(source.getClickListener())
                // Status 2 shows the resume state. Any other status shows the ad's button text in
                // state 0. The saved progress is applied in both cases.
                if (source.buttonStatus == 2) {
                    buttonView.setCurrentResume()
                    buttonView.setState(2)
                } else {
                    buttonView.setCurrentText(source.getAdData()?.btnText)
                    buttonView.setState(0)
                }
                buttonView.setProgress(source.progress)
            } catch (e: Throwable) {
                AdLogUtils.e("MixTemplateNativeAd", e)
            }
        }
    }
}
