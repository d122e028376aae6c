package com.huawei.hms.push.plugin.fcm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.firebase.messaging.RemoteMessage;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.push.plugin.base.ProxyPreferences;
import com.huawei.hms.push.plugin.base.prefs.ProxySettingsSp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

/**
 * Plays the host for the example and the tests: starts the push server stand-in and puts the
 * device in the state the plug-in needs (a connected network is Robolectric's default).
 */
final class PluginHost {
    private PluginHost() {
    }

    static PushServer start() throws Exception {
        // Each run gets a fresh app, so the plug-in's singletons and registry start empty.
        ProxyCenter.register(null);
        ProxyPreferences.instance = null;
        ProxySettingsSp.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        // Installing this package makes the availability check succeed. Without it,
        // FcmPushProxy.init returns false.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(gms);
        PushServer server = new PushServer();
        server.start();
        return server;
    }

    /**
     * Waits until every task queued on AsyncExecutor's serial queue so far has run.
     */
    static void awaitQueue() throws InterruptedException {
        // The serial executor runs tasks in order, so when this last task counts down, every
        // earlier one has finished.
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        // The result of the wait is not checked, so after 10 seconds the caller goes on
        // regardless.
        latch.await(10, TimeUnit.SECONDS);
    }

    /** A full message payload less one field (none for null). */
    static RemoteMessage message(String missingField) {
        Map<String, String> data = new HashMap<>();
        data.put("msgId", "m-1");
        data.put("msgType", "1");
        data.put("fgShow", "true");
        data.put("token", "push-token");
        data.put("msg", "hello");
        // With null, nothing is removed and the message keeps all five fields.
        data.remove(missingField);
        return new RemoteMessage(data);
    }
}
