// Stand-in for Google Mobile Ads' MediaContent (com.google.android.gms.ads): a native ad's media,
// here with no video.
package com.google.android.gms.ads;

public final class MediaContent {
    private final VideoController videoController = new VideoController();

    MediaContent() {
    }

    public boolean hasVideoContent() {
        return videoController.hasVideoContent();
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
