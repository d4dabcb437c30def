/*
 * Wraps an AppLovin MaxAdView banner and ties its auto-refresh to visibility. Refresh starts when
 * the view attaches to a window or the bound activity resumes, and stops on detach or pause.
 * Activity binding works only on API 29 and later, where an Activity accepts lifecycle callbacks
 * itself. The activity is held weakly so that it can later be unregistered. destroy undoes both
 * the lifecycle and the attach registrations before destroying the view. The ad id, height and
 * position values all come from the view or the constructor.
 */
package com.ixtavio.overseas.ad.third.interapi.banner

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxAdView
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.interapi.BannerAdBase
import java.lang.ref.WeakReference

/**
 * @Description: applovin Banner
 */
class MaxBanner(private var maxAdView: MaxAdView?, private val adPosType: Int, private val adPosStyle : Int ) : BannerAdBase(adPosType, adPosStyle) {

    private val tag = "MaxBanner"

    /**
     * Holds the last bound activity only so the callbacks can be removed from it; it does not keep
     * the activity alive.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Unregisters from any earlier activity first, so rebinding never leaves callbacks on an old
     * activity or registers them twice. Below API 29, or with a null activity, nothing is bound
     * and refresh follows the attach state alone.
     */
    override fun bindActivityLifeCycle(activity: Activity?) {
        OverseasAdLoaderLogger.i(tag, "bindLifeCycle ===> $activity")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            unregisterLifecycle()
            activityRef = WeakReference(activity)
            activity.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    /**
     * Removes nothing if the activity has already been collected, since get returns null.
     */
    private fun unregisterLifecycle() {
        OverseasAdLoaderLogger.i(tag, "unregisterActivityLifecycleCallbacks  ===> ")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activityRef?.get()?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    /**
     * Attaching starts refresh and detaching stops it, so a banner off screen does not keep
     * refreshing.
     */
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            OverseasAdLoaderLogger.i(tag, "onAttachStateChangeListener  ===> onViewAttachedToWindow: $v")
            startRefresh()
        }

        override fun onViewDetachedFromWindow(v: View) {
            OverseasAdLoaderLogger.i(tag, "onAttachStateChangeListener  ===> onViewDetachedFromWindow: $v")
            stopRefresh()
        }
    }


    /**
     * Registered on a single activity, so only that activity's events arrive; only resume and
     * pause change refresh, and the rest are just logged.
     */
    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                OverseasAdLoaderLogger.i(
                    tag,
                    "activityLifecycleCallbacks  ===> onActivityCreated: $activity"
                )
            }

            override fun onActivityStarted(activity: Activity) {
                OverseasAdLoaderLogger.i(
                    tag,
                    "activityLifecycleCallbacks  ===> onActivityStarted: $activity"
                )
            }

            override fun onActivityResumed(activity: Activity) {
                OverseasAdLoaderLogger.i(
                    tag,
                    "activityLifecycleCallbacks  ===> onActivityResumed: $activity"
                )
                startRefresh()
            }

            override fun onActivityPaused(activity: Activity) {
                OverseasAdLoaderLogger.i(
                    tag,
                    "activityLifecycleCallbacks  ===> onActivityPaused: $activity"
                )
                stopRefresh()
            }

            override fun onActivityStopped(activity: Activity) {
                OverseasAdLoaderLogger.i(
                    tag,
                    "activityLifecycleCallbacks  ===> onActivityStopped: $activity"
                )

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                OverseasAdLoaderLogger.i(
                    tag,
                    "activityLifecycleCallbacks  ===> onActivitySaveInstanceState: $activity"
                )

            }

            override fun onActivityDestroyed(activity: Activity) {
                OverseasAdLoaderLogger.i(
                    tag,
                    "activityLifecycleCallbacks  ===> onActivityDestroyed: $activity"
                )

            }
        }

    /**
     * Property initializers run in declaration order, so attachListener must stay declared above
     * this block or it would still be null here.
     */
    init {
        maxAdView?.addOnAttachStateChangeListener(attachListener)
    }


    /**
     * Does nothing when the view is null; it can be called again after stopRefresh.
     */
    fun startRefresh() {
        OverseasAdLoaderLogger.i(tag, "startAutoRefresh ===> ")

        maxAdView?.startAutoRefresh()
    }

    /**
     * Runs the base cleanup first, then removes both registrations so that no later lifecycle or
     * attach event calls into the destroyed view. maxAdView is not nulled, so getAdView still
     * returns it.
     */
    override fun destroy() {
        super.destroy()
        OverseasAdLoaderLogger.i(tag, "destroy ===> ")
        unregisterLifecycle()
        maxAdView?.removeOnAttachStateChangeListener(attachListener)
        maxAdView?.destroy()
    }

    /**
     * The extra parameter is set on every stop, just before stopAutoRefresh.
     */
    fun stopRefresh() {
        OverseasAdLoaderLogger.i(tag, "stopAutoRefresh ===> ")
        maxAdView?.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        maxAdView?.stopAutoRefresh()

    }

    /**
     * Empty string when there is no view.
     */
    override fun getAdId(): String {
        return maxAdView?.adUnitId ?: ""
    }

    override fun getAdSource(): String {
        return "applovin"
    }

    override fun getAdView(): View? {
        return maxAdView
    }

    override fun getAdPosStyle(): Int {
        return adPosStyle
    }

    override fun getAdPosType(): Int {
        return adPosType
    }

    /**
     * WRAP_CONTENT (-2) when the view or its layout params are missing; otherwise the params
     * height, which may be pixels (e.g. 150), MATCH_PARENT (-1) or WRAP_CONTENT.
     */
    override fun getBannerHeight(): Int {
        var bannerHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        maxAdView?.apply {
            layoutParams?.apply {
                bannerHeight = layoutParams.height
            }
        }
        return bannerHeight
    }

    /**
     * Always valid; this banner has no expiry check.
     */
    override fun isAdValid(): Boolean {
        return true
    }

    override fun getChannel(): Int {
        return Channel.APPLOVIN.value
    }
}
