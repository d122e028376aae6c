/*
 * Wraps a Runnable so that any Throwable it throws, errors included, is caught and logged instead
 * of propagated; a null task does nothing.
 */
package com.huawei.hms.push.plugin.base;

import com.huawei.hms.support.log.HMSLog;

/**
 * Task Wrapper
 */
public class TaskWrapper implements Runnable {

    public Runnable task;

    /**
     * @param task task to run
     */
    public TaskWrapper(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task != null) {
            try {
                task.run();
            } catch (Throwable e) {
                HMSLog.e("TaskWrapper", "Exception in task run!");
            }
        }
    }
}
