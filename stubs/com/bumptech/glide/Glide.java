// Stand-in for Glide (com.bumptech.glide): loads an image URL off the main thread and hands the
// bitmap over on the main thread. See RequestBuilder.
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        // The context is ignored here, so requests are not tied to a lifecycle as in Glide.
        return new RequestManager();
    }
}
