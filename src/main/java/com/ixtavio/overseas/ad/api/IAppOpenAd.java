package com.ixtavio.overseas.ad.api;

import android.app.Activity;

import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate;

/**
 * An app-open ad as the media holds it: whether it is loaded, and showing it on an activity.
 */
public interface IAppOpenAd extends IBaseAd {

    boolean isLoaded();

    void show(Activity activity);

    /**
     * Only the SDK's own app-open ads act on clicks through this delegate; the others ignore it.
     */
    default void setMixAdActionTemplateDelegate(IMixAdActionTemplateDelegate mixAdActionTemplateDelegate) {
    }
}
