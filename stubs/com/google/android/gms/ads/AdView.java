// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): a banner. A load answers on
// the main looper (ids that are empty or end in "nofill" fail) and fills the view with a plain
// label of the ad size; the impression comes once the loaded view is on a window; a tap on it is a
// click (onAdClicked, then onAdOpened).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = LoadAdError.of(adUnitId);
            if (error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Banner test ad " + adSize + "\n" + adUnitId);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.rgb(255, 224, 130));
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            });
            float density = getResources().getDisplayMetrics().density;
            // A missing ad size falls back to full width here; Google Mobile Ads throws
            // IllegalStateException when the size or unit id is unset.
            addView(label, adSize == null ? new LayoutParams(-1, -2)
                : new LayoutParams(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density), Gravity.CENTER));
            responseInfo = new ResponseInfo(adUnitId);
            impressed = false;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            impressIfShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::impressIfShown);
    }

    private void impressIfShown() {
        if (responseInfo != null && !impressed && isAttachedToWindow() && adListener != null) {
            impressed = true;
            adListener.onAdImpression();
        }
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
        responseInfo = null;
    }
}
