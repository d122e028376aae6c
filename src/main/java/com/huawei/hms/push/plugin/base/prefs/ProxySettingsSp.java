/*
 * Lazily creates one shared PushPreferences over the push_proxy_settings store; get and
 * getSecureData both read plain strings from it.
 */
package com.huawei.hms.push.plugin.base.prefs;

import android.content.Context;

import com.huawei.hms.aaid.utils.PushPreferences;

/**
 * Stored proxy settings, read before the app's meta-data and config.
 */
public final class ProxySettingsSp extends PushPreferences {
    /**
     * Volatile for the double-checked lock in getInstance, and public so PluginHost can reset it
     * to null between runs. It is built with the first caller's context.
     */
    public static volatile ProxySettingsSp instance;

    public ProxySettingsSp(Context context) {
        super(context, "push_proxy_settings");
    }

    public static ProxySettingsSp getInstance(Context context) {
        if (instance == null) {
            synchronized (ProxySettingsSp.class) {
                if (instance == null) {
                    instance = new ProxySettingsSp(context);
                }
            }
        }
        return instance;
    }

    public String get(String key) {
        return getString(key);
    }

    public String getSecureData(String key) {
        return getString(key);
    }
}
