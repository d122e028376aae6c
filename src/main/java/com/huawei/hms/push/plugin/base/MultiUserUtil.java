package com.huawei.hms.push.plugin.base;

import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.InvocationTargetException;

/**
 * Returns the userID for push multi-users.
 */
public abstract class MultiUserUtil {
    private static final String TAG = "MultiUserUtil";

    /**
     * Reads the current user id by reflection on android.os.UserHandle.myUserId. Returns -999 if
     * any reflective step fails. The result becomes user_id in each apps entry.
     */
    public static int getUserId() {
        int res = -999; //ERROR:not support multi-users
        try {
            Class<?> cls = Class.forName("android.os.UserHandle");
            // myUserId is static, so the invoke target is ignored.
            res = (Integer) cls.getDeclaredMethod("myUserId").invoke(cls);
            HMSLog.d(TAG, "getUserId: " + res);
            return res;
        } catch (ClassNotFoundException e) {
            /*The class cannot be found*/
            HMSLog.e(TAG, "Class Not Found Exception.");
            return res;
        } catch (NoSuchMethodException e) {
            /*The expected method cannot be found*/
            HMSLog.e(TAG, "No Such Method Exception.");
            return res;
        } catch (IllegalAccessException e) {
            /*The program cannot access the field, method, constructor, or class*/
            HMSLog.e(TAG, "Illegal Access Exception.");
            return res;
        } catch (IllegalArgumentException e) {
            /*Illegal parameters were passed in the method to be called*/
            HMSLog.e(TAG, "Illegal Argument Exception.");
            return res;
        } catch (InvocationTargetException e) {
            /*An "Exception" occurred during the method execution */
            HMSLog.e(TAG, "Invocation Target Exception.");
            return res;
        }
    }
}
