/*
 * A process-wide singleton front end for event reporting. init keeps the application context,
 * records brand and region, refreshes ids, and on a network thread starts the data timer and
 * checks that the native encryption library is loaded. onEvent hands events to Utils. pause and
 * onExit flush cached data on an IO thread, then stop the timer, and onExit also notifies its
 * listener. resume restarts reporting on a network thread. The context stored by init takes
 * priority over any context passed later.
 */
package com.ixtavio.ad.st;

import android.content.Context;

import com.ixtavio.ad.st.utils.InitUtil;
import com.ixtavio.ad.st.utils.Utils;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.conn.ConnMgrTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.cmn.nt.crypt.EncryptUtils;

import java.util.Map;

public class STReportManager {
    private static final String TAG = "STReportManager";
    private Context mContext = null;

    /**
     * Prefers the context saved by init, otherwise the application context of the argument, and
     * returns null only when neither exists.
     */
    private Context getContext(Context context) {
        Context ctx = mContext;
        if (ctx != null) {
            return ctx;
        } else if (context != null) {
            return context.getApplicationContext();
        } else {
            return null;
        }
    }

    /**
     * Double-checked locking: the volatile sInstance lets a thread that reads it outside the lock
     * see a fully constructed object.
     */
    public static STReportManager getInstance() {
        if (sInstance == null) {
            synchronized(LOCK) {
                if (sInstance == null) {
                    sInstance = new STReportManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化
     * @param context 上下文
     */
    public void init(final Context context, String region, String brand, String accessUrl)
            throws NullPointerException {
        InitUtil.markReady();
        // Storing the application context keeps the singleton from holding an activity. A null
        // context throws NullPointerException here, after markReady has already run.
        mContext = context.getApplicationContext();
        InitUtil.setBrand(mContext, brand);
        InitUtil.setRegion(mContext, region);
        InitUtil.updateIds(mContext);
        //初始化校验so库是否加载
        ThreadPoolTool.executeNetTask(new Runnable() {
            @Override
            public void run() {
                Utils.startTimerByData(mContext);
                if (!EncryptUtils.isSoEnabled()) {
                    LogTool.e(TAG, "Init failed,miss so lib！");
                    // A missing native library is fatal only in debug builds, and otherwise is
                    // just logged. The exception is thrown on the pool thread, not to the caller
                    // of init.
                    if (Utils.isDebug(context)) {
                        throw new IllegalStateException("Init failed,miss so lib!");
                    }
                }
            }
        });
    }

    /**
     * 埋点
     * @param context 上下文
     * @param map 埋点参数
     * @param listener 回调
     */
    public void onEvent(final Context context, final Map<String, String> map,
            final STEventListener listener) {
        Utils.reportEvent(context, map, listener);
    }

    /**
     * 退出上报，不能放在主线程做网络操作，需要放在IO线程处理
     * @param context 上下文
     * @param exitListener 回调，用于退出回调告知报表发送结束。
     */
    public void onExit(Context context, STExitListener exitListener)
            throws NullPointerException {
        LogTool.i(TAG, "onExit,exitListener=" + exitListener);
        final Context ctx = getContext(context);
        if (ctx != null && exitListener != null) {
            //执行任务 上报数据
            ThreadPoolTool.executeIOTask(new Runnable() {
                @Override
                public void run() {
                    // The finally block stops the timer and calls onFinish(true) even if reporting
                    // throws, so the listener gets true whatever the outcome.
                    try {
                        reportDataOnExit(ctx);
                    } finally {
                        Utils.stopTimer();
                        exitListener.onFinish(true);
                    }
                }
            });
            return;
        }
        // Reached when exitListener is null, or when no context is available even after falling
        // back to the one stored by init. No task is queued in that case.
        throw new NullPointerException("context or exitListener is null.");
    }

    /**
     * 挂起监听入口
     * @param context 上下文
     */
    public void pause(final Context context) {
        LogTool.i(TAG, "pause");
        final Context ctx = getContext(context);
        if (ctx != null) {
            ThreadPoolTool.executeIOTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        reportDataOnExit(ctx);
                    } finally {
                        Utils.stopTimer();
                    }
                }
            });
        }
    }

    /**
     * 上报默认发送缓存的数据
     * @param context 上下文
     */
    public void reportDataOnExit(Context context) {
        final Context ctx = getContext(context);
        if (ctx != null) {
            // Without a network, the cached data is left in place rather than sent.
            if (ConnMgrTool.isNetAvailable(ctx)) {
                LogTool.d(TAG, "has net,report all data before application exit.");
                Utils.reportAllData(ctx);
            } else {
                LogTool.d(TAG, "has no net,do nothing and  application exit.");
            }
        }
    }

    /**
     * 恢复监听入口
     * @param context 上下文
     */
    public void resume(final Context context) {
        LogTool.i(TAG, "resume");
        Context ctx = getContext(context);
        if (ctx != null) {
            ThreadPoolTool.executeNetTask( () -> {
                Utils.resumeReport(ctx);
            });
        }
    }

    //同步锁
    private static final byte[] LOCK = new byte[0];

    private static volatile STReportManager sInstance;

    public interface STEventListener {
        void onEventReturn(boolean success, int statusCode);
    }

    public interface STExitListener {
        void onFinish(boolean isSucced);
    }

}
