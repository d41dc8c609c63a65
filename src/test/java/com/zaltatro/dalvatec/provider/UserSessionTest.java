/*
 * Checks the UserSession gate against a ReplacementServer that each test starts fresh, with the
 * app's HTTP base URL pointed at it. A test either leaves the device with no session, logs in
 * through TestAccounts, or logs in and then overwrites the saved session id. It then reads
 * UserSession directly, or waits until LoginActivity is the next activity started on the
 * Robolectric application.
 */
package com.zaltatro.dalvatec.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.stubserver.ReplacementServer;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.login.LoginActivity;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The session gate: no session sends the user to the login page, a saved one is held, and a
 * session the server no longer knows (10101) sends the user to the login page too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class UserSessionTest {

    private ReplacementServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port. The base URL is set before any request, so
        // the app's calls go to this server.
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        // The Robolectric application whose started-activity queue loginPageStarted inspects.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the server after every test, whatever its outcome.
        server.stop();
    }

    /**
     * Peeks without consuming the application's started-activity queue, so a test can check more
     * than once. Returns false when nothing has been started.
     */
    private boolean loginPageStarted() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void noSessionSendsTheUserToLogin() {
        assertFalse(UserSession.hasSession());
        // With no saved session, requireSession answers false and is the call that starts the
        // login page.
        assertFalse(UserSession.requireSession());
        assertTrue(loginPageStarted());
        assertNull(UserSession.getSessionId());
        // Asked again after getSessionId: the login intent is still the next one queued.
        assertTrue(loginPageStarted());
    }

    @Test
    public void savedSessionIsHeld() throws Exception {
        // The device now holds a logged-in session whose id the server knows.
        String session = TestAccounts.loginOnDevice(server, "13900000011").get("session_id").getAsString();

        assertTrue(UserSession.requireSession());
        assertEquals(session, UserSession.getSessionId());
        // A held session must not start the login page.
        assertFalse(loginPageStarted());
    }

    @Test
    public void expiredSessionOnTheServerSendsTheUserToLogin() throws Exception {
        int userId = TestAccounts.loginOnDevice(server, "13900000012").get("user_id").getAsInt();
        // Overwrites the id saved by the login, so the next request carries a session the server
        // does not know.
        PreferenceStore.putString("sessionId", "expired-session");

        // The callback overrides nothing, so only the app's shared handling of the server's answer
        // can start the login page.
        ModelManager.getManager().getModel(app, UserModel.class).getUserServer().ownerAccount(userId)
                .enqueue(new OkHttpCallback<ResultUserInfo>() {
                });

        // Waits through AppLauncher.settleUntil, because the answer arrives asynchronously after
        // enqueue.
        assertTrue(AppLauncher.settleUntil(this::loginPageStarted));
    }
}
