// Stand-in for the push SDK's HmsInstanceId: an id made once and kept in preferences.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.utils.PushPreferences;

import java.util.UUID;

public final class HmsInstanceId {
    private final PushPreferences preferences;

    private HmsInstanceId(Context context) {
        preferences = new PushPreferences(context, "aaid");
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public synchronized String getId() {
        String id = preferences.getString("aaid");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.saveString("aaid", id);
        }
        return id;
    }
}
