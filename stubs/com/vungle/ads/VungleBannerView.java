// Stand-in for the Vungle SDK (com.vungle.ads), which cannot be had here.
package com.vungle.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view. A filled load puts a plain text of the size in it; start and impression come
 * once the loaded view is in a window; a tap on it is a click; finishAd() empties it.
 */
public class VungleBannerView extends FrameLayout {
    private final VungleAdSize adSize;
    private final BaseAd bannerAd;
    private boolean impressed;

    public VungleBannerView(Context context, String placementId, VungleAdSize adSize) {
        super(context);
        this.adSize = adSize;
        bannerAd = new BaseAd(context, placementId) {
            @Override
            void onLoaded() {
                showBanner();
            }
        };
        setOnClickListener(v -> {
            BaseAdListener listener = bannerAd.getAdListener();
            if (bannerAd.loaded && listener != null) {
                listener.onAdClicked(bannerAd);
            }
        });
    }

    public BannerAdListener getAdListener() {
        return (BannerAdListener) bannerAd.getAdListener();
    }

    public void setAdListener(BannerAdListener adListener) {
        bannerAd.setAdListener(adListener);
    }

    public void load() {
        bannerAd.load();
    }

    public String getCreativeId() {
        return bannerAd.getCreativeId();
    }

    public void finishAd() {
        removeAllViews();
        bannerAd.loaded = false;
    }

    private void showBanner() {
        TextView text = new TextView(getContext());
        text.setText("Vungle banner\n" + bannerAd.placementId);
        text.setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        removeAllViews();
        addView(text, new LayoutParams(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density), Gravity.CENTER));
        post(this::impress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impress();
    }

    private void impress() {
        BaseAdListener listener = bannerAd.getAdListener();
        if (bannerAd.loaded && !impressed && isAttachedToWindow() && listener != null) {
            impressed = true;
            listener.onAdStart(bannerAd);
            listener.onAdImpression(bannerAd);
        }
    }
}
