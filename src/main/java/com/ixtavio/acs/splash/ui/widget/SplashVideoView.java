package com.ixtavio.acs.splash.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.ixtavio.acs.splash.ui.listener.VideoPlayListener;

import java.io.File;

/**
 * Plays an app-open video from its local file in a VideoView and tells the listener of start, end
 * and error. The listener may be set after play(): it is read when each event comes.
 */
public class SplashVideoView {

    private VideoView videoView;
    private VideoPlayListener playListener;

    public SplashVideoView(Context context) {
        videoView = new VideoView(context);
    }

    /**
     * Returns false when there is no local file to play.
     */
    public boolean play(String path) {
        // The file is checked only here. After release() the view is gone and play always returns
        // false.
        if (videoView == null || path == null || path.isEmpty() || !new File(path).exists()) {
            return false;
        }
        videoView.setOnPreparedListener(mp -> {
            // Every play is muted; the volume is set again on each prepare.
            mp.setVolume(0f, 0f);
            if (playListener != null) {
                playListener.onPlayStart();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            if (playListener != null) {
                playListener.onPlayEnd();
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (playListener != null) {
                playListener.onPlayError(what, extra);
            }
            // True marks the error handled, so VideoView shows no error dialog of its own.
            return true;
        });
        videoView.setVideoURI(Uri.fromFile(new File(path)));
        videoView.start();
        return true;
    }

    public void setPlayListener(VideoPlayListener listener) {
        playListener = listener;
    }

    public View getVideoView() {
        return videoView;
    }

    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
            // Dropping the view makes later play calls return false and getVideoView return null.
            videoView = null;
        }
        playListener = null;
    }
}
