/*
 * Decides whether a material url points to a video by its file suffix, and sets a view's
 * background only when the view exists.
 */
package com.ixtavio.acs.base.ad.api.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Locale;

public final class Utils {

    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".webm", ".mkv", ".m3u8"};

    private Utils() {
    }

    /**
     * A material url is a video when its path, query left aside, ends with a video suffix.
     */
    public static boolean isVideoAd(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        int query = url.indexOf('?');
        // The query is cut before lowercasing, so "clip.MP4?x=1" gives the path "clip.mp4", which
        // ends with ".mp4" and counts as video.
        String path = (query >= 0 ? url.substring(0, query) : url).toLowerCase(Locale.ROOT);
        for (String suffix : VIDEO_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null view is skipped silently.
     */
    public static void setBackgroundOfVersion(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
