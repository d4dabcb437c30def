package com.elterio.admob.overseasadsbridge;

public final class BuildConfig {
    /** Indicates type of build. */
    public static boolean IS_RELEASE;
}
