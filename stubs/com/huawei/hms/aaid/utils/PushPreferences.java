// Stand-in for the push SDK's preferences helper: one named SharedPreferences file.
package com.huawei.hms.aaid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PushPreferences {
    private final SharedPreferences preferences;

    public PushPreferences(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public boolean saveString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean saveInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    /**
     * @return a copy that the caller may change
     */
    public Map<String, ?> getAll() {
        return new HashMap<>(preferences.getAll());
    }

    public boolean containsKey(String key) {
        return preferences.contains(key);
    }

    public boolean removeKey(String key) {
        return preferences.edit().remove(key).commit();
    }

    public boolean clear() {
        return preferences.edit().clear().commit();
    }
}
