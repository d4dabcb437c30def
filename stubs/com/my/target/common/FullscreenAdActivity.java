// Stand-in for the myTarget SDK (com.my.target), which cannot be had here: its full-screen screen,
// on which it shows its rewarded ads: the stand-ins' plain screen (adscreen.AdScreen), with its
// posting, under myTarget's name, and myTarget's own fill rule.
package com.my.target.common;

import adscreen.AdScreen;
import com.my.target.common.models.IAdLoadingError;

public class FullscreenAdActivity extends AdScreen {

    /** The stand-in's fill rule: a slot id of 0 or less gets no ad. */
    public static boolean noFill(int slotId) {
        return slotId <= 0;
    }

    /** The error of a load with no fill. */
    public static IAdLoadingError noAdError() {
        return new IAdLoadingError() {
            @Override
            public int getCode() {
                return 204;
            }

            @Override
            public String getMessage() {
                return "No ad";
            }

            @Override
            public String toString() {
                return "IAdLoadingError{code=204, message=No ad}";
            }
        };
    }
}
