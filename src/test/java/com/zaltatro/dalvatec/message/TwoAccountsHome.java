package com.zaltatro.dalvatec.message;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.core.ServiceConfig;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Where the message tests start: the replacement server with the app and the IM pointed at it,
 * one account signed in on this device and another ("other") on the server, then the home page,
 * which logs the IM in.
 */
public abstract class TwoAccountsHome {

    protected ReplacementServer server;
    protected ActivityController<HomepageActivity> controller;
    protected HomepageActivity activity;
    protected JsonObject me;
    protected JsonObject other;
    protected int otherId;

    protected void startAccounts(String myPhone, String otherPhone) throws Exception {
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        ServiceConfig.SERVER_ADDRESSES = new String[]{"127.0.0.1:" + server.getPort()};
        me = TestAccounts.loginOnDevice(server, myPhone);
        other = TestAccounts.register(server, otherPhone, "secret1");
        otherId = other.get("user_id").getAsInt();
    }

    protected void openHome() throws Exception {
        controller = Robolectric.buildActivity(HomepageActivity.class).setup();
        activity = controller.get();
        AppLauncher.settleUntil(() -> PreferenceStore.getString("sip_username", null) != null);
        AppLauncher.settle();
    }
}
