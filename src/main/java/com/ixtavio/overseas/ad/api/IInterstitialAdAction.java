package com.ixtavio.overseas.ad.api;

import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout;

/**
 * What the SDK's own interstitial screen reports back to its ad.
 */
public interface IInterstitialAdAction {

    /**
     * The layout passed in is the view the ad was exposed in.
     */
    void onAdExpose(AdFrameLayout adFrameLayout);

    void onAdClick();

    void onAdDismissed();
}
