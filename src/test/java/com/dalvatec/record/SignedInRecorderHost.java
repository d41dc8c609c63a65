package com.dalvatec.record;

import android.os.Environment;

import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Where the recording tests start: mounted storage (the app's and the recorder's directories are
 * made only there), the replacement server, and a phone account signed in on this device.
 */
public abstract class SignedInRecorderHost {

    protected ReplacementServer server;
    protected JsonObject login;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        login = TestAccounts.loginOnDevice(server, "13800000021");
    }

    @After
    public void tearDown() {
        server.stop();
    }
}
