/*
 * Shared helpers for push proxy requests. It builds the device segmentation object that token and
 * topic request bodies embed, maps token-apply server ret codes to ErrorEnum values, and logs the
 * configured app identity with the current user id before each app entry is sent.
 */
package com.huawei.hms.push.plugin.base;

import android.content.Context;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.android.SystemUtils;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.support.log.HMSLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic Function Util.
 */
public abstract class BaseFunUtil {

    /**
     * Build segmentation for token and topic request body.
     *
     * @param context Context
     * @return segmentation
     */
    public static JSONObject buildSegmentation(Context context) {
        JSONObject segmentation = new JSONObject();

        try {
            segmentation.put("hms_version", CommFun.getHmsVersionName(context));

            segmentation.put("lang", Locale.getDefault().getLanguage());

            segmentation.put("region", SystemUtils.getLocalCountry());

            segmentation.put("phone_type", SystemUtils.getSystemProperties("ro.logsystem.usertype", ""));
            segmentation.put("agent_version", "");

            segmentation.put("nc_version", CommFun.getNcVersionName(context));

            return segmentation;
        } catch (JSONException e) {
            HMSLog.e("BaseFun", "Build segmentation exception.");
            // Callers put this null straight into their request bodies, and org.json's put with a
            // null value removes the key, so token_segmentation or topic_segmentation is then
            // simply absent.
            return null;
        }
    }

    /**
     * Error information list and the mapping relationship of retCode.
     *
     * @param retCode error code
     * @return ErrorEnum
     */
    public static ErrorEnum mapRetCode(int retCode) {
        // Only codes 1, 3, 6, 8 and 9 get specific errors; any other, such as 256 (the default
        // parseTokens uses when ret is missing), falls to ERROR_PUSH_SERVER.
        switch (retCode) {
            case 1:
                return ErrorEnum.ERROR_NO_RIGHT;

            case 3:
                return ErrorEnum.ERROR_TOKEN_DECRYPT;

            case 6:
                return ErrorEnum.ERROR_NOT_ALLOW_CROSS_APPLY;

            case 8:
                return ErrorEnum.ERROR_INVALID_PARAMETERS;

            case 9:
                return ErrorEnum.ERROR_MULTISENDER_NO_RIGHT;

            default:
                return ErrorEnum.ERROR_PUSH_SERVER;
        }
    }

    /**
     * Logs the app configuration, subject id and current user.
     *
     * @param context   Context
     * @param subjectId subject id
     */
    public static void logRequestInfo(Context context, String subjectId) {
        // Project id, app id and package name come from the AGConnect config; subjectId is logged
        // as passed, so for the app itself it shows the package name even though buildAppObject
        // sends an empty subject_id.
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        HMSLog.i("BaseFun",
                "project_id:" + config.getString("client/project_id")
                        + ",app_id:" + config.getString("client/app_id")
                        + ",package_name:" + config.getString("client/package_name")
                        + ",subjectId:" + subjectId
                        + ",current-user:" + MultiUserUtil.getUserId());
    }
}
