package com.ixtavio.overseas.ad;

/**
 * Flags of this build of the SDK.
 */
public final class AdSdkFlags {
    /** Indicates type of build: true for a release build, false for a development one. */
    public static final boolean IS_RELEASE = true;

    /**
     * Holds constants only, so no instance is ever made.
     */
    private AdSdkFlags() {
    }
}
