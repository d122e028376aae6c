// Stand-in for Firebase's app: remembers that it was initialised.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static volatile boolean initialized;

    public static void initializeApp(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
