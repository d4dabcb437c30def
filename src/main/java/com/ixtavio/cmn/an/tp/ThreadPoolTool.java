/*
 * Each executor is created when the class loads and is never shut down. Tasks return nothing to
 * the caller, and an exception thrown by a task ends its worker thread instead of reaching the
 * submitter.
 */
package com.ixtavio.cmn.an.tp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background executors: one queue for single tasks run in order, and pools for IO, network and
 * business work. Their threads are daemons, so they never keep the process alive.
 */
public final class ThreadPoolTool {

    /**
     * Tasks queue without bound behind the one that is running.
     */
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor(factory("tp-single"));
    /**
     * A cached pool starts a new thread whenever none is idle, so a burst of IO or network tasks
     * runs at once instead of queueing.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool(factory("tp-io"));
    private static final ExecutorService NET = Executors.newCachedThreadPool(factory("tp-net"));
    /**
     * Uses at least two threads even on a single-core device; for example, 8 processors give 8
     * threads, and further tasks wait in an unbounded queue.
     */
    private static final ExecutorService BIZ = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), factory("tp-biz"));

    private ThreadPoolTool() {
    }

    private static ThreadFactory factory(final String name) {
        // Each executor has its own counter, so its threads are named tp-io-1, tp-io-2, and so on.
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static void executeSingleTask(Runnable task) {
        SINGLE.execute(task);
    }

    public static void executeIOTask(Runnable task) {
        IO.execute(task);
    }

    public static void executeNetTask(Runnable task) {
        NET.execute(task);
    }

    public static void executeBizTask(Runnable task) {
        BIZ.execute(task);
    }
}
