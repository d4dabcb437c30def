/*
 * Receives the start, end and error events of SplashVideoView's playback.
 */
package com.ixtavio.acs.splash.ui.listener;

public interface VideoPlayListener {
    void onPlayStart();

    void onPlayEnd();

    void onPlayError(int what, int extra);
}
