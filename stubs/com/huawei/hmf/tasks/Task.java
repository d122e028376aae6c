// Stand-in for the push SDK's Task: a one-time result or exception that can be waited for.
package com.huawei.hmf.tasks;

import java.util.concurrent.CountDownLatch;

public class Task<TResult> {
    final CountDownLatch done = new CountDownLatch(1);
    private TResult result;
    private Exception exception;

    synchronized void complete(TResult value, Exception error) {
        if (isComplete()) {
            return;
        }
        result = value;
        exception = error;
        done.countDown();
    }

    public boolean isComplete() {
        return done.getCount() == 0;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
