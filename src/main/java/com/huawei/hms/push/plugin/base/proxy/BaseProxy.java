/*
 * Base for push proxies that run token and topic operations through a third-party channel while
 * keeping local token state in ProxyPreferences and the BaseUtils caches. Subclasses supply the
 * hardware name and the actual get and delete requests. The shared methods check the network,
 * record subject state and then call those hooks. Deletion cancels tokens through
 * ProxyUtil.asyncCallTokenCancel, which blocks until it is done, and clears the matching local
 * records in a finally block. Topic calls return Tasks that fail at once when there is no network
 * and are otherwise completed by TopicSubscribeUtil.
 */
package com.huawei.hms.push.plugin.base.proxy;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.plugin.PushProxy;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.plugin.base.ProxyPreferences;
import com.huawei.hms.push.plugin.base.TopicSubscribeUtil;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.push.plugin.base.utils.ProxyUtil;
import com.huawei.hms.push.utils.PluginUtil;
import com.huawei.hms.push.utils.PushBiUtil;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProxy implements PushProxy {
    /**
     * Reads the push_kit_proxy_init_enabled boolean from the app's manifest meta-data, so a
     * missing entry gives false.
     */
    public static boolean isProxyInitEnabled(Context context) {
        return CommFun.getBoolMeta(context, "push_kit_proxy_init_enabled");
    }

    /**
     * Settles the given source as failed with the error's ApiException, then reports the exit
     * event with the error's external code; the caller still returns the task itself.
     */
    public final void failAndReport(Context context, String event, String subjectId, ErrorEnum errorEnum, TaskCompletionSource<Void> taskCompletionSource) {
        taskCompletionSource.setException(errorEnum.toApiException());
        PushBiUtil.reportExit(context, event, subjectId, errorEnum.getExternalCode());
    }

    /**
     * Gives an already completed, successful task with a null result, used where an operation
     * needs no work.
     */
    public final Task<Void> emptyTask() {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        taskCompletionSource.setResult(null);
        return taskCompletionSource.getTask();
    }

    public abstract void doDeleteToken(Context context) throws ApiException;

    public abstract void doGetToken(Context context) throws ApiException;

    public abstract String getHardware();

    /**
     * Returns quietly when ProxyPreferences holds nothing, before any network check, so an offline
     * call with an empty store still succeeds.
     */
    public void deleteAllToken(Context context) throws ApiException {
        if (ProxyPreferences.getInstance(context).isStoreEmpty()) {
            HMSLog.i("BaseProxy", "No third token, return.");
            return;
        }
        // A network type of 0 is treated as offline and fails with ERROR_NO_NETWORK before any
        // local state is touched.
        if (NetWorkUtil.getNetworkType(context) == 0) {
            HMSLog.e("BaseProxy", "no network, delete all token failed");
            throw ErrorEnum.ERROR_NO_NETWORK.toApiException();
        }
        // A failure in the subclass delete is only logged, so the cancel request and the local
        // cleanup below still run.
        try {
            doDeleteToken(context);
        } catch (ApiException e) {
            HMSLog.e("BaseProxy", "Delete third token has an exception, msg: " + e.getMessage());
        }
        // The cancel blocks until its task finishes. The finally clears the token caches and the
        // preference store even when the cancel throws, and the exception then reaches the caller.
        try {
            ProxyUtil.asyncCallTokenCancel(context, null);
        } finally {
            BaseUtils.deleteAllTokenCache(context);
            ProxyPreferences.getInstance(context).clear();
        }
    }

    /**
     * Deletes one subject's token, or all tokens when subjectId is empty; scope is not used. The
     * network is checked here first, so the empty-subject path checks it again inside
     * deleteAllToken.
     */
    public void deleteToken(Context context, String subjectId, String scope) throws ApiException {
        if (NetWorkUtil.getNetworkType(context) == 0) {
            HMSLog.e("BaseProxy", "no network, delete token failed");
            throw ErrorEnum.ERROR_NO_NETWORK.toApiException();
        } else if (TextUtils.isEmpty(subjectId)) {
            deleteAllToken(context);
        } else {
            // Only subjects recorded in ProxyPreferences can be deleted; any other id fails with
            // ERROR_NO_TOKEN and sends no cancel request.
            if (ProxyPreferences.getInstance(context).containsKey(subjectId)) {
                try {
                    ProxyUtil.asyncCallTokenCancel(context, subjectId);
                } finally {
                    ProxyPreferences.getInstance(context).removeKey(subjectId);
                    BaseUtils.delLocalToken(context, subjectId);
                    BaseUtils.deleteCacheData(context, "token_sign|" + subjectId);
                }
            } else {
                throw ErrorEnum.ERROR_NO_TOKEN.toApiException();
            }
        }
    }

    /**
     * Builds the device description from the subclass hardware, the model, a fixed os value and
     * the SDK level as a string, so SDK_INT 30 gives "30". It returns null if building the JSON
     * fails, so callers must handle null.
     */
    public JSONObject getPlatform() {
        try {
            JSONObject platform = new JSONObject();
            platform.put("hardware", getHardware());
            platform.put("model", Build.MODEL);
            platform.put("os", "android");
            platform.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            return platform;
        } catch (JSONException e) {
            HMSLog.e("BaseProxy", "Json Exception occurred.");
            return null;
        }
    }

    /**
     * Starts a token request for one subject; scope is ignored. The instance id is fetched first
     * and its value is discarded, and the app-opened event is sent before the subject is recorded.
     */
    public void getToken(Context context, String subjectId, String scope) throws ApiException {
        if (NetWorkUtil.getNetworkType(context) == 0) {
            HMSLog.e("BaseProxy", "no network, get token failed");
            throw ErrorEnum.ERROR_NO_NETWORK.toApiException();
        }
        HmsInstanceId.getInstance(context).getId();
        PluginUtil.onAppOpened(context, null, null);
        // An empty subject stands for the app itself
        String subject = TextUtils.isEmpty(subjectId) ? context.getPackageName() : subjectId;
        // Records the subject with state 0 before the subclass request;
        // ProxyUtil.notifyExistingTokens later sets state 1 once a cached token is delivered.
        ProxyPreferences.getInstance(context).saveSubjectState(subject, 0);
        doGetToken(context);
    }

    /**
     * Without network, the returned task has already failed and the event has been reported.
     * Otherwise TopicSubscribeUtil completes the task asynchronously with operation "sub".
     */
    public Task<Void> subscribe(Context context, String topic, String subjectId) {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        if (NetWorkUtil.getNetworkType(context) == 0) {
            HMSLog.e("BaseProxy", "no network, topic subscribe failed");
            failAndReport(context, "push.subscribe", subjectId, ErrorEnum.ERROR_NO_NETWORK, taskCompletionSource);
            return taskCompletionSource.getTask();
        }
        TopicSubscribeUtil.subscribeAsync(context, topic, "sub", subjectId, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * Both turnOff and turnOn ignore the key and return a task that is already completed.
     */
    public Task<Void> turnOff(Context context, String key) {
        return emptyTask();
    }

    public Task<Void> turnOn(Context context, String key) {
        return emptyTask();
    }

    /**
     * Works like subscribe with operation "un_sub", including the same no-network failure path and
     * event name.
     */
    public Task<Void> unsubscribe(Context context, String topic, String subjectId) {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        if (NetWorkUtil.getNetworkType(context) == 0) {
            HMSLog.e("BaseProxy", "no network, topic subscribe failed");
            failAndReport(context, "push.subscribe", subjectId, ErrorEnum.ERROR_NO_NETWORK, taskCompletionSource);
            return taskCompletionSource.getTask();
        }
        TopicSubscribeUtil.subscribeAsync(context, topic, "un_sub", subjectId, taskCompletionSource);
        return taskCompletionSource.getTask();
    }
}
