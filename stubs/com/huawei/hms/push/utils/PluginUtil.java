// Stand-in for the push SDK's plug-in callbacks: keeps delivered tokens and logs what it is handed.
package com.huawei.hms.push.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.aaid.utils.PushPreferences;
import com.huawei.hms.support.log.HMSLog;

import java.util.Arrays;

public final class PluginUtil {
    private static final String TAG = "PluginUtil";

    private PluginUtil() {
    }

    /**
     * A delivered token becomes its subject's local token; an empty or null subject is the app's own.
     */
    public static void onNewToken(Context context, String token, String subjectId, ErrorEnum error) {
        if (error == ErrorEnum.SUCCESS && !TextUtils.isEmpty(token)) {
            BaseUtils.saveLocalToken(context, subjectId, token);
        }
        HMSLog.i(TAG, "onNewToken token:" + token + ", subjectId:" + subjectId + ", error:" + error);
    }

    public static void onAppOpened(Context context, String subjectId, String scope) {
        HMSLog.i(TAG, "onAppOpened " + context.getPackageName());
    }

    public static void saveNotifySwitch(Context context, boolean enabled) {
        new PushPreferences(context, "push_switch").saveString("notify_on", String.valueOf(enabled));
        HMSLog.i(TAG, "saveNotifySwitch on:" + enabled);
    }

    public static boolean onDeletedMessages(Context context) {
        HMSLog.i(TAG, "onDeletedMessages");
        return true;
    }

    /**
     * @param messagePara msgId, msgType, fgShow, token, msg
     */
    public static void onMessage(Context context, String[] messagePara) {
        HMSLog.i(TAG, "onMessage " + Arrays.toString(messagePara));
    }
}
