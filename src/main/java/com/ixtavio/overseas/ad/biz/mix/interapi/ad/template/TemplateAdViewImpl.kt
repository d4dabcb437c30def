/*
 * Holds typed references to the children of an inflated native template, each looked up once, at
 * construction, by requireViewById on the given root. requireViewById throws when an id is absent.
 * As a result, a root that lacks any of these eleven ids fails at construction instead of later,
 * when a view is bound.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad.template

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixtavio.overseas.ad.cmn.base.R
import com.ixtavio.overseas.ad.cmn.base.widget.DownloadProgressButton

/**
 * The views of the native template layout (templatead_native).
 */
class TemplateAdViewImpl(val rootView: ViewGroup) {
    val mediaContainer: ViewGroup = rootView.requireViewById<ViewGroup>(R.id.ad_native_media)
    val maskLayerTopView: View = rootView.requireViewById<View>(R.id.ad_native_mask_top)
    val maskLayerBottomView: View = rootView.requireViewById<View>(R.id.ad_native_mask_bottom)
    val adChoicesView: ViewGroup = rootView.requireViewById<ViewGroup>(R.id.ad_native_choices)
    val headlineView: TextView = rootView.requireViewById<TextView>(R.id.ad_native_headline)
    val descView: TextView = rootView.requireViewById<TextView>(R.id.ad_native_desc)
    val adTextView: TextView = rootView.requireViewById<TextView>(R.id.ad_native_label)
    val advertiserView: TextView = rootView.requireViewById<TextView>(R.id.ad_native_advertiser)
    /**
     * The cta id must name a DownloadProgressButton in the layout. That gives access to its
     * progress fill and resume text. Any other view type fails the cast at construction.
     */
    val callToActionView: DownloadProgressButton = rootView.requireViewById<DownloadProgressButton>(R.id.ad_native_cta)
    val moreBtnView: TextView = rootView.requireViewById<TextView>(R.id.ad_native_more)
    val closeView: ImageView = rootView.requireViewById<ImageView>(R.id.ad_native_close)
}
