// Stand-in for the push SDK's SystemUtils: Locale and android.os.SystemProperties.
package com.huawei.hms.android;

import android.os.SystemProperties;

import java.util.Locale;

public final class SystemUtils {
    private SystemUtils() {
    }

    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getSystemProperties(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static boolean isChinaROM() {
        return "CN".equalsIgnoreCase(SystemProperties.get("ro.product.locale.region", ""));
    }
}
