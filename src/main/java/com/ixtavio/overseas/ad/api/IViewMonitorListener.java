package com.ixtavio.overseas.ad.api;

/**
 * Told by a ViewMonitor when its view is covered or uncovered, and once when it is exposed.
 */
public interface IViewMonitorListener {

    /**
     * May be called many times as the view's cover state changes.
     */
    void isViewCover(boolean isCover);

    void onExpose();
}
