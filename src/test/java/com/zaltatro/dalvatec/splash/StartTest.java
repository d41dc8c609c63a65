/*
 * Checks which screen the app lands on when it is launched the way the system launches it. Each
 * test starts a replacement server on a free port, points the HTTP manager at it, and launches
 * through AppLauncher. The test then checks the activity the launch ends on. Without a stored
 * session that is the login activity showing its main fragment. After an account is signed in on
 * the device first, it is the home activity.
 */
package com.zaltatro.dalvatec.splash;

import android.app.Activity;

import com.dalvatec.stubserver.ReplacementServer;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.login.LoginActivity;
import com.zaltatro.dalvatec.login.fragment.LoginMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app starts from its launcher as Android starts it: to the login page without a session, to
 * the home page with one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class StartTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so the real address comes only from
        // getBaseUrl on the next line.
        server = ReplacementServer.start(0);
        // The base URL must be set before the launch, because the app's calls go to whatever base
        // the manager holds at that moment.
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutSessionTheLoginPageShows() throws Exception {
        Activity screen = AppLauncher.launch(RuntimeEnvironment.getApplication());

        assertTrue(screen instanceof LoginActivity);
        // The fragment placed in the activity's content view is the page the user sees.
        assertTrue(((LoginActivity) screen).getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginMainFragment);
        // Umeng's start finds the libraries it looks for and shows no toast
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withSessionTheHomePageShows() throws Exception {
        // The session is stored on the device before the launch, so the launch already finds it
        // and routes past the login page.
        TestAccounts.loginOnDevice(server, "13900000001");

        Activity screen = AppLauncher.launch(RuntimeEnvironment.getApplication());

        assertTrue(screen instanceof HomepageActivity);
    }
}
