// Stand-in for the push SDK's HMSPackageManager: the HMS Core package's version from PackageManager.
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class HMSPackageManager {
    private final Context context;

    private HMSPackageManager(Context context) {
        this.context = context;
    }

    public static HMSPackageManager getInstance(Context context) {
        return new HMSPackageManager(context);
    }

    /**
     * @return the installed version code of com.huawei.hwid, or 0 when it is absent
     */
    public int getHmsVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo("com.huawei.hwid", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
