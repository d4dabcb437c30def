package com.ixtavio.acs.base.ad.api.utils;

import android.text.TextUtils;

import com.ixtavio.overseas.ad.api.IAdEntity;

public final class AcsAdUtils {

    public static final int CLICK_OK = 0;
    public static final int CLICK_NO_AD = 1;
    public static final int CLICK_NO_LINK = 2;

    private AcsAdUtils() {
    }

    /**
     * A click is taken only when the ad has somewhere to go: a deep link, a promotion link or a
     * landing page.
     */
    public static CheckResult checkClickAble(IAdEntity entity) {
        if (entity == null) {
            return new CheckResult(CLICK_NO_AD, "no ad");
        }
        // TextUtils.isEmpty treats null and "" alike, so an empty link counts as none; any one of
        // the three links is enough.
        if (TextUtils.isEmpty(entity.getDplUrl()) && TextUtils.isEmpty(entity.getOnelinkUrl())
                && TextUtils.isEmpty(entity.getTargetUrl())) {
            return new CheckResult(CLICK_NO_LINK, "ad has no link");
        }
        // CLICK_OK carries an empty message, never null.
        return new CheckResult(CLICK_OK, "");
    }

    /**
     * A brand ad always links to its landing page.
     */
    public static String getAdUrl(IAdEntity entity) {
        // Only the landing page is returned, never the deep or promotion link; a null ad or url
        // gives "".
        return entity == null || entity.getTargetUrl() == null ? "" : entity.getTargetUrl();
    }

    public static final class CheckResult {
        public final int errCode;
        public final String errMsg;

        public CheckResult(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
