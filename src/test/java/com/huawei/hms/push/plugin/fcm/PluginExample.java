package com.huawei.hms.push.plugin.fcm;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.aaid.plugin.PushProxy;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.aaid.utils.BaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

/**
 * The plug-in's start: plays the app and the push SDK against the push server stand-in and prints
 * what comes back at each step. Run it with
 * mvn -q test -Dtest=PluginExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() throws Exception {
        PushServer server = PluginHost.start();
        Context context = RuntimeEnvironment.getApplication();
        try {
            step("FcmPushProxy.init", FcmPushProxy.init(context));
            PushProxy proxy = ProxyCenter.getProxy();

            // An empty subject stands for the app itself, and its token is read back with a null
            // subject.
            proxy.getToken(context, "", "HCM");
            PluginHost.awaitQueue();
            step("getToken for the app", BaseUtils.getLocalToken(context, null));
            proxy.getToken(context, "subject-2", "HCM");
            PluginHost.awaitQueue();
            step("getToken for subject-2", BaseUtils.getLocalToken(context, "subject-2"));
            proxy.getToken(context, "", "HCM");
            PluginHost.awaitQueue();
            step("getToken for the app again (cached)", BaseUtils.getLocalToken(context, null));

            step("subscribe news", outcome(proxy.subscribe(context, "news", "")));
            step("unsubscribe news", outcome(proxy.unsubscribe(context, "news", "")));
            step("turnOff", outcome(proxy.turnOff(context, "")));
            step("turnOn", outcome(proxy.turnOn(context, "")));

            FcmService service = Robolectric.setupService(FcmService.class);
            service.onMessageReceived(PluginHost.message(null));
            step("onMessageReceived", "forwarded");
            service.onDeletedMessages();
            step("onDeletedMessages", "forwarded");
            // A refreshed FCM token makes the plug-in cancel the old push tokens and apply for new
            // ones, so the printed app token differs from the earlier one.
            service.onNewToken("123456789012:refreshed-fcm-token");
            PluginHost.awaitQueue();
            step("onNewToken, new app token", BaseUtils.getLocalToken(context, null));

            proxy.deleteToken(context, "subject-2", "HCM");
            // Quoting makes an emptied token show as "" instead of a blank.
            step("deleteToken subject-2, its token now", "\"" + BaseUtils.getLocalToken(context, "subject-2") + "\"");
            proxy.deleteToken(context, "", "HCM");
            step("deleteToken all, app token now", "\"" + BaseUtils.getLocalToken(context, null) + "\"");
        } finally {
            server.stop();
        }
    }

    private static String outcome(Task<Void> task) {
        try {
            Tasks.await(task);
            return "success";
        } catch (Exception e) {
            // Tasks.await wraps the task's failure in an ExecutionException, so the cause carries
            // the ApiException set on the Task.
            return "failed: " + e.getCause().getMessage();
        }
    }

    private static void step(String name, Object result) {
        System.out.println("[example] " + name + ": " + result);
    }
}
