// Stand-in for the push SDK's PackageManagerHelper: reads PackageManager.
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagerHelper {
    private final PackageManager packageManager;

    public PackageManagerHelper(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * @return the installed version name, or "" when the package is absent
     */
    public String getPackageVersionName(String packageName) {
        try {
            String versionName = packageManager.getPackageInfo(packageName, 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
