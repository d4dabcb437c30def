package com.ixtavio.overseas.ad.api;

/**
 * What happens to a shown ad. NONE is the listener of an ad that has none.
 */
public interface IAdListener {

    /**
     * Ignores every event, so holders can call it instead of checking for null.
     */
    IAdListener NONE = new IAdListener() {
        @Override
        public void onAdExpose() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdClose() {
        }

        @Override
        public void onAdError(int code, String msg) {
        }
    };

    void onAdExpose();

    void onAdClick();

    void onAdDismissed();

    void onAdClose();

    void onAdError(int code, String msg);
}
