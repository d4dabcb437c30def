package com.heytap.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.heytap.common";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String TRACK_APP_KEY = "YOUR_TRACK_APP_KEY";
    public static final long TRACK_APP_ID = 0L;
    public static final String TRACK_APP_SECRET = "YOUR_TRACK_APP_SECRET";
    public static final String HTTPDNS_VERSION = "4.9.3.7";
}
