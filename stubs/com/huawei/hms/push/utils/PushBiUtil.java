// Stand-in for the push SDK's event report: logs it.
package com.huawei.hms.push.utils;

import android.content.Context;

import com.huawei.hms.support.log.HMSLog;

public final class PushBiUtil {
    private PushBiUtil() {
    }

    public static void reportExit(Context context, String event, String subjectId, int code) {
        HMSLog.i("PushBiUtil", "reportExit " + event + ", subjectId:" + subjectId + ", code:" + code);
    }
}
