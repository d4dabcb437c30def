/*
 * Holds process-wide state for an app-open ad shown in its own activity, and forwards that ad's
 * lifecycle events to one of two listeners picked by an integer type. MixAppOpenAd fills this
 * state before it starts the activity: it stores the ad data under its position id, sets the outer
 * listener and sets the action template delegate. Every dispatch method reads the listener fields
 * at call time, so an event that fires before a listener is set, or after destroy, is dropped.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import com.ixtavio.overseas.ad.api.IAdListener
import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData

// type 0 routes events to the outer listener, type 1 to the inner one
object AppOpenAdDispatcher {
    /**
     * Held by a singleton, so each listener and the delegate stay referenced until they are
     * replaced or destroy sets them to null.
     */
    private var outerAdListener: IAdListener? = null
    private var innerAdListener: IAdListener? = null
    private var mixAdActionTemplateDelegate: IMixAdActionTemplateDelegate? = null

    /**
     * Keyed by position id; destroy leaves this map untouched, so an entry lasts until the same
     * position id is stored again.
     */
    private val adDataMap: MutableMap<String, AdData> = mutableMapOf()

    @JvmStatic
    fun setInnerAdListener(listener: IAdListener?) {
        this.innerAdListener = listener
    }

    @JvmStatic
    fun dispatchAdExpose(type: Int?) {
        AdLogUtils.d("AppOpenAdListener", "onAdExpose...type=$type, outerAdListener=$outerAdListener, innerAdListener=$innerAdListener")
        // A null type, or any value other than 0 or 1, takes the empty branch and the event is
        // silently dropped, as it is when the chosen listener is null.
        when(type) {
            0 -> {
                this.outerAdListener?.onAdExpose()
            }
            1 -> {
                this.innerAdListener?.onAdExpose()
            }
            else -> {}
        }
    }

    /**
     * Returns the live map rather than a copy, so an entry written through it is seen by every
     * later reader.
     */
    fun getAdDataMap(): MutableMap<String, AdData> {
        return adDataMap
    }

    fun getMixAdActionTemplateDelegate(): IMixAdActionTemplateDelegate? {
        return mixAdActionTemplateDelegate
    }

    @JvmStatic
    fun setMixAdActionTemplateDelegate(mixAdActionTemplateDelegate: IMixAdActionTemplateDelegate?) {
        this.mixAdActionTemplateDelegate = mixAdActionTemplateDelegate
    }

    @JvmStatic
    fun setOuterAdListener(listener: IAdListener?) {
        this.outerAdListener = listener
    }

    @JvmStatic
    fun dispatchAdDismissed(type: Int?) {
        AdLogUtils.d("AppOpenAdListener", "onAdDismissed...type=$type, outerAdListener=$outerAdListener, innerAdListener=$innerAdListener")
        when(type) {
            0 -> {
                this.outerAdListener?.onAdDismissed()
            }
            1 -> {
                this.innerAdListener?.onAdDismissed()
            }
            else -> {}
        }
    }

    /**
     * Clears the listeners and the delegate but not the ad-data map.
     */
    @JvmStatic
    fun destroy() {
        AdLogUtils.d("AppOpenAdListener", "destroy...")
        this.outerAdListener = null
        this.innerAdListener = null
        this.mixAdActionTemplateDelegate = null
    }

    @JvmStatic
    fun dispatchAdClose(type: Int?) {
        AdLogUtils.d("AppOpenAdListener", "onAdClose...type=$type, outerAdListener=$outerAdListener, innerAdListener=$innerAdListener")
        when(type) {
            0 -> {
                this.outerAdListener?.onAdClose()
            }
            1 -> {
                this.innerAdListener?.onAdClose()
            }
            else -> {}
        }
    }
    @JvmStatic
    fun dispatchAdClick(type: Int?) {
        AdLogUtils.d("AppOpenAdListener", "onAdClick...type=$type, outerAdListener=$outerAdListener, innerAdListener=$innerAdListener")
        when(type) {
            0 -> {
                this.outerAdListener?.onAdClick()
            }
            1 -> {
                this.innerAdListener?.onAdClick()
            }
            else -> {}
        }
    }
    @JvmStatic
    fun dispatchAdError(type: Int?, errCode: Int, errMsg: String?) {
        AdLogUtils.d("AppOpenAdListener", "onAdError...type=$type, outerAdListener=$outerAdListener, innerAdListener=$innerAdListener")
        when(type) {
            0 -> {
                this.outerAdListener?.onAdError(errCode, errMsg)
            }
            1 -> {
                this.innerAdListener?.onAdError(errCode, errMsg)
            }
            else -> {}
        }
    }

}
