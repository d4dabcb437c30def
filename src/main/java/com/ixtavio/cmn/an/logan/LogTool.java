/*
 * Unlike CmnLogUtils, every call writes to the log with no flag to check; there is no info level,
 * and errors take no throwable.
 */
package com.ixtavio.cmn.an.logan;

import android.util.Log;

/**
 * Console log over android.util.Log.
 */
public final class LogTool {

    private LogTool() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf writes a null message as the text "null" instead of passing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
