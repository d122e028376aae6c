// Stand-in for the push SDK's HwBuildEx: reads android.os.SystemProperties.
package com.huawei.hms.android;

import android.os.SystemProperties;

public final class HwBuildEx {
    private HwBuildEx() {
    }

    public static int getSystemPropertiesInt(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }
}
