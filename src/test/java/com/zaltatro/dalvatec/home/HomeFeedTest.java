package com.zaltatro.dalvatec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.content.SharePreferencesProvider;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.stubserver.AccountEndpoints;
import com.dalvatec.stubserver.ReplacementServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.find.fragment.VideoVerticalContainerFragment;
import com.zaltatro.dalvatec.find.fragment.VideoVerticalPlayerFragment;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.provider.DataBaseProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/**
 * The home page against the replacement server: the find tab's feed shows the error page when
 * its list cannot be loaded, shows another account's video, and a like from it is a follow.
 * The like button breathes for ever once a feed page shows, so the looper is only advanced in
 * bounded steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class HomeFeedTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = startOnWifi();
    }

    /**
     * The replacement server with the app pointed at it, on a wifi network, Fresco up, and the
     * Choreographer paused: the feed pages of every home test start so.
     */
    static ReplacementServer startOnWifi() throws Exception {
        // as on a device, the providers exist before anything reads them
        Robolectric.setupContentProvider(SharePreferencesProvider.class);
        Robolectric.setupContentProvider(DataBaseProvider.class);
        ReplacementServer server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        SoLoader.setInTestMode();
        // frames run only as the looper's clock advances, so the breathing heart cannot keep idle() busy
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app);
        // the feed loads only on a network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        return server;
    }

    @After
    public void tearDown() {
        PlayerManager.releaseAllVideos();
        server.stop();
    }

    private AccountEndpoints.Account account(JsonObject login) throws Exception {
        return server.getAccounts().account(login.get("user_id").getAsString());
    }

    private void publish(JsonObject login) throws Exception {
        JsonObject fields = new JsonObject();
        fields.addProperty("content", "hello");
        server.getFeed().publish(account(login), fields, new byte[160000]);
    }

    /** Opens the home page and waits, in bounded steps, for the feed's first page. */
    private VideoVerticalPlayerFragment openFeedPage() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        VideoVerticalPlayerFragment[] page = new VideoVerticalPlayerFragment[1];
        assertTrue(AppLauncher.settleUntil(() -> (page[0] = find(home.getSupportFragmentManager().getFragments(),
                VideoVerticalPlayerFragment.class)) != null && page[0].getView() != null));
        return page[0];
    }

    /** Registers contact on the server, as the register page does; returns its login data. */
    private JsonObject register(String contact) throws Exception {
        post("show/v1/checking/sendcode/tel", "{\"contact\":\"" + contact + "\"}");
        String code = server.getAccounts().sentCode(contact);
        return post("show/v1/registration/tel", "{\"contact\":\"" + contact + "\",\"password\":\"p\",\"check_code\":\""
                + code + "\"}").getAsJsonObject("data");
    }

    private JsonObject post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    /** The app's session after a login, with the first-run guide already seen. */
    private void signIn(JsonObject login) {
        PreferenceStore.putString("sessionId", login.get("session_id").getAsString());
        PreferenceStore.putInt("userId", login.get("user_id").getAsInt());
        PreferenceStore.putInt("find_guide_flags", 0);
    }

    /** Runs the looper until the model threads and the server have answered. */
    private static void settle() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 200 && quiet < 5; i++) {
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            quiet = ran ? 0 : quiet + 1;
            if (!ran) {
                Thread.sleep(20);
            }
        }
    }

    /** The first fragment of type among fragments and their children, at any depth. */
    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment != null && fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager().getFragments(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    @Test
    public void aFeedThatFailsToLoadShowsTheErrorPage() throws Exception {
        signIn(register("13900000001"));
        server.stop();

        FragmentActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        settle();
        VideoVerticalContainerFragment feed = find(home.getSupportFragmentManager().getFragments(),
                VideoVerticalContainerFragment.class);
        assertNotNull(feed);
        // the network tips page over the feed
        TextView title = feed.getContainer().findViewById(R.id.prompt_title);
        assertEquals(feed.getString(R.string.dalvatec_prompt_error), title.getText().toString());
    }

    @Test
    public void recommendedFeedShowsAnotherAccountsVideo() throws Exception {
        JsonObject other = register("13900000002");
        publish(other);
        signIn(register("13900000001"));

        VideoVerticalPlayerFragment page = openFeedPage();
        FindVideoInfo video = page.getArguments().getParcelable("videoInfo");
        assertEquals(other.get("user_id").getAsInt(), video.account_id);
        // the first page plays as it shows, with no swipe
        assertTrue(AppLauncher.settleUntil(() -> PlayerManager.instance().getMediaPlayer().isPlaying()));
    }

    @Test
    public void likeFromTheFeedFollowsThePublisher() throws Exception {
        JsonObject other = register("13900000002");
        publish(other);
        JsonObject me = register("13900000001");
        publish(me);
        signIn(me);

        AccountEndpoints.Account self = account(me);
        AccountEndpoints.Account publisher = account(other);
        openFeedPage().getView().findViewById(R.id.babu_video_like).performClick();
        assertTrue(AppLauncher.settleUntil(() -> server.getRelations().follows(self, publisher)));
    }

    @Test
    public void likeOfSomeoneWhoFollowsMeOpensTheChat() throws Exception {
        JsonObject other = register("13900000002");
        publish(other);
        JsonObject me = register("13900000001");
        publish(me);
        TestAccounts.call(server, other, "POST", "show/v1/attention/add", "{\"to_account_id\":" + me.get("user_id").getAsInt() + "}");
        signIn(me);

        VideoVerticalPlayerFragment page = openFeedPage();
        page.getView().findViewById(R.id.babu_video_like).performClick();
        // the like makes the two friends: their chat opens
        assertTrue(AppLauncher.settleUntil(() -> find(page.getActivity().getSupportFragmentManager().getFragments(),
                MessageChatFragment.class) != null));
    }
}
