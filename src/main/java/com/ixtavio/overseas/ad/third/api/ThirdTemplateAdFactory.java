/*
 * Builds the channel-specific template wrapper for a loaded ad. Native ads are matched by channel
 * number, any banner ad gets the single banner template, and every other case yields null.
 */
package com.ixtavio.overseas.ad.third.api;

import android.content.Context;

import com.ixtavio.overseas.ad.api.IBannerAd;
import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.api.INativeAd;
import com.ixtavio.overseas.ad.api.template.AbstractTemplateAd;
import com.ixtavio.overseas.ad.third.interapi.template.FbTemplateAd;
import com.ixtavio.overseas.ad.third.interapi.template.GoogleTemplateAd;
import com.ixtavio.overseas.ad.third.interapi.template.NativeTemplateAdChannel9;
import com.ixtavio.overseas.ad.third.interapi.template.MtTemplateAd;
import com.ixtavio.overseas.ad.third.interapi.template.BannerTemplateAd;
import com.ixtavio.overseas.ad.third.interapi.template.VgTemplateAd;

public class ThirdTemplateAdFactory {

    /**
     * Returns null for a null ad, for a native ad whose channel is not 1, 2, 6, 8 or 9, and for an
     * ad of neither type, so the result needs a null check.
     */
    public static AbstractTemplateAd createTemplateAd(Context context, IMultipleAd multipleAd) {
        if (multipleAd == null) {
            return null;
        }
        // The native check comes first, so an ad implementing both interfaces with, say, channel 3
        // returns null instead of reaching the banner branch.
        if (multipleAd instanceof INativeAd) {
            INativeAd nativeAd = (INativeAd) multipleAd;
            // Pick the template implementation matching the ad's channel
            if (nativeAd.getChannel() == 1) {
                return new GoogleTemplateAd(context, nativeAd);
            } else if (nativeAd.getChannel() == 2) {
                return new FbTemplateAd(context, nativeAd);
            } else if (nativeAd.getChannel() == 8) {
                return new MtTemplateAd(context, nativeAd);
            } else if (nativeAd.getChannel() == 6) {
                return new VgTemplateAd(context, nativeAd);
            } else if (nativeAd.getChannel() == 9) {
                return new NativeTemplateAdChannel9(context, nativeAd);
            }
        } else if (multipleAd instanceof IBannerAd) {
            IBannerAd bannerAd = (IBannerAd) multipleAd;
            return new BannerTemplateAd(context, bannerAd);
        }
        return null;
    }
}
