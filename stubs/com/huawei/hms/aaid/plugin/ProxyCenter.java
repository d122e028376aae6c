// Stand-in for the push SDK's proxy registry: holds the one registered proxy.
package com.huawei.hms.aaid.plugin;

public final class ProxyCenter {
    private static volatile PushProxy proxy;

    private ProxyCenter() {
    }

    public static void register(PushProxy pushProxy) {
        proxy = pushProxy;
    }

    public static PushProxy getProxy() {
        return proxy;
    }
}
