/*
 * Forwards debug and warning messages, optionally with a Throwable, and error messages to LogTool
 * under the caller's tag, adding no filtering or formatting of its own.
 */
package com.elterio.admob.overseasadsbridge.Utils;

import com.ixtavio.cmn.an.logan.LogTool;

public final class LogUtil {
    public static void d(String tag, String msg) {
        LogTool.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogTool.w(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        LogTool.d(tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        LogTool.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        LogTool.e(tag, msg);
    }
}
