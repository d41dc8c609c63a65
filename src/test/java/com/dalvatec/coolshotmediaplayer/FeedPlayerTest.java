/*
 * Each test starts a replacement server and makes a plain activity. Setup also puts SoLoader in
 * test mode before Fresco starts, fakes a connected Wi-Fi network and sets a DalvaTecVideoPlayer
 * as the content view. Teardown releases every video in PlayerManager and stops the server.
 * Publishing a video needs a registered account, so helpers request a code, read it back from the
 * server, register with it and post JSON over HttpURLConnection. Playback advances with the paused
 * main looper's clock, so idling for set durations moves the position by exactly that much.
 */
package com.dalvatec.coolshotmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.dalvatec.stubserver.AccountEndpoints;
import com.dalvatec.stubserver.ReplacementServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Feed playback: a player view plays a video the replacement server serves, through the shared
 * PlayerManager, pauses and resumes the way the pages do, and shows the error state for a file the
 * server does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPlayerTest {
    private ReplacementServer server;
    private DalvaTecVideoPlayer player;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before Fresco.initialize so SoLoader does not try to load native libraries.
        SoLoader.setInTestMode();
        Fresco.initialize(activity.getApplicationContext());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, made the active one below, so network checks see a Wi-Fi
        // link.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the name getTypeName() returns, which the shadow factory call above takes no
        // argument for.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        player = new DalvaTecVideoPlayer(activity);
        activity.setContentView(player);
    }

    @After
    public void tearDown() {
        // Releases the shared player state so the next test starts without a current player.
        PlayerManager.releaseAllVideos();
        server.stop();
    }

    private String publishedVideoUrl(int bytes) throws Exception {
        JsonObject fields = new JsonObject();
        fields.addProperty("content", "first");
        AccountEndpoints.Account publisher = registerAccount();
        // Publishes a zero-filled body of the given size as the video; the server's reply carries
        // the URL to play.
        return server.getFeed().publish(publisher, fields, new byte[bytes]).get("video_url").getAsString();
    }

    private AccountEndpoints.Account registerAccount() throws Exception {
        // The code is read back from the server's own record of codes sent to this number, then
        // used to register.
        java.net.HttpURLConnection send = post("show/v1/checking/sendcode/tel", "{\"contact\":\"13900000001\"}");
        assertEquals(200, send.getResponseCode());
        String code = server.getAccounts().sentCode("13900000001");
        assertEquals(200, post("show/v1/registration/tel", "{\"contact\":\"13900000001\",\"password\":\"p\",\"check_code\":\""
                + code + "\"}").getResponseCode());
        // A new server starts for each test, so the only account is the one just registered.
        return server.getAccounts().all().get(0);
    }

    private java.net.HttpURLConnection post(String path, String json) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        // setDoOutput makes this a POST; the reply is read when the caller asks for its response
        // code.
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        return connection;
    }

    /**
     * Runs the main looper until the player has been prepared off the looper and its answer has
     * been handled.
     */
    private void awaitPrepared() {
        ShadowPausedLooper mainLooper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Stops once the shared media player is playing or the start button is visible, which
        // marks the error state, after at most 50 rounds of a 100 ms poll and an idle.
        for (int i = 0; i < 50 && !PlayerManager.instance().getMediaPlayer().isPlaying()
                && player.findViewById(R.id.start).getVisibility() != View.VISIBLE; i++) {
            mainLooper.poll(100);
            mainLooper.idle();
        }
    }

    @Test
    public void playsPausesAndResumesTheServedVideo() throws Exception {
        // 160000 bytes at the stand-in's 16 bytes a millisecond: a 10 s video
        player.setUrl(publishedVideoUrl(160000));
        player.startPlayOrPrompt();
        awaitPrepared();

        assertTrue(player.isCurrentPlayer());
        assertTrue(PlayerManager.instance().getMediaPlayer().isPlaying());
        assertEquals(10000, player.getDuration());
        // Three seconds of looper time advance the position to exactly 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3000, player.getCurrentPositionWhenPlaying());

        // The static pause stops the shared player, so two more seconds pass without moving the
        // position.
        PlayerManager.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PlayerManager.instance().getMediaPlayer().isPlaying());
        assertEquals(3000, player.getCurrentPositionWhenPlaying());

        PlayerManager.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Playback resumes from 3000 ms, so one second later the position is 4000.
        assertEquals(4000, player.getCurrentPositionWhenPlaying());
    }

    @Test
    public void aFileTheServerLacksShowsTheErrorState() {
        // A path under the file endpoint with no file behind it.
        player.setUrl(server.getBaseUrl() + "show/v1/video/file/none");
        player.startPlayOrPrompt();
        awaitPrepared();

        assertFalse(PlayerManager.instance().getMediaPlayer().isPlaying());
        // The visible start button marks the error state; the position stays at 0 since nothing
        // played.
        assertEquals(View.VISIBLE, player.findViewById(R.id.start).getVisibility());
        assertEquals(0, player.getCurrentPositionWhenPlaying());
    }
}
