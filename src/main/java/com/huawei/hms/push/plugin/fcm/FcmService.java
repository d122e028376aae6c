/*
 * Receives FCM callbacks and forwards them to the push plugin. Data messages are validated and
 * passed to PluginUtil.onMessage, refreshed tokens go to ProxyUtil for an asynchronous swap, and
 * deleted-message notices are reported to PluginUtil.onDeletedMessages.
 */
package com.huawei.hms.push.plugin.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.huawei.hms.push.plugin.base.utils.ProxyUtil;
import com.huawei.hms.push.utils.PluginUtil;
import com.huawei.hms.support.log.HMSLog;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        if (PluginUtil.onDeletedMessages(this)) {
            HMSLog.i("FcmService", "onDeletedMessages callback succeed");
        } else {
            HMSLog.e("FcmService", "onDeletedMessages callback failed");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        HMSLog.i("FcmService", "FCM onMessageReceived");
        Map<String, String> data =  remoteMessage.getData();
        // Messages without a data payload are dropped; a notification-only FCM message has an
        // empty data map.
        if (data.size() == 0) {
            HMSLog.e("FcmService", "FCM onMessageReceived:EMPTY data, Maybe an old version message");
            return;
        }
        String msg = data.get("msg");
        String msgId = data.get("msgId");
        String token = data.get("token");
        String msgType = data.get("msgType");
        String fgShow = data.get("fgShow");

        // msg is the only field allowed to be null or empty; if any of the other four is missing,
        // the message is dropped.
        if (TextUtils.isEmpty(msgType)
                || TextUtils.isEmpty(msgId)
                || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(fgShow)) {
            HMSLog.e("FcmService", "FCM onMessageReceived:EMPTY PARAM, Maybe an old version message");
            return;
        }

        // Positional array with slots msgId, msgType, fgShow, token, msg; reordering changes which
        // value PluginUtil.onMessage sees in each slot.
        String[] messagePara = new String[]{msgId, msgType, fgShow, token, msg};
        PluginUtil.onMessage(getApplicationContext(), messagePara);
    }

    @Override
    public void onNewToken(String token) {
        HMSLog.i("FcmService", "refresh FCM token");
        // Uses the same swap path as a token fetched in FcmPushProxy.doGetToken, with the service
        // as context. Unlike there, an empty token is not filtered out.
        ProxyUtil.asyncCallTokenSwap(this, token);
    }
}
