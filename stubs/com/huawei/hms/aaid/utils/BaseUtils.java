// Stand-in for the push SDK's BaseUtils: local tokens and cache data in preferences, the process
// check, the push server's base URL (system property push.server.url) and an HTTP POST.
package com.huawei.hms.aaid.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.support.log.HMSLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class BaseUtils {
    private static final String TOKENS = "push_client_tokens";
    private static final String CACHE = "push_client_cache";

    private BaseUtils() {
    }

    /**
     * An empty or null subject is the app's own token.
     */
    private static String tokenKey(String subjectId) {
        return subjectId == null ? "" : subjectId;
    }

    public static String getLocalToken(Context context, String subjectId) {
        return new PushPreferences(context, TOKENS).getString(tokenKey(subjectId));
    }

    public static void saveLocalToken(Context context, String subjectId, String token) {
        new PushPreferences(context, TOKENS).saveString(tokenKey(subjectId), token);
    }

    public static void delLocalToken(Context context, String subjectId) {
        new PushPreferences(context, TOKENS).removeKey(tokenKey(subjectId));
    }

    /**
     * Clears every local token and every cached token_sign entry.
     */
    public static void deleteAllTokenCache(Context context) {
        new PushPreferences(context, TOKENS).clear();
        PushPreferences cache = new PushPreferences(context, CACHE);
        for (String key : cache.getAll().keySet()) {
            if (key.startsWith("token_sign|")) {
                cache.removeKey(key);
            }
        }
    }

    public static String getCacheData(Context context, String key, boolean isEncrypted) {
        return new PushPreferences(context, CACHE).getString(key);
    }

    public static void saveCacheData(Context context, String key, String value, boolean isEncrypted) {
        new PushPreferences(context, CACHE).saveString(key, value);
    }

    public static void deleteCacheData(Context context, String key) {
        new PushPreferences(context, CACHE).removeKey(key);
    }

    public static boolean isMainProc(Context context) {
        return TextUtils.equals(Application.getProcessName(), context.getPackageName());
    }

    public static void saveProxyInit(Context context, boolean isInit) {
        new PushPreferences(context, CACHE).saveString("proxy_init", String.valueOf(isInit));
    }

    public static String getBaseUrl(Context context, String serviceName, String type, String defaultUrl,
                                    String countryCode) {
        return System.getProperty("push.server.url", defaultUrl);
    }

    /**
     * @return the answer's body, or null on failure
     */
    public static String sendPostRequest(Context context, String url, String body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (headers != null) {
                headers.forEach(connection::setRequestProperty);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                in.transferTo(answer);
                return answer.toString("UTF-8");
            }
        } catch (Exception e) {
            HMSLog.e("BaseUtils", "post request failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
