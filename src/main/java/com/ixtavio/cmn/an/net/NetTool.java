/*
 * Routes each network request to one of four protocol executors held in one shared NetInitParams,
 * picked by the request's protocol code. The params are set once, either by init or lazily by
 * execute with default executors; whichever comes first wins. Callers take an id from getTaskCode,
 * pass it to execute, and later pass it to shutDown.
 */
package com.ixtavio.cmn.an.net;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.net.impl.http.HttpExecutorImpl;
import com.ixtavio.cmn.an.net.impl.http2.Http2ExecutorImpl;
import com.ixtavio.cmn.an.net.impl.https.HttpsExecutorImpl;
import com.ixtavio.cmn.an.net.impl.spdy.SpdyExecutorImpl;

import java.util.concurrent.atomic.AtomicLong;

public final class NetTool {
    private static final String TAG = "NetTool";

    /**
     * Zero-length array used only as the monitor guarding the one-time assignment of
     * sNetInitParams.
     */
    private static final byte[] LOCK = new byte[0];

    private static NetInitParams sNetInitParams = null;

    /**
     * 初始化
     *
     * @param netInitParams
     */
    public static void init(NetInitParams netInitParams) throws NullPointerException {
        if (null == netInitParams) {
            throw new NullPointerException("netInitParams is null.");
        }

        // The outer check skips locking once set; the inner one stops a racing caller from
        // overwriting the first value, so a later init is silently ignored.
        if (null == sNetInitParams) {
            synchronized (LOCK) {
                if (null == sNetInitParams) {
                    sNetInitParams = netInitParams;
                }
            }
        }
    }

    /**
     * Supplies default executors for all four protocols so execute works without init.
     */
    private static void initIfNeed() {
        if (null == sNetInitParams) {
            synchronized (LOCK) {
                if (null == sNetInitParams) {
                    sNetInitParams = new NetInitParams.Builder().
                            setIHttp2Executor(new Http2ExecutorImpl()).
                            setIHttpExecutor(new HttpExecutorImpl()).
                            setIHttpsExecutor(new HttpsExecutorImpl()).
                            setISpdyExecutor(new SpdyExecutorImpl()).
                            build();
                }
            }
        }
    }

    //尽量保证任务code全局唯一
    private static AtomicLong sTaskCode = new AtomicLong(0);

    public static long getTaskCode() {
        // Returns the value before incrementing: 0, then 1, 2 and so on, distinct across threads.
        return sTaskCode.getAndIncrement();
    }

    /**
     * 执行网络请求
     *
     * @param context
     * @param taskCode
     * @param request
     * @return
     */
    public static NetResponse execute(Context context, long taskCode, NetRequest request) {
        initIfNeed();

        if (null == context || null == request) {
            return null;
        }

        try {
            // 0:http 1:https 2:http2 3:spdy，其他按http处理
            switch (request.protocol) {
                case 0:
                    return sNetInitParams.iHttpExecutor.execute(context.getApplicationContext(), taskCode, request);
                case 1:
                    return sNetInitParams.iHttpsExecutor.execute(context.getApplicationContext(), taskCode, request);
                case 2:
                    return sNetInitParams.iHttp2Executor.execute(context.getApplicationContext(), taskCode, request);
                case 3:
                    return sNetInitParams.iSpdyExecutor.execute(context.getApplicationContext(), taskCode, request);
                default:
                    return sNetInitParams.iHttpExecutor.execute(context.getApplicationContext(), taskCode, request);
            }
        } catch (Exception e) {
            LogTool.w(TAG, "execute", e);
        }
        return null;
    }

    /**
     * 关闭网络请求
     *
     * @param taskCode
     */
    public static void shutDown(long taskCode) {
        try {
            // Every executor gets the id because the task's protocol isn't recorded; an exception
            // from one skips the rest.
            sNetInitParams.iHttpExecutor.shutDown(taskCode);
            sNetInitParams.iHttpsExecutor.shutDown(taskCode);
            sNetInitParams.iHttp2Executor.shutDown(taskCode);
            sNetInitParams.iSpdyExecutor.shutDown(taskCode);
        } catch (Exception e) {
            LogTool.w(TAG, "shutDown", e);
        }
    }

    public static void test() {
    }
}
