// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A native ad rendered plainly: title, body and call to action, one text each. */
public class MaxNativeAdView extends LinearLayout {
    private Runnable onAttached;

    MaxNativeAdView(MaxNativeAd nativeAd, Context context) {
        super(context);
        setOrientation(VERTICAL);
        for (String text : new String[]{nativeAd.getTitle(), nativeAd.getBody(), nativeAd.getCallToAction()}) {
            TextView view = new TextView(context);
            view.setText(text);
            addView(view);
        }
    }

    /** Runs once, when the view is first in a window. */
    void setOnFirstAttached(Runnable onAttached) {
        this.onAttached = onAttached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Runnable run = onAttached;
        onAttached = null;
        if (run != null) {
            run.run();
        }
    }
}
