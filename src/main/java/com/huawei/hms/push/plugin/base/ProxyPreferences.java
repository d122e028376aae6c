package com.huawei.hms.push.plugin.base;

import android.content.Context;

import com.huawei.hms.aaid.utils.PushPreferences;
import com.huawei.hms.utils.HEX;
import com.huawei.hms.utils.SHA256;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shared preference for third-party agent.
 */
public final class ProxyPreferences extends PushPreferences {
    /**
     * volatile so that double-checked locking sees a fully built instance.
     */
    public static volatile ProxyPreferences instance;

    public Context context;

    /**
     * Constructor for push shared preferences initialization.
     *
     * @param context application context
     */
    public ProxyPreferences(Context context) {
        super(context, "push_proxy_info");
        this.context = context;
    }

    /**
     * Double-checked lazy initialization.
     *
     * @param context application context
     * @return singleton push shared preference
     */
    public static ProxyPreferences getInstance(Context context) {
        // The first context passed wins; later calls return the same instance whatever context
        // they pass.
        if (instance == null) {
            synchronized (ProxyPreferences.class) {
                if (instance == null) {
                    instance = new ProxyPreferences(context);
                }
            }
        }
        return instance;
    }

    /**
     * State 0 marks a subject still pending. parseTokens sets it to 1 once a token for that
     * subject is delivered.
     */
    public List<String> getPendingSubjects() {
        Map<String, ?> subjects = getSubjectStates();
        List<String> pendingSubjects = new ArrayList<>();
        for (Map.Entry<String, ?> entry : subjects.entrySet()) {
            // Every value other than token_3rd is expected to be an Integer state.
            if ((int) entry.getValue() == 0) {
                pendingSubjects.add(entry.getKey());
            }
        }
        return pendingSubjects;
    }

    public String getThirdPartyToken() {
        return getString("token_3rd");
    }

    public boolean isStoreEmpty() {
        Map<String, ?> all = getAll();
        return all == null || all.isEmpty();
    }

    /**
     * Marks every stored subject pending again; token_3rd is excluded because getSubjectStates drops
     * it.
     */
    public void resetSubjectStates() {
        for (String subject : getSubjectStates().keySet()) {
            saveInt(subject, 0);
        }
    }

    public void saveSubjectState(String subject, int state) {
        saveInt(subject, state);
    }

    public boolean saveThirdPartyToken(String token) {
        // Stores only a hex SHA-256 digest, so the raw token can't be read back. The 32-byte
        // digest gives 64 hex characters.
        return saveString("token_3rd", HEX.encodeHexString(SHA256.digest(token.getBytes(Charset.forName("UTF-8"))), false));
    }

    /**
     * Every key except token_3rd counts as a subject state. isStoreEmpty, by contrast, counts
     * token_3rd as well.
     */
    public Map<String, ?> getSubjectStates() {
        Map<String, ?> all = getAll();
        if (all == null || all.isEmpty()) {
            return Collections.emptyMap();
        }
        all.remove("token_3rd");
        return all;
    }
}
