// Stand-in for the myTarget SDK (com.my.target), which cannot be had here.
package com.my.target.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.common.FullscreenAdActivity;
import com.my.target.common.models.IAdLoadingError;

/**
 * A banner view. A filled load puts a plain text of the size in it; onShow comes once the loaded
 * view is in a window; a tap on it is a click.
 */
public class MyTargetView extends FrameLayout {

    /** A banner size in dp. */
    public static class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);
        public static final AdSize ADSIZE_300x250 = new AdSize(300, 250);

        private final int width;
        private final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView myTargetView);

        void onNoAd(IAdLoadingError error, MyTargetView myTargetView);

        void onShow(MyTargetView myTargetView);

        void onClick(MyTargetView myTargetView);
    }

    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private MyTargetViewListener listener;
    private boolean loaded;
    private boolean shown;

    public MyTargetView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onClick(this);
            }
        });
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        FullscreenAdActivity.post(() -> {
            if (listener == null) {
                return;
            }
            // Fill here depends only on the slot id (0 or less gets no ad), with no request made.
            // myTarget instead asks its ad server for the slot.
            if (FullscreenAdActivity.noFill(slotId)) {
                listener.onNoAd(FullscreenAdActivity.noAdError(), this);
                return;
            }
            // A plain text of the slot takes the place of the ad, where myTarget renders the
            // creative its server sends.
            TextView text = new TextView(getContext());
            text.setText("myTarget banner\nslot " + slotId);
            text.setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(text, new LayoutParams(Math.round(adSize.width * density), Math.round(adSize.height * density), Gravity.CENTER));
            loaded = true;
            listener.onLoad(this);
            show();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        show();
    }

    private void show() {
        if (loaded && !shown && isAttachedToWindow() && listener != null) {
            shown = true;
            listener.onShow(this);
        }
    }

    public void destroy() {
        removeAllViews();
        listener = null;
        loaded = false;
    }
}
