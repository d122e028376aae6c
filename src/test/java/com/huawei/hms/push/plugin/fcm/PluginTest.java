package com.huawei.hms.push.plugin.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.plugin.ProxyCenter;
import com.huawei.hms.aaid.plugin.PushProxy;
import com.huawei.hms.aaid.utils.BaseUtils;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.plugin.base.BaseFunUtil;
import com.huawei.hms.push.plugin.base.ProxyPreferences;
import com.huawei.hms.push.plugin.base.TokenSwapUtil;
import com.huawei.hms.push.plugin.base.TopicSubscribeUtil;
import com.huawei.hms.push.plugin.base.prefs.ProxySettingsSp;
import com.huawei.hms.push.plugin.base.utils.CommFun;
import com.huawei.hms.push.plugin.base.utils.ProxyUtil;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private PushServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // PluginHost.start clears ProxyCenter and both preference singletons, so each test gets a
        // fresh proxy and fresh stores.
        server = PluginHost.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- what the plug-in offers ----

    @Test
    public void initRegistersTheFcmProxy() {
        assertTrue(FcmPushProxy.init(context));
        assertTrue(ProxyCenter.getProxy() instanceof FcmPushProxy);
    }

    @Test
    public void getTokenDeliversServerTokenAndCachesTokenSign() throws Exception {
        String token = appToken(proxy());
        // PluginUtil.onNewToken logs the token with an empty subject id and SUCCESS when the app's
        // token is delivered.
        assertTrue(logged("PluginUtil", "onNewToken token:" + token + ", subjectId:, error:SUCCESS"));
        // The app's token sign is cached under the token_sign| prefix followed by an empty subject
        // id.
        assertFalse(TextUtils.isEmpty(BaseUtils.getCacheData(context, "token_sign|", true)));
        // A delivered token takes its subject off the pending list.
        assertTrue(ProxyPreferences.getInstance(context).getPendingSubjects().isEmpty());
    }

    @Test
    public void refreshedFcmTokenCancelsOldTokensAndAppliesNewOnes() throws Exception {
        String oldToken = appToken(proxy());
        // The ret code 0 log shows the cancel of the old tokens reached the server before the new
        // app token was applied.
        Robolectric.setupService(FcmService.class).onNewToken("refreshed-fcm-token");
        PluginHost.awaitQueue();
        assertTrue(logged("TokenCancel", "ret code: 0"));
        String newToken = BaseUtils.getLocalToken(context, null);
        assertFalse(TextUtils.isEmpty(newToken));
        assertNotEquals(oldToken, newToken);
    }

    @Test
    public void subscribeSucceedsWithAnIssuedToken() throws Exception {
        PushProxy proxy = proxy();
        appToken(proxy);
        assertTrue(succeeds(proxy.subscribe(context, "news", "")));
    }

    @Test
    public void unsubscribeSucceedsWithAnIssuedToken() throws Exception {
        PushProxy proxy = proxy();
        appToken(proxy);
        assertTrue(succeeds(proxy.unsubscribe(context, "news", "")));
    }

    @Test
    public void deleteTokenOfOneSubjectDropsOnlyItsToken() throws Exception {
        PushProxy proxy = proxy();
        appToken(proxy);
        proxy.getToken(context, "subject-2", "HCM");
        PluginHost.awaitQueue();
        // The assertions run straight after deleteToken with no awaitQueue, so the caches must
        // already be cleared when it returns.
        proxy.deleteToken(context, "subject-2", "HCM");
        assertEquals("", BaseUtils.getLocalToken(context, "subject-2"));
        assertEquals("", BaseUtils.getCacheData(context, "token_sign|subject-2", true));
        assertFalse(ProxyPreferences.getInstance(context).containsKey("subject-2"));
        // A delete for one subject must leave the app token in place.
        assertFalse(TextUtils.isEmpty(BaseUtils.getLocalToken(context, null)));
    }

    @Test
    public void deleteAllTokensClearsEveryCache() throws Exception {
        PushProxy proxy = proxy();
        appToken(proxy);
        // An empty subject deletes every token: the server cancel is logged and the subject store
        // ends up empty.
        proxy.deleteToken(context, "", "HCM");
        assertTrue(logged("TokenCancel", "ret code: 0"));
        assertEquals("", BaseUtils.getLocalToken(context, null));
        assertEquals("", BaseUtils.getCacheData(context, "token_sign|", true));
        assertTrue(ProxyPreferences.getInstance(context).isStoreEmpty());
    }

    @Test
    public void turnOffAndTurnOnSaveTheSwitch() throws Exception {
        PushProxy proxy = proxy();
        // No token is fetched first; the switch is checked only through PluginUtil's
        // saveNotifySwitch log.
        assertTrue(succeeds(proxy.turnOff(context, "")));
        assertTrue(logged("PluginUtil", "saveNotifySwitch on:false"));
        assertTrue(succeeds(proxy.turnOn(context, "")));
        assertTrue(logged("PluginUtil", "saveNotifySwitch on:true"));
    }

    @Test
    public void messageIsForwardedWithItsFieldsInOrder() {
        Robolectric.setupService(FcmService.class).onMessageReceived(PluginHost.message(null));
        // The expected list follows the field order msgId, msgType, fgShow, token, msg of
        // PluginHost.message.
        assertTrue(logged("PluginUtil", "onMessage [m-1, 1, true, push-token, hello]"));
    }

    @Test
    public void deletedMessagesNoticeIsForwarded() {
        Robolectric.setupService(FcmService.class).onDeletedMessages();
        assertTrue(logged("FcmService", "onDeletedMessages callback succeed"));
    }

    @Test
    public void tokenFailureIsToldToEachPendingSubject() {
        ProxyPreferences preferences = ProxyPreferences.getInstance(context);
        // State 0 marks a pending subject and 1 a finished one, so only "pending" is told of the
        // failure.
        preferences.saveSubjectState("pending", 0);
        preferences.saveSubjectState("done", 1);
        ProxyUtil.asyncCallbackTokenFail(context);
        assertTrue(logged("PluginUtil", "subjectId:pending, error:ERROR_GET_3RD_PARTY_TOKEN_FAILED"));
        assertFalse(logged("PluginUtil", "subjectId:done"));
    }

    @Test
    public void settingIsReadFromMetaData() {
        metaData().putString("proxy_key", "value");
        // The false flag takes the plain path, so the meta-data value comes back unchanged.
        assertEquals("value", CommFun.getSetting(context, false, "proxy_key"));
    }

    // ---- rules and error paths ----

    @Test
    public void initRefusesNullContextAutoInitSecondCallAndMissingPlayServices() throws Exception {
        assertFalse(FcmPushProxy.init(null));
        // With push_kit_proxy_init_enabled set to true init returns false; once it is false init
        // succeeds.
        metaData().putBoolean("push_kit_proxy_init_enabled", true);
        assertFalse(FcmPushProxy.init(context));
        metaData().putBoolean("push_kit_proxy_init_enabled", false);
        assertTrue(FcmPushProxy.init(context));
        // A second init while the proxy is registered returns false.
        assertFalse(FcmPushProxy.init(context));
        // Clearing the registry isolates the Play services check that follows.
        ProxyCenter.register(null);
        // Without this package the GoogleApiAvailability stub reports SERVICE_MISSING.
        shadowOf(context.getPackageManager()).removePackage("com.google.android.gms");
        assertFalse(FcmPushProxy.init(context));
        assertNull(ProxyCenter.getProxy());
    }

    @Test
    public void withoutNetworkTokenAndTopicCallsFail() throws Exception {
        PushProxy proxy = proxy();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the token calls throw ERROR_NO_NETWORK directly, while subscribe
        // reports it on its Task.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(ErrorEnum.ERROR_NO_NETWORK, thrown(() -> proxy.getToken(context, "", "HCM")));
        assertEquals(ErrorEnum.ERROR_NO_NETWORK, thrown(() -> proxy.deleteToken(context, "", "HCM")));
        assertEquals(ErrorEnum.ERROR_NO_NETWORK, failure(proxy.subscribe(context, "news", "")));
    }

    @Test
    public void deleteTokenOfUnknownSubjectThrowsNoToken() throws Exception {
        PushProxy proxy = proxy();
        // A subject with no stored token makes deleteToken throw ERROR_NO_TOKEN.
        assertEquals(ErrorEnum.ERROR_NO_TOKEN, thrown(() -> proxy.deleteToken(context, "unknown", "HCM")));
    }

    @Test
    public void parseTokensReportsServerErrorsAndGoesOnAfterAFailedEntry() {
        // Both the empty response and the one without tokens are reported once each as
        // ERROR_PUSH_SERVER for a null subject, hence the count of 2.
        TokenSwapUtil.parseTokens(context, "");
        TokenSwapUtil.parseTokens(context, "{}");
        assertEquals(2, ShadowLog.getLogsForTag("PluginUtil").stream()
                .filter(log -> log.msg.endsWith("subjectId:null, error:ERROR_PUSH_SERVER")).count());
        // Entry a with ret 1 fails as ERROR_NO_RIGHT, yet entry b after it is still stored with
        // its token and sign.
        TokenSwapUtil.parseTokens(context, "{\"tokens\":[{\"ret\":1,\"subject_id\":\"a\"},"
                + "{\"ret\":0,\"subject_id\":\"b\",\"token\":\"tb\",\"token_sign\":\"sb\"}]}");
        assertTrue(logged("PluginUtil", "subjectId:a, error:ERROR_NO_RIGHT"));
        assertEquals("tb", BaseUtils.getLocalToken(context, "b"));
        assertEquals("sb", BaseUtils.getCacheData(context, "token_sign|b", true));
    }

    @Test
    public void retCodeTablesKeepTheirOwnMeanings() {
        // The two tables read the same numbers differently: 1 is ERROR_NO_RIGHT here but
        // ERROR_ARGUMENTS_INVALID for topics, and 3 is ERROR_TOKEN_DECRYPT but
        // ERROR_TOKENSIGN_VALID. 256, the default for a missing ret, is ERROR_PUSH_SERVER in both.
        assertEquals(ErrorEnum.ERROR_NO_RIGHT, BaseFunUtil.mapRetCode(1));
        assertEquals(ErrorEnum.ERROR_TOKEN_DECRYPT, BaseFunUtil.mapRetCode(3));
        assertEquals(ErrorEnum.ERROR_NOT_ALLOW_CROSS_APPLY, BaseFunUtil.mapRetCode(6));
        assertEquals(ErrorEnum.ERROR_INVALID_PARAMETERS, BaseFunUtil.mapRetCode(8));
        assertEquals(ErrorEnum.ERROR_MULTISENDER_NO_RIGHT, BaseFunUtil.mapRetCode(9));
        assertEquals(ErrorEnum.ERROR_PUSH_SERVER, BaseFunUtil.mapRetCode(256));
        assertEquals(ErrorEnum.ERROR_ARGUMENTS_INVALID, TopicSubscribeUtil.mapRetCode(1));
        assertEquals(ErrorEnum.ERROR_TOKEN_DECRYPT, TopicSubscribeUtil.mapRetCode(2));
        assertEquals(ErrorEnum.ERROR_TOKENSIGN_VALID, TopicSubscribeUtil.mapRetCode(3));
        assertEquals(ErrorEnum.ERROR_TOPIC_EXCEED, TopicSubscribeUtil.mapRetCode(4));
        assertEquals(ErrorEnum.ERROR_STORAGE_LOCATION_EMPTY, TopicSubscribeUtil.mapRetCode(7));
        assertEquals(ErrorEnum.ERROR_PUSH_SERVER, TopicSubscribeUtil.mapRetCode(256));
    }

    @Test
    public void topicUrlRefusesAnUnknownAction() throws Exception {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // An action the util does not know gives a null URL and fails the given source with
        // ERROR_TOPIC_SEND.
        assertNull(TopicSubscribeUtil.getTopicUrl(context, "", "other", source));
        assertEquals(ErrorEnum.ERROR_TOPIC_SEND, failure(source.getTask()));
    }

    @Test
    public void proxyPreferencesTrackPendingSubjectsApartFromTheThirdPartyToken() {
        ProxyPreferences preferences = ProxyPreferences.getInstance(context);
        preferences.saveThirdPartyToken("fcm-token");
        preferences.saveSubjectState("a", 0);
        preferences.saveSubjectState("b", 1);
        assertEquals(Collections.singletonList("a"), preferences.getPendingSubjects());
        // The stored third-party token must not show up among the subject states.
        assertFalse(preferences.getSubjectStates().containsKey("token_3rd"));
        // resetSubjectStates marks every subject pending again, here both a and b, and keeps the
        // third-party token.
        preferences.resetSubjectStates();
        assertEquals(2, preferences.getPendingSubjects().size());
        assertFalse(TextUtils.isEmpty(preferences.getThirdPartyToken()));
    }

    @Test
    public void storedSecureSettingWinsAndSecretMetaDataLosesItsFirstCharacter() {
        // Secret meta-data drops its first character, so xsecret reads as secret; once a value is
        // saved in ProxySettingsSp, that stored value wins.
        metaData().putString("secret_key", "xsecret");
        assertEquals("secret", CommFun.getSetting(context, true, "secret_key"));
        ProxySettingsSp.getInstance(context).saveString("secret_key", "stored");
        assertEquals("stored", CommFun.getSetting(context, true, "secret_key"));
    }

    @Test
    public void messageWithoutARequiredFieldIsDropped() {
        // Without msgId the whole message is dropped, so nothing reaches PluginUtil.onMessage.
        Robolectric.setupService(FcmService.class).onMessageReceived(PluginHost.message("msgId"));
        assertFalse(logged("PluginUtil", "onMessage"));
    }

    // ---- helpers ----

    private PushProxy proxy() {
        // Asserting success here makes a test fail at init, not later on a null proxy.
        assertTrue(FcmPushProxy.init(context));
        return ProxyCenter.getProxy();
    }

    private String appToken(PushProxy proxy) throws Exception {
        // getToken only queues the work; awaitQueue lets it finish before the app token is read
        // back with a null subject.
        proxy.getToken(context, "", "HCM");
        PluginHost.awaitQueue();
        String token = BaseUtils.getLocalToken(context, null);
        assertFalse(TextUtils.isEmpty(token));
        return token;
    }

    private Bundle metaData() {
        // Robolectric's mutable package info is edited in place, so meta-data set here is seen by
        // the plug-in's later reads in the same test.
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // Meta-data is null until first set, so the Bundle is created once and reused.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }

    private static boolean logged(String tag, String text) {
        // Substring match over every message logged under the tag since the test began.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static boolean succeeds(Task<Void> task) throws Exception {
        return failure(task) == null;
    }

    /** The ErrorEnum whose ApiException failed the task, or null when it succeeded. */
    private static ErrorEnum failure(Task<Void> task) throws InterruptedException {
        // Draining the queue first matters because some results are set by queued work, and the
        // stub's Tasks.await would block forever on an unfinished task.
        PluginHost.awaitQueue();
        assertTrue("task not completed", task.isComplete());
        try {
            Tasks.await(task);
            return null;
        } catch (ExecutionException e) {
            // The cast expects every task failure to be an ApiException; any other cause throws
            // ClassCastException and fails the test.
            return errorOf((ApiException) e.getCause());
        }
    }

    private interface Call {
        void run() throws ApiException;
    }

    /**
     * Returns the ErrorEnum of the ApiException the call throws; a call that returns normally
     * fails the test.
     */
    private static ErrorEnum thrown(Call call) {
        try {
            call.run();
        } catch (ApiException e) {
            return errorOf(e);
        }
        fail("no ApiException");
        return null;
    }

    private static ErrorEnum errorOf(ApiException e) {
        // Matches on the external code, so it relies on each ErrorEnum having its own code; for
        // example, 9001 gives ERROR_NO_NETWORK, and an unknown code gives null.
        for (ErrorEnum error : ErrorEnum.values()) {
            if (error.getExternalCode() == e.getStatusCode()) {
                return error;
            }
        }
        return null;
    }
}
