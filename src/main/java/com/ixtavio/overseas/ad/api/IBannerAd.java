/*
 * A banner ad: its view and height for the media to place, and an activity to bind to.
 */
package com.ixtavio.overseas.ad.api;

import android.app.Activity;
import android.view.View;

public interface IBannerAd extends IBaseAd {

    View getAdView();

    int getBannerHeight();

    void bindActivityLifeCycle(Activity activity);
}
