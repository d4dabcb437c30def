/*
 * Holds fixed logging constants: debug off, log tag, release build type and version string.
 */
package app.log;

public final class LogConfig {
    public static final boolean DEBUG = false;
    public static final String LOG_TAG = "com.oplus.log";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION = "4.0.9.8";
}
