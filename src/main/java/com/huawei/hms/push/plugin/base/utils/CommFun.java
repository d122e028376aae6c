/*
 * Static helpers that read app configuration and device facts for the proxy code. Settings come
 * from the ProxySettingsSp store first and fall back to manifest meta-data or the AGConnect
 * region. Version lookups go through the package helpers. The printable-character checks support
 * tokenSignValid, which accepts a cached token signature only when it is non-empty and made of
 * plain ASCII text.
 */
package com.huawei.hms.push.plugin.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.android.HwBuildEx;
import com.huawei.hms.push.plugin.base.prefs.ProxySettingsSp;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.HMSPackageManager;
import com.huawei.hms.utils.PackageManagerHelper;

public class CommFun {
    /**
     * Returns the boolean meta-data value for the key, or false when the key, the whole meta-data
     * bundle or the package itself is missing.
     */
    public static boolean getBoolMeta(Context context, String key) {
        try {
            // Without GET_META_DATA, metaData is not filled in.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                if (applicationInfo.metaData.containsKey(key)) {
                    return applicationInfo.metaData.getBoolean(key);
                }
            }
            HMSLog.i("CommFun", "meta-data not exists");
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            HMSLog.i("CommFun", "application not exists");
            return false;
        }
    }

    /**
     * Reads a system property that defaults to 0, so a device where it is unset or zero gives
     * false.
     */
    public static boolean isHwPhone() {
        return HwBuildEx.getSystemPropertiesInt("ro.build.hw_emui_api_level", 0) != 0;
    }

    /**
     * Returns the version code, not a name, as a decimal string, so code 60000300 gives
     * "60000300".
     */
    public static String getHmsVersionName(Context context) {
        return String.valueOf(HMSPackageManager.getInstance(context).getHmsVersionCode());
    }

    public static String getNcVersionName(Context context) {
        return new PackageManagerHelper(context).getPackageVersionName("com.huawei.android.pushagent");
    }

    /**
     * Looks up the country code stored under reqClientType and falls back to the "region" value of
     * the AGConnect services config when the stored value is empty.
     */
    public static String getCountryCode(Context context, String reqClientType) {
        String countryCode = ProxySettingsSp.getInstance(context).get(reqClientType);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = AGConnectServicesConfig.fromContext(context).getString("region");
        }
        HMSLog.i("CommFun", "country code:" + countryCode);
        return countryCode;
    }

    /**
     * Secure preference data takes precedence over meta-data, and only the meta-data fallback goes
     * through the secret trimming below.
     */
    public static String getSetting(Context context, boolean isSecret, String key) {
        String value = ProxySettingsSp.getInstance(context).getSecureData(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        value = getMeta(context, key);
        // Secret values from meta-data carry a leading character that is dropped
        if (isSecret && !TextUtils.isEmpty(value)) {
            value = value.substring(1);
        }
        return value;
    }

    /**
     * Checks every character, so an empty sequence counts as printable. A null input throws
     * because length() is called on it.
     */
    public static boolean isPrintable(CharSequence str) {
        for (int i = 0; i < str.length(); i++) {
            if (!isPrintableChar(str.charAt(i))) {
                HMSLog.i("CommFun", "garbled characters exist.");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns any meta-data value as text through String.valueOf, so an integer 5 comes back as
     * "5". A missing key, bundle or package gives null.
     */
    public static String getMeta(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                if (applicationInfo.metaData.containsKey(key)) {
                    return String.valueOf(applicationInfo.metaData.get(key));
                }
            }
            HMSLog.i("CommFun", "meta-data not exists");
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            HMSLog.i("CommFun", "application not exists");
            return null;
        }
    }

    /**
     * Accepts ASCII from space through tilde, plus CR and LF. A tab and every non-ASCII character
     * fail, so text containing a tab is not printable.
     */
    public static boolean isPrintableChar(char content) {
        return (' ' <= content && content <= '~') || content == '\r' || content == '\n';
    }

    /**
     * Reads the cached entry "token_sign|" plus the key. BaseProxy.deleteToken removes the same
     * entry for each subject, and ProxyUtil passes an empty key, which reads "token_sign|".
     */
    public static boolean tokenSignValid(Context context, String key) {
        String tokenSign = BaseUtils.getCacheData(context, "token_sign|" + key, true);
        if (!TextUtils.isEmpty(tokenSign) && isPrintable(tokenSign)) {
            HMSLog.i("CommFun", "tokenSign is valid.");
            return true;
        }
        HMSLog.i("CommFun", "tokenSign is invalid.");
        return false;
    }
}
