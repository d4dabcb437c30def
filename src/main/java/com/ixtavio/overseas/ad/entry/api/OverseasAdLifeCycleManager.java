package com.ixtavio.overseas.ad.entry.api;

import android.content.Context;

import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper;

/**
 * Follows the app's activities for the SDK, so that the ads know the top activity.
 */
public final class OverseasAdLifeCycleManager {

    private OverseasAdLifeCycleManager() {
    }

    /**
     * ActivityStackHelper needs the media's context to follow activities. Ads that show need the
     * top activity it tracks.
     */
    public static void registerLifecycle(Context context) {
        ActivityStackHelper.register(context);
    }
}
