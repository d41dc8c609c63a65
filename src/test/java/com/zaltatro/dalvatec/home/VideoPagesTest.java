/*
 * Exercises the screens that play a list of videos and a few pages reached from them under
 * Robolectric against the stub server: a paged list opened as from a chat message, the full-screen
 * feed, the swipe cards, the first-run guide, the in-app browser, the fans list and the recorder's
 * licence check. setUp starts the server on Wi-Fi and registers a publishing account; most tests
 * publish through the server directly, log the device in, open a page through Navigator or an
 * activity builder, and wait in bounded steps with page and settleUntil until the fragment and its
 * views exist. find walks child fragment managers too, so a page hosted inside another fragment is
 * found. tearDown releases the players and stops the server.
 */
package com.zaltatro.dalvatec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.stubserver.AccountEndpoints;
import com.dalvatec.stubserver.ReplacementServer;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.dialog.CommentTipsDialog;
import com.zaltatro.dalvatec.home.fragment.FullVideoDetailFragment;
import com.zaltatro.dalvatec.home.fragment.GuideFragment;
import com.zaltatro.dalvatec.home.fragment.SwipeFragment;
import com.zaltatro.dalvatec.login.LoginActivity;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.fragment.FansFocusFragment;
import com.zaltatro.dalvatec.user.fragment.MineSpaceFragment;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.view.swipe.SwipeFlingAdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The video pages other screens open (one user's videos, the full-screen feed, the swipe cards,
 * the first-run guide, the browser) against the replacement server. Players and the like
 * button animate for ever, so the looper is only advanced in bounded steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class VideoPagesTest {
    private ReplacementServer server;
    /**
     * The publisher's login response; tests that need a watcher log the device in themselves.
     */
    private JsonObject other;

    @Before
    public void setUp() throws Exception {
        server = HomeFeedTest.startOnWifi();
        other = TestAccounts.register(server, "13900000002", "secret2");
    }

    @After
    public void tearDown() {
        PlayerManager.releaseAllVideos();
        server.stop();
    }

    private AccountEndpoints.Account account(JsonObject login) throws Exception {
        return server.getAccounts().account(login.get("user_id").getAsString());
    }

    /** Publishes a video of login's account; the video as a list of the app reads it. */
    private VideoInfo publish(JsonObject login, String content) throws Exception {
        JsonObject fields = new JsonObject();
        fields.addProperty("content", content);
        JsonObject video = server.getFeed().publish(account(login), fields, content.getBytes("UTF-8"));
        return new Gson().fromJson(video, VideoInfo.class);
    }

    private String fileUrl(VideoInfo video) {
        // The address a player is expected to load for the video: the server's base URL, the file
        // path and the video's hash.
        return server.getBaseUrl() + "show/v1/video/file/" + video.video_hash;
    }

    private static HomepageActivity host() {
        return Robolectric.buildActivity(HomepageActivity.class).setup().get();
    }

    /** The fragment of type the activity shows, once its view is made. */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) throws Exception {
        Fragment[] found = new Fragment[1];
        // The assertion's message is the type's simple name, so a timeout names the page that
        // never appeared.
        assertTrue(type.getSimpleName(), AppLauncher.settleUntil(() -> (found[0] = find(
                activity.getSupportFragmentManager().getFragments(), type)) != null && found[0].getView() != null));
        return type.cast(found[0]);
    }

    /**
     * Depth first: each fragment is checked, then its children, before the next sibling; a match
     * that is being removed is passed over, and children are searched only in added fragments.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && !fragment.isRemoving()) {
                return fragment;
            }
            if (fragment != null && fragment.isAdded()) {
                Fragment child = find(fragment.getChildFragmentManager().getFragments(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The player of the page at position in pager, or null. */
    private static DalvaTecVideoPlayer player(View pager, int position) {
        // Pages tag their view with their position; anything else under that tag, or nothing,
        // gives null.
        View view = pager.findViewWithTag(position);
        return view instanceof DalvaTecVideoPlayer ? (DalvaTecVideoPlayer) view : null;
    }

    @Test
    public void oneUsersVideosPlayPageByPageAndOpenTheProfile() throws Exception {
        VideoInfo older = publish(other, "older");
        VideoInfo newer = publish(other, "newer");
        // The birthday set here is what the page's age and sign labels are derived from.
        TestAccounts.call(server, other, "POST", "show/v1/account/" + other.get("user_id").getAsInt(), "{\"birthday\":\"2000-07-30\"}");
        TestAccounts.loginOnDevice(server, "13900000001");
        // as a chat message opens them: ids, hash and publisher only
        List<VideoInfo> videos = new ArrayList<>();
        for (VideoInfo video : Arrays.asList(newer, older)) {
            VideoInfo sent = new VideoInfo();
            sent.video_id = video.video_id;
            sent.video_hash = video.video_hash;
            sent.publisher_id = video.publisher_id;
            videos.add(sent);
        }
        HomepageActivity host = host();
        Navigator.showSwitchVideoDetails(host, videos, false);
        SwitchPageVideoDetailsFragment page = page(host, SwitchPageVideoDetailsFragment.class);
        View pager = page.getView().findViewById(R.id.home_viewpager);

        // the first page plays the file the detail's play address names
        assertTrue(AppLauncher.settleUntil(() -> player(pager, 0) != null
                && fileUrl(newer).equals(player(pager, 0).getUrl())));
        assertEquals("newer", ((TextView) page.getView().findViewById(R.id.user_describe)).getText().toString());
        // the publisher's labels: age and sign from the birthday
        assertNotNull(AppLauncher.withText(page.getView(), java.time.Period.between(java.time.LocalDate.of(2000, 7, 30),
                java.time.LocalDate.now()).getYears() + "岁"));
        assertNotNull(AppLauncher.withText(page.getView(), "狮子座"));
        // swiping down asks the play address of the next one
        ((android.support.v4.view.ViewPager) pager).setCurrentItem(1, false);
        assertTrue(AppLauncher.settleUntil(() -> player(pager, 1) != null
                && fileUrl(older).equals(player(pager, 1).getUrl())));

        // the comment entry asks the day's comment count, then shows the comment tips
        page.getView().findViewById(R.id.user_video_message).performClick();
        assertTrue(AppLauncher.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommentTipsDialog));
        ShadowDialog.getLatestDialog().dismiss();
        // Tapping the avatar image pushes the publisher's space; its id argument is the
        // publisher's user id.
        page.getView().findViewById(R.id.img).performClick();
        MineSpaceFragment space = page(host, MineSpaceFragment.class);
        assertEquals(other.get("user_id").getAsInt(), space.getArguments().getInt("id"));
    }

    @Test
    public void fullScreenFeedLikesFollowsAndOpensThePublishersSpace() throws Exception {
        VideoInfo video = publish(other, "hello");
        JsonObject me = TestAccounts.loginOnDevice(server, "13900000001");
        HomepageActivity host = host();
        // One video, opened at position 0.
        Navigator.showFullVideoDetail(host, new ArrayList<>(Arrays.asList(video)), 0);
        FullVideoDetailFragment page = page(host, FullVideoDetailFragment.class);
        // Items are tagged with their position, so the wait is for the first item's view.
        assertTrue(AppLauncher.settleUntil(() -> page.getView().findViewWithTag(0) != null));
        View item = page.getView().findViewWithTag(0);

        // This tap is checked as a like on the video: like_status turns 1 in the publisher's list
        // as me sees it.
        item.findViewById(R.id.video_attention_dalvatec).performClick();
        AccountEndpoints.Account self = account(me);
        AccountEndpoints.Account publisher = account(other);
        // videosOf(self, publisher) is the publisher's list seen by self; index 0 is the only
        // video it published.
        assertTrue(AppLauncher.settleUntil(() ->
                server.getFeed().videosOf(self, publisher).get(0).get("like_status").getAsInt() == 1));

        // the avatar's add button follows once its animation ends
        ViewGroup avatar = item.findViewById(R.id.video_user_photo_dalvatec);
        avatar.findViewWithTag(65282).performClick();
        assertTrue(AppLauncher.settleUntil(() -> server.getRelations().follows(self, publisher)));

        // Tapping the name pushes the publisher's space.
        item.findViewById(R.id.video_user_name_dalvatec).performClick();
        MineSpaceFragment space = page(host, MineSpaceFragment.class);
        assertEquals(publisher.getAccountId(), space.getArguments().getInt("id"));
    }

    @Test
    public void guestTappingTheFullScreenFeedsCommentBoxIsSentToLogin() throws Exception {
        // no session on this device
        VideoInfo video = publish(other, "hello");
        HomepageActivity host = host();
        Navigator.showFullVideoDetail(host, new ArrayList<>(Arrays.asList(video)), 0);
        FullVideoDetailFragment page = page(host, FullVideoDetailFragment.class);
        // Cleared so the next started activity read below is the one the tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        page.getView().findViewById(R.id.video_comment_text).performClick();
        AppLauncher.settle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen opens on top; the feed page stays added.
        assertTrue(page.isAdded());
    }

    @Test
    public void coverOfTheFullScreenFeedOpensSwipeCardsThatSwipeAway() throws Exception {
        VideoInfo older = publish(other, "older");
        VideoInfo newer = publish(other, "newer");
        TestAccounts.loginOnDevice(server, "13900000001");
        HomepageActivity host = host();
        // Newer first, so the top card is the newer video.
        Navigator.showFullVideoDetail(host, new ArrayList<>(Arrays.asList(newer, older)), 0);
        FullVideoDetailFragment page = page(host, FullVideoDetailFragment.class);
        assertTrue(AppLauncher.settleUntil(() -> page.getView().findViewWithTag(0) != null));

        page.getView().findViewWithTag(0).findViewById(R.id.video_cover_dalvatec).performClick();
        SwipeFragment swipe = page(host, SwipeFragment.class);
        SwipeFlingAdapterView cards = swipe.getView().findViewById(R.id.swipe_view);
        // One card per video in the list.
        assertTrue(AppLauncher.settleUntil(() -> cards.getChildCount() == 2));
        swipe.getView().findViewById(R.id.swipeLeft).performClick();
        // the top card flies out and the next one is on top
        assertTrue(AppLauncher.settleUntil(() -> cards.getChildCount() == 1));
        // With the newer card gone, the older video is the adapter's first item.
        assertEquals(older, cards.getAdapter().getItem(0));
    }

    @Test
    public void guideShowsOverTheFirstFeedAndGoesAwayStepByStep() throws Exception {
        publish(other, "hello");
        TestAccounts.loginOnDevice(server, "13900000001");
        FragmentActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // The guide is awaited as a page of the home activity once the feed is up.
        GuideFragment guide = page(home, GuideFragment.class);
        // shown once: the next start has nothing left to show
        assertEquals(0, PreferenceStore.getInt("find_guide_flags", -1));

        // the swipe guide takes two taps, the like guide one
        for (int step = 0; step < 3; step++) {
            assertTrue(((ImageView) guide.getContainer().getChildAt(0)).getDrawable() instanceof GifDrawable);
            // Each pass checks the top image is an animated GIF, then sends a lone ACTION_UP at
            // the origin as one tap; three passes cover all steps.
            guide.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // After the last step the guide removes itself.
        assertTrue(AppLauncher.settleUntil(() -> !guide.isAdded()));
    }

    @Test
    public void browserLoadsTheAddressAndShowsThePagesTitle() throws Exception {
        // A path under the stub server's base URL.
        String address = server.getBaseUrl() + "help";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("URL", address);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.ktv_browser);
        // Robolectric's WebView renders nothing; only the last loaded address is recorded, and the
        // wait ends once there is one.
        assertTrue(AppLauncher.settleUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertEquals(address, shadowOf(web).getLastLoadedUrl());

        // No page content is parsed, so the chrome client's title callback is invoked by hand.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "帮助");
        assertEquals("帮助", ((TextView) browser.findViewById(R.id.titlebar_title)).getText().toString());
    }

    @Test
    public void openingANewFanFromTheFansListTellsTheServerTheFanWasSeen() throws Exception {
        JsonObject me = TestAccounts.loginOnDevice(server, "13900000001");
        // other follows me, which makes other a new fan of me on the server.
        follow(other, me);
        AccountEndpoints.Account self = account(me);
        AccountEndpoints.Account fan = account(other);
        assertTrue(server.getRelations().isNewFan(self, fan));
        HomepageActivity host = host();
        FansFocusFragment fans = new FansFocusFragment();
        // The arguments are put on the fragment before it is pushed.
        FragmentArgsBuilder.of(fans).withInt("user_id", self.getAccountId()).withInt("list_type_param", 1).build();
        host.getPageFragmentHelper().pushPage(fans);
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) page(host, FansFocusFragment.class).getView()
                .findViewById(R.id.recyclerview_template)).getRecyclerView();
        // Rows appear only after layout, so the wait uses row, which lays the list out on each
        // try.
        assertTrue(AppLauncher.settleUntil(() -> row(list) != null));

        row(list).performClick();
        // Opening the fan clears its new-fan mark on the server; the fan's space is then the page
        // shown.
        assertTrue(AppLauncher.settleUntil(() -> !server.getRelations().isNewFan(self, fan)));
        assertEquals(fan.getAccountId(), page(host, MineSpaceFragment.class).getArguments().getInt("id"));
    }


    @Test
    public void recorderReportsADownloadedLicenceTheSdkRefuses() throws Exception {
        // External storage is reported as mounted before the recorder starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestAccounts.loginOnDevice(server, "13900000001");
        // the licence the app downloaded earlier; the bundled one is refused first
        Files.write(new File(AppDirectory.getManager().getAppDir(), "licence").toPath(), "lic".getBytes("UTF-8"));
        // The recorder is built directly with its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class).putExtra("recormodel", 0);
        Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup();

        // Waits until the server has recorded an error report from the app; the first one names
        // the SDK's auth call.
        assertTrue(AppLauncher.settleUntil(() -> !server.getFeed().errors().isEmpty()));
        assertEquals("PituSdkAuth", server.getFeed().errors().get(0).get("api_name").getAsString());
    }

    /** The list's first row that shows a user, once laid out. */
    private static View row(RecyclerView list) {
        // Lays out first so the rows exist, then returns the first child that holds a user name,
        // passing over rows without one.
        AppLauncher.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.user_name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** from follows to, as from's own device would. */
    private void follow(JsonObject from, JsonObject to) throws Exception {
        // Sent with from's login, as from's device would, and the response code must be 10000.
        assertEquals(10000, TestAccounts.call(server, from, "POST", "show/v1/attention/add",
                "{\"to_account_id\":" + to.get("user_id").getAsInt() + "}").get("code").getAsInt());
    }
}
