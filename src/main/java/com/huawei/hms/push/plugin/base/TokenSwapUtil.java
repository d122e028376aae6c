/*
 * Exchanges a delegate token for third-party push tokens. requestTokenAsync queues the work on the
 * shared serial executor, buildApplyUrl resolves the region's apply endpoint, and buildRequestBody
 * assembles device info, proxy type and one app entry per subject id. parseTokens then handles the
 * server's per-subject results. URL and response failures are reported through
 * PluginUtil.onNewToken with a null token and an ErrorEnum. Each success stores the token_sign
 * under "token_sign|" plus the subject id and saves subject state 1 in ProxyPreferences.
 */
package com.huawei.hms.push.plugin.base;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.push.utils.PluginUtil;
import com.huawei.hms.support.log.HMSLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch third-party token by push kit server.
 */
public class TokenSwapUtil {

    private static final String TAG = "TokenSwap";

    public static JSONObject buildAppObject(Context context, String delegateToken,
                                            String subjectId) {
        JSONObject app = new JSONObject();
        try {
            AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
            app.put("project_id", config.getString("client/project_id"));
            app.put("app_id", config.getString("client/app_id"));
            app.put("pkg_name", config.getString("client/package_name"));
            app.put("delegate_token", delegateToken);
            app.put("aaid", HmsInstanceId.getInstance(context).getId());
            // The app's own package is sent as an empty subject_id; parseTokens maps an empty
            // subject_id back to the package name when it saves the state.
            if (TextUtils.equals(subjectId, context.getPackageName())) {
                app.put("subject_id", "");
            } else {
                app.put("subject_id", subjectId);
            }
            // This is -999 when UserHandle.myUserId cannot be reached by reflection.
            app.put("user_id", MultiUserUtil.getUserId());
            app.put("is_fast_app", false);
            app.put("sdk_version", CommFun.getMeta(context, "com.huawei.hms.client.service.name:push"));

            BaseFunUtil.logRequestInfo(context, subjectId);
            return app;
        } catch (JSONException e) {
            HMSLog.e(TAG, "Build app exception.");
            return null;
        }
    }

    /**
     * Adds one entry per subject id, in list order. An empty list gives an empty array, which
     * buildRequestBody turns into a null body.
     */
    public static JSONArray buildAppsArray(Context context, String delegateToken, List<String> subjectIds) {
        JSONArray appArray = new JSONArray();

        for (String subjectId : subjectIds) {
            JSONObject app = buildAppObject(context, delegateToken, subjectId);
            appArray.put(app);
        }

        return appArray;
    }

    /**
     * Builds the token apply URL for the configured data storage region.
     *
     * @param context Context
     * @return apply URL, or null after the failure has been reported
     */
    public static String buildApplyUrl(Context context) {
        // buildRequestBody later writes the same country code into device_info.
        String countryCode = CommFun.getCountryCode(context, "country_code");
        if (TextUtils.isEmpty(countryCode)) {
            HMSLog.w(TAG, "app not config data storage region.");
            // The failure goes through the token callback with no token and no subject id, so it
            // is not tied to any one subject.
            PluginUtil.onNewToken(context, null, null, ErrorEnum.ERROR_STORAGE_LOCATION_EMPTY);
            return null;
        }

        String baseUrl = BaseUtils.getBaseUrl(context, "com.huawei.hms.push.proxy", "TOKEN", null, countryCode);
        if (TextUtils.isEmpty(baseUrl)) {
            PluginUtil.onNewToken(context, null, null, ErrorEnum.ERROR_FETCH_DOMAIN_FAILED);
            return null;
        }

        // Only the fixed path is appended; the region choice rests entirely on getBaseUrl's TOKEN
        // lookup for this country code.
        return baseUrl + "/rest/proxy/v1/apply";
    }

    public static String buildRequestBody(Context context, String delegateToken, List<String> subjectIds) {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("device_id", HmsInstanceId.getInstance(context).getId());
            // device_id_type and channel_mode are fixed values sent with every request and are not
            // derived from the device.
            deviceInfo.put("device_id_type", 6);
            deviceInfo.put("country_code", CommFun.getCountryCode(context, "country_code"));
            deviceInfo.put("channel_mode", 2);

            // proxy is attached to tokenContext before "apps" is added. org.json keeps the reference,
            // so the later put of apps still lands in the serialized body.
            JSONObject proxy = new JSONObject();
            proxy.put("name", ProxyCenter.getProxy().getProxyType());

            JSONObject tokenContext = new JSONObject();
            tokenContext.put("device_info", deviceInfo);
            tokenContext.put("proxy", proxy);

            JSONArray appArray = buildAppsArray(context, delegateToken, subjectIds);
            // With no subjects, this returns before segmentation and platform are read; the caller
            // gets null, and no token callback is made here.
            if (appArray.length() == 0) {
                return null;
            }

            proxy.put("apps", appArray);

            JSONObject requestBody = new JSONObject();
            requestBody.put("token_context", tokenContext);
            requestBody.put("token_segmentation", BaseFunUtil.buildSegmentation(context));
            requestBody.put("token_platform", ProxyCenter.getProxy().getPlatform());

            return requestBody.toString();
        } catch (JSONException e) {
            HMSLog.e(TAG, "Catch JSONException.");
            return null;
        }
    }

    /**
     * An empty response, non-JSON text or a body without a tokens array yields a single
     * ERROR_PUSH_SERVER callback with no subject id. Otherwise each array entry produces its own
     * callback.
     */
    public static void parseTokens(Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            HMSLog.e(TAG, "Https response is empty.");
            PluginUtil.onNewToken(context, null, null, ErrorEnum.ERROR_PUSH_SERVER);
            return;
        }

        try {
            JSONObject responseJson = new JSONObject(response);

            JSONArray tokenArray = responseJson.optJSONArray("tokens");
            if (tokenArray == null) {
                PluginUtil.onNewToken(context, null, null, ErrorEnum.ERROR_PUSH_SERVER);
                return;
            }

            for (int i = 0; i < tokenArray.length(); i++) {
                // If an entry is not an object, this throws and the catch sends a general
                // ERROR_PUSH_SERVER, after the callbacks for earlier entries have already been
                // made.
                JSONObject tokenJson = tokenArray.getJSONObject(i);
                // A missing ret defaults to 256, which mapRetCode turns into ERROR_PUSH_SERVER.
                // For example, ret 8 gives ERROR_INVALID_PARAMETERS for that subject only, and the
                // loop moves on to the next entry.
                int ret = tokenJson.optInt("ret", 256);
                String subjectId = tokenJson.optString("subject_id");

                if (ret != 0) {
                    HMSLog.e(TAG, "Https response body's ret code:" + ret + ",subId:"
                        + subjectId + ",error message:" + tokenJson.optString("msg"));
                    PluginUtil.onNewToken(context, null, subjectId, BaseFunUtil.mapRetCode(ret));
                    continue;
                }

                String token = tokenJson.optString("token");
                String tokenSign = tokenJson.optString("token_sign");
                String packageName = tokenJson.optString("pkg_name");

                HMSLog.i(TAG, "Https response body's subjectId: " + subjectId + ", package name: " + packageName);

                // save token_sign to shared preference
                BaseUtils.saveCacheData(context, "token_sign|" + subjectId, tokenSign, true);
                // callback to third part
                PluginUtil.onNewToken(context, token, subjectId, ErrorEnum.SUCCESS);

                // An empty subject_id stands for the app itself, matching what buildAppObject
                // sends. State 1 marks the subject as done, unlike the 0 that getPendingSubjects
                // treats as pending.
                if (TextUtils.isEmpty(subjectId)) {
                    subjectId = context.getPackageName();
                    ProxyPreferences.getInstance(context).saveSubjectState(subjectId, 1);
                } else {
                    ProxyPreferences.getInstance(context).saveSubjectState(subjectId, 1);
                }
            }
        } catch (JSONException e) {
            HMSLog.e(TAG, "Has JSONException.");
            PluginUtil.onNewToken(context, null, null, ErrorEnum.ERROR_PUSH_SERVER);
        } catch (Exception e) {
            HMSLog.e(TAG, "Exception occurred.");
            PluginUtil.onNewToken(context, null, null, ErrorEnum.ERROR_PUSH_SERVER);
        }
    }

    /**
     * 获取token
     *
     * @param context Context
     */
    public static void requestTokenAsync(Context context, String delegateToken) {
        // Returns at once; the apply request runs later on the shared serial queue, so token swaps
        // and topic tasks run one after another.
        AsyncExecutor.execute(new TokenSwapTask(context, delegateToken));
    }
}
