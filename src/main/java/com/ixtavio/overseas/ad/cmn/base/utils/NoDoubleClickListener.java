package com.ixtavio.overseas.ad.cmn.base.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming sooner than MIN_CLICK_DELAY_TIME after the last
 * one it passed on.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000L;

    /**
     * Starting at minus the delay lets the first click through even in the first second after
     * boot.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        // elapsedRealtime is monotonic, so a change of the wall clock cannot block or free clicks.
        // Clicks at 5000, 5600 and 6000 pass at 5000 and 6000; the dropped 5600 does not restart
        // the wait.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
