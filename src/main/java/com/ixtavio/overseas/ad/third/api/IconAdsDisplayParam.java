package com.ixtavio.overseas.ad.third.api;

/**
 * How a batch of icon ads is shown; its AdChoices corner wins over the one in ThirdAdParams.
 */
public class IconAdsDisplayParam {
    /**
     * Final, so a batch's AdChoices corner cannot change after construction.
     */
    private final int adChoicesPlacement;

    public IconAdsDisplayParam(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }
}
