/*
 * Runs a Runnable inline when CheckUtils reports a background thread, and otherwise submits it to
 * ThreadPoolTool's business or IO pool.
 */
package com.ixtavio.ad.overseas.base.utils

import com.ixtavio.cmn.an.tp.ThreadPoolTool

/**
 * 判断是否在后台线程，如果是会在当前线程执行，否则提交到线程池执行.
 */
object ThreadExtUtils {
    fun execBizTask(action: Runnable) {
        if(CheckUtils.isOnBackgroundThread()) {
            CmnLogUtils.d(TAG, "executeBizTask isOnBackgroundThread run task")
            // Inline runs are synchronous, so the caller waits and any exception reaches it.
            action.run()
        } else {
            CmnLogUtils.d(TAG, "executeBizTask is not OnBackgroundThread run task")
            ThreadPoolTool.executeBizTask(action)
        }
    }

    fun execIoTask(action: Runnable) {
        if(CheckUtils.isOnBackgroundThread()) {
            CmnLogUtils.d(TAG, "executeBizTask isOnBackgroundThread run task")
            action.run()
        } else {
            ThreadPoolTool.executeIOTask(action)
        }
    }

    const val TAG = "ThreadExtUtils"
}
