package com.ixtavio.overseas.ad.api;

/**
 * The texts of a native ad; each may be null when the channel gives none.
 */
public interface INativeAd extends IBaseAd {

    String getHeadline();

    String getBody();

    String getAdTranslation();

    String getAdvertiser();

    String getAdCallToAction();

    /**
     * A URL of the icon image, not the image itself; may be null.
     */
    String getIconUrl();
}
