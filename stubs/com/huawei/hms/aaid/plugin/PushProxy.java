// Stand-in for the push SDK's proxy interface, which the SDK calls when its own channel is absent.
package com.huawei.hms.aaid.plugin;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

import org.json.JSONObject;

public interface PushProxy {
    String getProxyType();

    JSONObject getPlatform();

    void getToken(Context context, String subjectId, String scope) throws ApiException;

    void deleteToken(Context context, String subjectId, String scope) throws ApiException;

    Task<Void> subscribe(Context context, String topic, String subjectId);

    Task<Void> unsubscribe(Context context, String topic, String subjectId);

    Task<Void> turnOn(Context context, String key);

    Task<Void> turnOff(Context context, String key);
}
