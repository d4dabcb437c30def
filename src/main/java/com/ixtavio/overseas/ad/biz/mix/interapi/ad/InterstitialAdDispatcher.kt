package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import com.ixtavio.overseas.ad.api.IInterstitialAdAction

/**
 * Hands the shown interstitial's action to its screen (MixInterstitialAdActivity): one slot, as
 * one interstitial shows at a time.
 */
object InterstitialAdDispatcher {
    /**
     * Volatile so the screen sees an action registered on another thread. A new registration
     * replaces the old one.
     */
    @Volatile
    private var action: IInterstitialAdAction? = null

    @JvmStatic
    fun registerAction(action: IInterstitialAdAction) {
        this.action = action
    }

    @JvmStatic
    fun getAction(): IInterstitialAdAction? = action

    @JvmStatic
    fun destroy() {
        // Clears whatever is registered, not one particular action.
        action = null
    }
}
