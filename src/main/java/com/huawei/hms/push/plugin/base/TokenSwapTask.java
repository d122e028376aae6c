/*
 * Applies for push tokens in one pass. It gets the apply URL, builds a body from the third-party
 * token and the subjects still pending in ProxyPreferences, posts it, and hands the raw response
 * to parseTokens, which reports each subject's result. There is no Task here: failures reach the
 * app only through PluginUtil.onNewToken.
 */
package com.huawei.hms.push.plugin.base;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.push.utils.PluginUtil;
import com.huawei.hms.support.log.HMSLog;

/**
 * Swaps the third-party token for push tokens of every pending subject.
 */
public final class TokenSwapTask implements Runnable {

    public final Context context;
    public final String delegateToken;

    /**
     * @param context       Context
     * @param delegateToken third-party token
     */
    public TokenSwapTask(Context context, String delegateToken) {
        this.context = context;
        this.delegateToken = delegateToken;
    }

    @Override
    public void run() {
        String applyUrl = TokenSwapUtil.buildApplyUrl(context);
        // buildApplyUrl has already reported a null URL through onNewToken.
        if (TextUtils.isEmpty(applyUrl)) {
            return;
        }
        String requestBody = TokenSwapUtil.buildRequestBody(context, delegateToken,
                ProxyPreferences.getInstance(context).getPendingSubjects());
        if (TextUtils.isEmpty(requestBody)) {
            PluginUtil.onNewToken(context, null, null, ErrorEnum.ERROR_BUILD_CONTENT_ERROR);
            return;
        }
        HMSLog.i("TokenSwap", "Posting token request to server...");
        // The response is passed on even when empty, because parseTokens itself reports an empty
        // response as ERROR_PUSH_SERVER with a null subject.
        String response = BaseUtils.sendPostRequest(context, applyUrl, requestBody, null);
        TokenSwapUtil.parseTokens(context, response);
    }
}
