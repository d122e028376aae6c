// Stand-in for FCM's instance id: a token made from the sender id and an instance id that lasts
// until deleteToken.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String instanceId;

    public static FirebaseInstanceId getInstance() {
        if (!FirebaseApp.isInitialized()) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return INSTANCE;
    }

    /**
     * Ignores scope and makes no network call, unlike FCM.
     */
    public synchronized String getToken(String senderId, String scope) throws IOException {
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
        }
        return senderId + ":" + instanceId;
    }

    public synchronized void deleteToken(String senderId, String scope) throws IOException {
        instanceId = null;
    }
}
