/*
 * Runs each non-null task on AsyncTask's shared serial executor, one at a time, wrapped in
 * TaskWrapper so a throwing task is logged rather than propagated.
 */
package com.huawei.hms.push.plugin.base;

import android.os.AsyncTask;

import com.huawei.hms.support.log.HMSLog;

/**
 * Asynchronous Executor
 */
public abstract class AsyncExecutor {

    private static final String TAG = "AsyncExec";

    public static void execute(Runnable task) {
        if (task == null) {
            return;
        }
        try {
            AsyncTask.SERIAL_EXECUTOR.execute(new TaskWrapper(task));
        } catch (Exception e) {
            HMSLog.e(TAG, "submit seq task failed!");
        }
    }
}
