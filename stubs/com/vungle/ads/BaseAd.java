// Stand-in for the Vungle SDK (com.vungle.ads), which cannot be had here.
package com.vungle.ads;

import android.content.Context;

import com.vungle.ads.internal.ui.AdActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An ad of one placement, with the listener its callbacks go to. load() answers on the main
 * looper: the no-fill error for an empty placement id or one ending in "nofill", else loaded.
 */
public abstract class BaseAd {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    final Context context;
    final String placementId;
    private BaseAdListener adListener;
    private String creativeId;
    private String eventId;
    boolean loaded;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public BaseAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getEventId() {
        return eventId;
    }

    /** True while a loaded ad is not yet played or finished. */
    public boolean canPlayAd() {
        return loaded;
    }

    public void load() {
        AdActivity.post(() -> {
            BaseAdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (AdActivity.noFill(placementId)) {
                listener.onAdFailedToLoad(this, new VungleError(VungleError.NO_FILL, "No fill"));
                return;
            }
            int id = NEXT_ID.incrementAndGet();
            creativeId = "creative-" + id;
            eventId = "event-" + id;
            loaded = true;
            onLoaded();
            listener.onAdLoaded(this);
        });
    }

    /** Runs once a load has filled, before onAdLoaded. */
    void onLoaded() {
    }
}
