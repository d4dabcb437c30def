package com.ixtavio.overseas.ad.cmn.base.thread;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's uncaught-exception handler: an exception that the cloud config defines (a comma-separated
 * list of exception class names) and that was thrown from the SDK's own code is logged and kept
 * from crashing the app; every other one goes on to the handler that was installed before.
 */
public final class OverseasAdThreadCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "OverseasAdThreadCrashHandler";
    private static final String SDK_PACKAGE = "com.ixtavio.";

    /**
     * The whole list is swapped on each update, never changed in place. Volatile lets the crashing
     * thread see the latest one.
     */
    private static volatile List<String> sExceptionDefine = Collections.emptyList();

    private final Thread.UncaughtExceptionHandler mPrevious;

    private OverseasAdThreadCrashHandler(Thread.UncaughtExceptionHandler previous) {
        mPrevious = previous;
    }

    /**
     * Synchronized, with the instanceof check, so repeated calls do not wrap this handler around
     * itself. The check only looks at the handler installed now.
     */
    public static synchronized void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof OverseasAdThreadCrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new OverseasAdThreadCrashHandler(current));
        }
    }

    public static void setExceptionDefineFromCloudConfig(String exceptionDefine) {
        // Spaces are stripped before the split. "java.lang.IllegalStateException,
        // NullPointerException" gives ["java.lang.IllegalStateException", "NullPointerException"].
        // A null or empty string clears the list.
        sExceptionDefine = TextUtils.isEmpty(exceptionDefine)
                ? Collections.<String>emptyList() : Arrays.asList(exceptionDefine.replace(" ", "").split(","));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Returning without passing on keeps the earlier handler, the one that would end the
        // process, from running. The thread that threw still ends.
        if (isDefinedSdkException(throwable)) {
            Log.e(TAG, "caught in thread " + thread.getName(), throwable);
            return;
        }
        // With no earlier handler nothing more is done.
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }

    private static boolean isDefinedSdkException(Throwable throwable) {
        String name = throwable.getClass().getName();
        // An entry may be a full or a simple class name. Only the thrown class itself is matched,
        // not a subclass and not its cause.
        if (!sExceptionDefine.contains(name) && !sExceptionDefine.contains(throwable.getClass().getSimpleName())) {
            return false;
        }
        // Any frame from the SDK package counts, not just the top one; an empty stack trace gives
        // false.
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (element.getClassName().startsWith(SDK_PACKAGE)) {
                return true;
            }
        }
        return false;
    }
}
