package com.huawei.hms.push.plugin.base;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.support.log.HMSLog;

/**
 * Posts one topic subscribe or unsubscribe request and completes source on every path that
 * returns.
 */
public final class SubscribeTask implements Runnable {

    public final String action;
    public final String subjectId;
    public final TaskCompletionSource<Void> source;
    public final String topic;
    public final Context context;

    /**
     * @param context      Context
     * @param subjectId    subject id
     * @param taskSource   task completion source
     * @param action       "sub" or "un_sub"
     * @param topic        topic name
     */
    public SubscribeTask(Context context, String subjectId, TaskCompletionSource<Void> taskSource,
                  String action, String topic) {
        this.context = context;
        this.subjectId = subjectId;
        this.source = taskSource;
        this.action = action;
        this.topic = topic;
    }

    @Override
    public void run() {
        String localToken = BaseUtils.getLocalToken(context, null);
        // This always reads the token_sign stored for an empty subject id, whatever this task's
        // subjectId is.
        String tokenSign = BaseUtils.getCacheData(context, "token_sign|", true);
        if (TextUtils.isEmpty(localToken) || TextUtils.isEmpty(tokenSign)) {
            HMSLog.w("TopicSubscribe", "token is empty.");
            TopicSubscribeUtil.setTaskError(context, subjectId, ErrorEnum.ERROR_NO_TOKENSIGN, source);
            return;
        }

        String topicUrl = TopicSubscribeUtil.getTopicUrl(context, subjectId, action, source);
        // No setTaskError here: getTopicUrl has already failed source and reported the exit code,
        // so completing it again is avoided.
        if (TextUtils.isEmpty(topicUrl)) {
            return;
        }
        String requestBody = TopicSubscribeUtil.buildTopicRequestBody(context, topic, localToken, tokenSign);
        if (TextUtils.isEmpty(requestBody)) {
            TopicSubscribeUtil.setTaskError(context, subjectId, ErrorEnum.ERROR_BUILD_CONTENT_ERROR, source);
            return;
        }
        HMSLog.i("TopicSubscribe", "Posting topic request to server...");
        // The response may be empty; handleSubscribeResponse turns that into ERROR_TOPIC_SEND.
        String response = BaseUtils.sendPostRequest(context, topicUrl, requestBody, null);
        TopicSubscribeUtil.handleSubscribeResponse(context, subjectId, response, source);
    }
}
