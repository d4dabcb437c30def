/*
 * Receives the error when a request for icon ads fails.
 */
package com.ixtavio.overseas.ad.api;

public interface IIconAdsListener {

    void onAdsLoadError(IErrorResult errorResult);
}
