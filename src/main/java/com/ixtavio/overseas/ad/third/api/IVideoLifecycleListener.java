/*
 * Defines the callbacks for a native ad's video playback (start, play, pause, end and mute
 * changes), plus one shared no-op instance.
 */
package com.ixtavio.overseas.ad.third.api;

/**
 * Video events of a native ad's media. NONE ignores them all.
 */
public interface IVideoLifecycleListener {
    /**
     * One shared instance with empty bodies, usable wherever a listener is required but nothing
     * should react.
     */
    IVideoLifecycleListener NONE = new IVideoLifecycleListener() {
        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoPlay() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoEnd() {
        }

        @Override
        public void onVideoMute(boolean isMute) {
        }
    };

    void onVideoStart();

    void onVideoPlay();

    void onVideoPause();

    void onVideoEnd();

    void onVideoMute(boolean isMute);
}
