/*
 * Coordinates steps in the proxy token lifecycle around ProxyPreferences and the BaseUtils token
 * caches. When a new register id arrives, asyncCallTokenSwap compares it with the stored value and
 * cancels and wipes old tokens if it changed. It then answers subjects whose tokens are already
 * cached and asks TokenSwapUtil for the rest. Cancels run on AsyncExecutor while the caller waits
 * for them. Failures reach pending subjects through asyncCallbackTokenFail as null tokens with an
 * error code.
 */
package com.huawei.hms.push.plugin.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.plugin.base.AsyncExecutor;
import com.huawei.hms.push.plugin.base.ProxyPreferences;
import com.huawei.hms.push.plugin.base.TokenCancelTask;
import com.huawei.hms.push.plugin.base.TokenSwapUtil;
import com.huawei.hms.push.utils.PluginUtil;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.HEX;
import com.huawei.hms.utils.SHA256;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

public abstract class ProxyUtil {
    /**
     * Delivers cached tokens and removes those subjects from the given list, so the list must be
     * mutable; the subjects that remain still need a swap. The app's own package name is looked up
     * with a null subject.
     */
    public static void notifyExistingTokens(Context context, List<String> subjects) {
        Iterator<String> it = subjects.iterator();
        while (it.hasNext()) {
            String local;
            String subject = it.next();
            if (TextUtils.equals(subject, context.getPackageName())) {
                local = BaseUtils.getLocalToken(context, null);
            } else {
                local = BaseUtils.getLocalToken(context, subject);
            }
            if (!TextUtils.isEmpty(local)) {
                HMSLog.i("ProxyUtil", subject + " 's token already exist,directly call onNewToken,no need swap.");
                PluginUtil.onNewToken(context, local, subject, ErrorEnum.SUCCESS);
                // State 1 is saved for the subject after onNewToken has been called with its
                // cached token.
                ProxyPreferences.getInstance(context).saveSubjectState(subject, 1);
                it.remove();
            }
        }
    }

    /**
     * Runs TokenCancelTask on AsyncExecutor and blocks the calling thread until its completion
     * source is settled.
     */
    public static void asyncCallTokenCancel(Context context, String subject) throws ApiException {
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        AsyncExecutor.execute(new TokenCancelTask(context, subject, tcs));
        try {
            Tasks.await(tcs.getTask());
        } catch (Exception e) {
            HMSLog.e("ProxyUtil", "Execution Exception, " + e.getMessage());
            // An ApiException found as the cause is rethrown unchanged; any other failure from the
            // wait becomes ERROR_INTERNAL_ERROR.
            if (e.getCause() instanceof ApiException) {
                throw ((ApiException) e.getCause());
            }
            throw ErrorEnum.ERROR_INTERNAL_ERROR.toApiException();
        }
    }

    public static void asyncCallTokenSwap(Context context, String newRegisterId) {
        if (TextUtils.isEmpty(newRegisterId)) {
            HMSLog.e("ProxyUtil", "The register id is empty, return.");
            return;
        }
        // The stored value is compared with the hex SHA-256 digest of the new id, not with the raw
        // id.
        String lastRegisterId = ProxyPreferences.getInstance(context).getThirdPartyToken();
        byte[] digest = SHA256.digest(newRegisterId.getBytes(Charset.forName("UTF-8")));
        // Old tokens are cancelled and wiped only when a previous value exists, it differs from
        // the new digest and the token_sign entry for the empty key is valid. A cancel failure is
        // only logged, so the local wipe still happens.
        if (!TextUtils.isEmpty(lastRegisterId) && !TextUtils.equals(lastRegisterId, HEX.encodeHexString(digest, false)) && CommFun.tokenSignValid(context, "")) {
            try {
                HMSLog.i("ProxyUtil", "token changed, clear last first.");
                asyncCallTokenCancel(context, null);
            } catch (ApiException e) {
                HMSLog.e("ProxyUtil", "Async call token cancel request exception.");
            }
            BaseUtils.deleteAllTokenCache(context);
            ProxyPreferences.getInstance(context).resetSubjectStates();
        }
        ProxyPreferences.getInstance(context).saveThirdPartyToken(newRegisterId);
        // Unchanged register id: subjects with a cached token are answered directly
        if (TextUtils.equals(lastRegisterId, HEX.encodeHexString(digest, false))) {
            List<String> subjects = ProxyPreferences.getInstance(context).getPendingSubjects();
            notifyExistingTokens(context, subjects);
            // When every pending subject was answered from the cache, no swap request is sent.
            if (subjects.isEmpty()) {
                HMSLog.i("ProxyUtil", "After directly call onNewToken, subject id array empty, return.");
                return;
            }
        }
        TokenSwapUtil.requestTokenAsync(context, newRegisterId);
    }

    /**
     * Reports failure to each pending subject with a null token and
     * ERROR_GET_3RD_PARTY_TOKEN_FAILED; an empty list sends nothing.
     */
    public static void asyncCallbackTokenFail(Context context) {
        List<String> subjects = ProxyPreferences.getInstance(context).getPendingSubjects();
        if (!subjects.isEmpty()) {
            for (String subject : subjects) {
                PluginUtil.onNewToken(context, null, subject, ErrorEnum.ERROR_GET_3RD_PARTY_TOKEN_FAILED);
            }
        }
    }
}
