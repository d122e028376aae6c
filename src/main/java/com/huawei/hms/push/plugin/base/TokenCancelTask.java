/*
 * Runs one cancel round on a worker thread. It reads the storage region and resolves the proxy's
 * TOKEN domain for that region. It then builds a request body from the subject list without any
 * third-party token, posts it to the cancel path, and turns the server's ret field into the task's
 * outcome. Each failing step sets one ApiException on source and returns at once. Only ret 0 gives
 * a null result, so callers waiting on the Task see exactly one outcome per run.
 */
package com.huawei.hms.push.plugin.base;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.support.log.HMSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels at the push server the token of one subject, or of every stored subject when the
 * subject is null, and completes source on every path.
 */
public final class TokenCancelTask implements Runnable {

    public final Context context;
    public final String subjectId;
    /**
     * Completed by run on each path; the caller holds its Task and waits on it.
     */
    public final TaskCompletionSource<Void> source;

    /**
     * @param context    Context
     * @param subjectId  subject id, or null for every subject
     * @param taskSource task completion source
     */
    public TokenCancelTask(Context context, String subjectId, TaskCompletionSource<Void> taskSource) {
        this.context = context;
        this.subjectId = subjectId;
        this.source = taskSource;
    }

    @Override
    public void run() {
        // An empty or missing country_code fails before any request, because the domain lookup
        // below needs the region.
        String countryCode = CommFun.getCountryCode(context, "country_code");
        if (TextUtils.isEmpty(countryCode)) {
            HMSLog.w("TokenCancel", "app not config data storage region.");
            source.setException(ErrorEnum.ERROR_STORAGE_LOCATION_EMPTY.toApiException());
            return;
        }
        String baseUrl = BaseUtils.getBaseUrl(context, "com.huawei.hms.push.proxy", "TOKEN", null, countryCode);
        if (TextUtils.isEmpty(baseUrl)) {
            source.setException(ErrorEnum.ERROR_FETCH_DOMAIN_FAILED.toApiException());
            return;
        }
        // A null subject copies every key of the stored subject states, so one request cancels
        // them all; an empty store gives an empty list, which is left to buildRequestBody to
        // accept or reject.
        List<String> subjects = subjectId == null
                ? new ArrayList<>(ProxyPreferences.getInstance(context).getSubjectStates().keySet())
                : Collections.singletonList(subjectId);
        // The token slot is null here, whereas TokenSwapTask fills it with the third-party token.
        String requestBody = TokenSwapUtil.buildRequestBody(context, null, subjects);
        if (TextUtils.isEmpty(requestBody)) {
            source.setException(ErrorEnum.ERROR_BUILD_CONTENT_ERROR.toApiException());
            return;
        }
        HMSLog.i("TokenCancel", "Posting token cancel request to server...");
        // An empty response covers both a failed post and an empty body, and both count as a
        // server error.
        String response = BaseUtils.sendPostRequest(context, baseUrl + "/rest/proxy/v1/cancel", requestBody, null);
        if (TextUtils.isEmpty(response)) {
            HMSLog.e("TokenCancel", "Https response is empty.");
            source.setException(ErrorEnum.ERROR_PUSH_SERVER.toApiException());
            return;
        }
        try {
            // A body without ret falls back to 256, which mapRetCode turns into ERROR_PUSH_SERVER;
            // for example, {"ret":1} fails the task with ERROR_NO_RIGHT.
            int ret = new JSONObject(response).optInt("ret", 256);
            HMSLog.i("TokenCancel", "Https response body's ret code: " + ret);
            if (ret == 0) {
                source.setResult(null);
            } else {
                source.setException(BaseFunUtil.mapRetCode(ret).toApiException());
            }
        } catch (JSONException e) {
            HMSLog.e("TokenCancel", "Has JSONException.");
            source.setException(ErrorEnum.ERROR_PUSH_SERVER.toApiException());
        }
    }
}
