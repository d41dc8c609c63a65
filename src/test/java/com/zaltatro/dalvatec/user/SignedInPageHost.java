package com.zaltatro.dalvatec.user;

import android.view.View;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Where the user page tests start: the replacement server, a phone account signed in on this
 * device, and the home page, which the pages are pushed on as the app pushes them.
 */
public abstract class SignedInPageHost {

    protected ReplacementServer server;
    protected JsonObject me;
    protected HomepageActivity activity;
    protected ActivityController<HomepageActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        me = TestAccounts.loginOnDevice(server, "13900000001");
        controller = Robolectric.buildActivity(HomepageActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // the pages' callbacks leave with the activity, so none answers a later test's calls
        controller.destroy();
        server.stop();
    }

    protected <T extends BasePageFragment> T open(T page) throws Exception {
        activity.getPageFragmentHelper().pushPage(page);
        AppLauncher.settle();
        return page;
    }

    protected JsonObject post(JsonObject account, String path, String body) throws Exception {
        return TestAccounts.call(server, account, "POST", path, body);
    }

    protected static void click(View view) throws Exception {
        view.performClick();
        AppLauncher.settle();
    }

    protected int myId() {
        return me.get("user_id").getAsInt();
    }
}
