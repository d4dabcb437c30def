/*
 * Receives a loaded interstitial ad, or the error its load ended with.
 */
package com.ixtavio.overseas.ad.api;

public interface IInterstitialAdListener {

    void onInterstitialAdLoaded(IInterstitialAd interstitialAd);

    void onError(IErrorResult errorResult);
}
