package com.zaltatro.dalvatec;

import com.dalvatec.api.HostApi;
import com.dalvatec.app_framework.BaseApplication;
import com.dalvatec.draft.ApiProvider;
import com.zaltatro.dalvatec.utils.ContextHolder;

/**
 * Test stand-in for the app's Application until DalvaTecApplication is in the build: the framework
 * base with ContextHolder set, as the app's start does, and ApiProvider answering the context
 * (the utils read it from there) until the record module's host is in the build.
 */
public class TestApplication extends BaseApplication {

    @Override
    public void onMainProcessCreate() {
        ContextHolder.init(this);
        ApiProvider.init((HostApi) java.lang.reflect.Proxy.newProxyInstance(getClassLoader(),
                new Class[]{HostApi.class}, (proxy, method, args) ->
                        "getContext".equals(method.getName()) ? this : null), false);
    }

    @Override
    public void onOtherProcessCreate(String processName) {
        ContextHolder.init(this);
    }
}
