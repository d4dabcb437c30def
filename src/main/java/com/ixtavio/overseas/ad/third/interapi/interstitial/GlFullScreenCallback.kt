package com.ixtavio.overseas.ad.third.interapi.interstitial

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.third.interapi.AdBase

/**
 * The show events of a Google interstitial or rewarded ad, reported and handed to the ad's
 * listener; the ad is destroyed after its dismiss has been handed on.
 */
internal class GlFullScreenCallback(private val ad: AdBase) : FullScreenContentCallback() {

    /**
     * The exposure is recorded before the listener hears of it.
     */
    override fun onAdImpression() {
        EventReportUtils.recordAdExpEvent(ad)
        ad.adListener.onAdExpose()
    }

    override fun onAdClicked() {
        EventReportUtils.reportClick(ad)
        ad.adListener.onAdClick()
    }

    /**
     * Dismiss, then close, reach the listener before destroy, so both arrive while the ad is
     * intact.
     */
    override fun onAdDismissedFullScreenContent() {
        ad.adListener.onAdDismissed()
        ad.adListener.onAdClose()
        ad.destroy()
    }

    /**
     * A failed show only reports the error; the ad is not destroyed.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        ad.adListener.onAdError(adError.code, adError.message)
    }
}
