/*
 * Receives a loaded app-open ad, or the error its load ended with.
 */
package com.ixtavio.overseas.ad.api;

public interface IAppOpenAdListener {

    void onAppOpenAdLoaded(IAppOpenAd appOpenAd);

    void onError(IErrorResult errorResult);
}
