/*
 * Holds fixed values as public static final fields: app ids, ad position ids, package names of two
 * apps, report data-type tags, and two environment type numbers. Every field is a String or int
 * constant, so Java copies its value into each class that reads it at compile time, and those
 * classes must be recompiled to see a change.
 */
package com.elterio.admob.overseasadsbridge.Utils;

public final class Constants {
    /**
     * Ids and position ids are decimal strings, so compare them with equals rather than as
     * numbers.
     */
    public static final String APP_ID = "32741";
    public static final String APP_ID_TEST = "81775";
    public static final String APP_ID_THEME = "89515";
    public static final String APP_ID_REALME_FILE = "59558";

    public static final String APP_ID_PUB_REALME_FILE = "92824";

    public static final String APP_ID_REALME_MUSIC = "92851";
    public static final String APP_ID_BROWSER = "32903";
    public static final String ENTER_ID = "";
    public static final String SSO_ID = "";
    public static final String CHANNEL = "test";
    public static final String CATEGORY = "";
    public static final String SYSTEM_ID = "demo";
    public static final String ORIGIN = "";
    public static final String SECRET = "";
    public static final String SPLASH_AD_POS_ID = "1";
    public static final String SPLASH_SCREEN_POS_ID = "1";
    public static final String BROWSE_SPLASH_SCREEN_POS_ID = "7";
    public static final String POS_ID_FACEBOOK_REWARD_AD = "";
    public static final String POS_ID_GOOGLE_REWARD_AD = "";
    public static final String POS_ID_FACEBOOK_NATIVE = "75702";
    public static final String POS_ID_GOOGLE_NATIVE = "85702";
    public static final String POS_ID_VUNGLE_REWARD_AD = "";
    public static final String POS_ID_OWN_VIDEO = "81796";
    public static final String POS_ID_OWN_IMAGE = "95702";
    public static final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
    public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";

    /**
     * The three tags share one prefix and differ only in their suffix.
     */
    public static final String EXPOSE_DATA_TYPE = "bd-expose";
    public static final String CLICK_DATA_TYPE = "bd-click";
    public static final String EXPOSE_END_DATA_TYPE = "bd-expose-end";

    public static final int DEFAULT_TEST_ENV_TYPE = 1;
    public static final int AUTO_TEST_ENV_TYPE = 2;
}
