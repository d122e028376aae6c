/*
 * Carries out topic subscribe and unsubscribe requests for a subject. subscribeAsync queues a
 * SubscribeTask on the serial executor, which uses getTopicUrl and buildTopicRequestBody to form
 * the request and handleSubscribeResponse to read the reply. The outcomes shown here complete the
 * caller's TaskCompletionSource and report an exit code for "push.subscribe" through PushBiUtil: 0
 * on success, or the error's external code. Server ret codes map to ErrorEnum through this class's
 * own table, separate from the token table in BaseFunUtil.
 */
package com.huawei.hms.push.plugin.base;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.push.utils.PushBiUtil;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main logic of subscribe or un subscribe a topic.
 */
public class TopicSubscribeUtil {

    public static String buildTopicRequestBody(Context context, String topic, String token, String tokenSign) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("topic", topic);
            requestJson.put("token", token);

            JSONObject topicScope = new JSONObject();
            // topicScope is attached before its fields are filled; org.json keeps the reference,
            // so project_id, app_id and pkg_name still serialize inside topic_scope.
            requestJson.put("topic_scope", topicScope);

            JSONObject topicSign = new JSONObject();
            topicSign.put("token_sign", tokenSign);
            requestJson.put("topic_sign", topicSign);

            AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
            topicScope.put("project_id", config.getString("client/project_id"));
            topicScope.put("app_id", config.getString("client/app_id"));
            topicScope.put("pkg_name", config.getString("client/package_name"));
            requestJson.put("topic_segmentation", BaseFunUtil.buildSegmentation(context));
            requestJson.put("topic_platform", ProxyCenter.getProxy().getPlatform());
        } catch (JSONException e) {
            HMSLog.e("TopicSubscribe", "Build request content catch JSONException.");
            // SubscribeTask turns this null into ERROR_BUILD_CONTENT_ERROR.
            return null;
        }
        return requestJson.toString();
    }

    /**
     * For example, action "sub" yields the base URL plus /rest/appdata/v1/topic/subscribe, while
     * an action such as "subscribe" matches neither branch and fails source with ERROR_TOPIC_SEND.
     */
    public static String getTopicUrl(Context context, String subjectId, String action,
                                     TaskCompletionSource<Void> source) {
        String countryCode = CommFun.getCountryCode(context, "country_code");
        if (TextUtils.isEmpty(countryCode)) {
            HMSLog.w("TopicSubscribe", "app not config data storage region.");
            setTaskError(context, subjectId, ErrorEnum.ERROR_STORAGE_LOCATION_EMPTY, source);
            return null;
        }

        // This is the same lookup as the token apply URL, but with the TOPIC service key.
        String baseUrl = BaseUtils.getBaseUrl(context, "com.huawei.hms.push.proxy", "TOPIC", null, countryCode);
        if (TextUtils.isEmpty(baseUrl)) {
            setTaskError(context, subjectId, ErrorEnum.ERROR_FETCH_DOMAIN_FAILED, source);
            HMSLog.w("TopicSubscribe", "get domain from properties failed.");
            return null;
        }

        String topicUrl = null;
        if (TextUtils.equals(action, "sub")) {
            topicUrl = baseUrl + "/rest/appdata/v1/topic/subscribe";
        } else if (TextUtils.equals(action, "un_sub")) {
            topicUrl = baseUrl + "/rest/appdata/v1/topic/unsubscribe";
        } else { //  other action except subscribe or unsubscribe
            HMSLog.e("TopicSubscribe", "neither sub nor un-sub topic.");
            setTaskError(context, subjectId, ErrorEnum.ERROR_TOPIC_SEND, source);
        }

        return topicUrl;
    }

    public static void handleSubscribeResponse(Context context, String subjectId, String response,
                                               TaskCompletionSource<Void> source) {
        if (TextUtils.isEmpty(response)) {
            HMSLog.e("TopicSubscribe", "Https response is empty.");
            setTaskError(context, subjectId, ErrorEnum.ERROR_TOPIC_SEND, source);
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(response);
            // A missing ret defaults to 256, which mapRetCode maps to ERROR_PUSH_SERVER.
            int ret = responseJson.optInt("ret", 256);
            HMSLog.i("TopicSubscribe", "Https response body's ret code: "
                    + ret + ", error message: " + responseJson.optString("msg"));
            if (ret == 0) {
                source.setResult(null);
                // Success reports exit code 0 directly rather than the code of an ErrorEnum.
                PushBiUtil.reportExit(context, "push.subscribe", subjectId, 0);
                return;
            } else {
                setTaskError(context, subjectId, mapRetCode(ret), source);
                return;
            }
        } catch (JSONException e) {
            HMSLog.e("TopicSubscribe", "Has JSONException.");
            setTaskError(context, subjectId, ErrorEnum.ERROR_TOPIC_SEND, source);
        } catch (Exception e) {
            HMSLog.e("TopicSubscribe", "Exception occur.");
            setTaskError(context, subjectId, ErrorEnum.ERROR_TOPIC_SEND, source);
        }
    }

    /**
     * Codes 1 to 4 and 7 get specific errors, and any other, such as 256, becomes
     * ERROR_PUSH_SERVER. Code 3 means ERROR_TOKENSIGN_VALID here, whereas BaseFunUtil maps 3 to
     * ERROR_TOKEN_DECRYPT.
     */
    public static ErrorEnum mapRetCode(int retCode) {
        switch (retCode) {
            case 1:
                return ErrorEnum.ERROR_ARGUMENTS_INVALID;

            case 2:
                return ErrorEnum.ERROR_TOKEN_DECRYPT;

            case 3:
                return ErrorEnum.ERROR_TOKENSIGN_VALID;

            case 4:
                return ErrorEnum.ERROR_TOPIC_EXCEED;

            case 7:
                return ErrorEnum.ERROR_STORAGE_LOCATION_EMPTY;

            default:
                return ErrorEnum.ERROR_PUSH_SERVER;
        }
    }

    public static void setTaskError(Context context, String subjectId, ErrorEnum errorEnum,
                                    TaskCompletionSource<Void> source) {
        // source is failed before the exit code is reported, and it must be non-null, since every
        // failure path in this class ends here.
        source.setException(errorEnum.toApiException());
        PushBiUtil.reportExit(context, "push.subscribe", subjectId, errorEnum.getExternalCode());
    }

    public static void subscribeAsync(Context context, String topic, String action,
                                      String subjectId, TaskCompletionSource<Void> source) {
        // Only queues the work; source is completed later on the serial executor, so callers see
        // the outcome through the task rather than on return.
        AsyncExecutor.execute(new SubscribeTask(context, subjectId, source, action, topic));
    }
}
