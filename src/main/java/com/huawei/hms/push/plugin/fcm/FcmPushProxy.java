/*
 * Plugs Firebase Cloud Messaging in as a third-party push channel. The static init methods check
 * the device and Google Play services, initialize Firebase and register one instance with
 * ProxyCenter. After that, the instance methods fetch or delete the FCM token and hand a fetched
 * token to ProxyUtil for an asynchronous swap. init adds null-context, main-process and auto-init
 * guards in front of initFcmProxy, which returns false whenever another proxy is already
 * registered. Notification switch changes are stored locally before the base class handles them.
 */
package com.huawei.hms.push.plugin.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.android.SystemUtils;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.plugin.base.proxy.BaseProxy;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.push.plugin.base.utils.ProxyUtil;
import com.huawei.hms.push.utils.PluginUtil;
import com.huawei.hms.support.log.HMSLog;

import java.io.IOException;

public class FcmPushProxy extends BaseProxy {

    public static final String PROXY_TYPE_FCM = "fcm";

    /**
     * Registers at most one proxy: a non-null ProxyCenter proxy short-circuits to false. Any
     * exception during the checks or Firebase setup is logged and also reported as false, so
     * callers cannot tell a failure from an unsupported device.
     */
    public static boolean initFcmProxy(Context context) {
        if (ProxyCenter.getProxy() != null) {
            HMSLog.w("FcmPushProxy", "There is a proxy, no need to init again.");
            return false;
        } else {
            try {
                HMSLog.i("FcmPushProxy", "China Rom:" + SystemUtils.isChinaROM() +
                        ",HwPhone:" + CommFun.isHwPhone() +
                        ",GMS available:" + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
                // FCM is only used on non-Huawei phones without a China ROM
                if (!CommFun.isHwPhone() && !SystemUtils.isChinaROM()) {
                    // Check whether Google Play services are available.
                    int connectionResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                    // Any result other than SUCCESS, such as services missing or needing an
                    // update, falls through to the log below and returns false.
                    if (connectionResult == ConnectionResult.SUCCESS) {
                        HMSLog.i("FcmPushProxy", "FCM supported, initializing...");
                        // Firebase is initialized before the proxy is registered, because the
                        // token methods call FirebaseInstanceId.getInstance(), which needs the
                        // default FirebaseApp.
                        FirebaseApp.initializeApp(context);
                        ProxyCenter.register(new FcmPushProxy());
                        // Records the successful initialization through BaseUtils only after
                        // registration has succeeded.
                        BaseUtils.saveProxyInit(context, true);
                        return true;
                    }
                }
                HMSLog.i("FcmPushProxy", "FCM not supported, the next one.");
            } catch (Exception e) {
                HMSLog.e("FcmPushProxy", "init FCM exception");
            }

            return false;
        }
    }

    /**
     * Initializes the FCM proxy unless automatic proxy initialization is already enabled.
     *
     * @param context Your Activity or Context
     * @return true if the FCM proxy was registered
     */
    public static boolean init(Context context) {
        if (context == null) {
            HMSLog.e("FcmPushProxy", "context is null");
            return false;
        }
        // Checked before the auto-init flag: a call from a child process throws
        // UnsupportedOperationException instead of returning false, and that exception is not
        // caught here.
        if (!BaseUtils.isMainProc(context)) {
            HMSLog.e("FcmPushProxy", "Operations in child processes are not supported.");
            throw new UnsupportedOperationException("Operations in child processes are not supported.");
        }
        if (BaseProxy.isProxyInitEnabled(context)) {
            HMSLog.w("FcmPushProxy", "Already enabled auto initialize proxy, return.");
            return false;
        }

        return initFcmProxy(context);
    }

    /**
     * Resolves the string resource named gcm_defaultSenderId in the app's own package. If none
     * exists, getIdentifier returns 0 and getString throws Resources.NotFoundException, which the
     * token methods turn into an ApiException.
     */
    public final String getSenderId(Context context) {
        String idRes = "gcm_defaultSenderId";
        int id = context.getResources().getIdentifier(idRes, "string", context.getPackageName());
        return context.getString(id);
    }

    @Override
    public void doDeleteToken(final Context context) throws ApiException {
        try {
            // IOException and any other exception both map to the same delete-failed ApiException;
            // only the log text differs.
            FirebaseInstanceId.getInstance().deleteToken(getSenderId(context), "FCM");
        } catch (IOException e) {
            HMSLog.e("FcmPushProxy", "delete fcm token IOException, msg: " + e.getMessage());
            throw ErrorEnum.ERROR_DELETE_3RD_PARTY_TOKEN_FAILED.toApiException();
        } catch (Exception e) {
            HMSLog.e("FcmPushProxy", "delete fcm token Exception, msg: " + e.getMessage());
            throw ErrorEnum.ERROR_DELETE_3RD_PARTY_TOKEN_FAILED.toApiException();
        }
    }


    @Override
    public void doGetToken(final Context context) throws ApiException {
        try {
            String token = FirebaseInstanceId.getInstance().getToken(getSenderId(context),
                    "FCM");
            // An empty or null token is only logged: no exception is thrown and no swap starts, so
            // the call returns normally.
            if (TextUtils.isEmpty(token)) {
                HMSLog.e("FcmPushProxy", "FCM token is empty");
            } else {
                ProxyUtil.asyncCallTokenSwap(context, token);
            }
        } catch (IOException e) {
            HMSLog.e("FcmPushProxy", "Get fcm token IOException, msg: " + e.getMessage());
            throw ErrorEnum.ERROR_GET_3RD_PARTY_TOKEN_FAILED.toApiException();
        } catch (Exception e) {
            HMSLog.e("FcmPushProxy", "Get fcm token Exception, msg: " + e.getMessage());
            throw ErrorEnum.ERROR_GET_3RD_PARTY_TOKEN_FAILED.toApiException();
        }
    }

    @Override
    public Task<Void> turnOff(Context context, String key) {
        // The switch is saved before delegating, so it is stored even if the base call then fails.
        PluginUtil.saveNotifySwitch(context, false);
        return super.turnOff(context, key);
    }

    @Override
    public Task<Void> turnOn(Context context, String key) {
        PluginUtil.saveNotifySwitch(context, true);
        return super.turnOn(context, key);
    }

    @Override
    public String getProxyType() {
        return PROXY_TYPE_FCM;
    }

    @Override
    public String getHardware() {
        return "13";
    }


}
