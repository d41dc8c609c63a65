/*
 * Drives the home activity through its tab bar, its jump intents, its tab-bar dots and its back
 * handling, each test against a fresh replacement server with one account already logged in on the
 * device. Every test opens the activity through open(), which settles the looper before any
 * assertion. The child and page helpers reach fragments through the activity's own fragment
 * helpers. pager reads the find fragment's view pager, whose current item tells which tab the find
 * fragment shows.
 */
package com.zaltatro.dalvatec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.stubserver.ReplacementServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.TestRecorder;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.dialog.LoadingDialog;
import com.zaltatro.dalvatec.download.DownloadService;
import com.zaltatro.dalvatec.find.entity.KugouJumpPageInfo;
import com.zaltatro.dalvatec.find.fragment.FindMainFragmentA;
import com.zaltatro.dalvatec.home.widget.HomeTabBar;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.message.fragment.StrangerListFragment;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.fragment.MineSpaceFragment;
import com.zaltatro.dalvatec.user.fragment.UserFragment;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;


/**
 * The home shell: its tab bar, the pages other parts of the app jump to through its intent, the
 * unread and new-fans dots, and back twice to leave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class HomeShellTest {
    private ReplacementServer server;
    /**
     * Login data of the account signed in on the device; tests read its user_id to address follows
     * and space pages to it.
     */
    private JsonObject me;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        // Must run before any activity starts, so every request the app makes goes to this test's
        // server.
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        // SoLoader is put in test mode before Fresco.initialize, which loads through it; in the
        // other order, initialisation would try to load native libraries.
        SoLoader.setInTestMode();
        // the feed's like button breathes for ever: frames run only as the clock advances
        ShadowChoreographer.setPaused(true);
        // With frames paused, each frame runs only once 16 ms of looper clock passes, so settle()
        // can end while the like button keeps animating.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Fresco.initialize(RuntimeEnvironment.getApplication());
        me = TestAccounts.loginOnDevice(server, "13800000301");
    }

    @After
    public void tearDown() {
        // Players are released before the server stops, so no video keeps streaming from a closed
        // server into the next test.
        PlayerManager.releaseAllVideos();
        server.stop();
    }

    @Test
    public void tabsSwitchBetweenFeedMessagesAndMyPage() throws Exception {
        HomepageActivity home = open(new Intent());
        FindMainFragmentA find = child(home, FindMainFragmentA.class);
        // The find fragment's pager starts on item 1, the feed.
        assertEquals(1, pager(find).getCurrentItem());

        home.findViewById(R.id.homepage_my).performClick();
        AppLauncher.settle();
        assertTrue(child(home, UserFragment.class).isVisible());
        // My page is shown over the find fragment, which is hidden rather than removed.
        assertTrue(find.isHidden());

        home.findViewById(R.id.homepage_messgae).performClick();
        AppLauncher.settle();
        // The messages tab does not open its own fragment: it unhides the find fragment and moves
        // its pager to item 0.
        assertFalse(find.isHidden());
        assertEquals(0, pager(find).getCurrentItem());
    }

    // the only test here that downloads a song: the song task manager lives as long as the process
    @Test
    public void recordButtonStartsRecordingOnASong() throws Exception {
        server.getSongs().addSong("晴天", "歌手甲", 30000, "m4a".getBytes(StandardCharsets.UTF_8), "[0,1000]<0,500,0>晴天");
        // Launched through AppLauncher, not open(), so the activity starts as the app's launch
        // would start it.
        HomepageActivity home = (HomepageActivity) AppLauncher.launch(RuntimeEnvironment.getApplication());
        home.findViewById(R.id.iv_record).performClick();

        // recorderStarted is polled on each settle step, and each poll also runs any queued
        // download, so the song can arrive before the recorder starts.
        assertTrue(AppLauncher.settleUntil(() -> recorderStarted(home)));
        // the start's phone has room: the recorder opens without the storage warning
        TestRecorder.open(shadowOf(home).getNextStartedActivity());
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // withText gives null when no view in the dialog shows that text, so each shown dialog
            // must lack the storage warning.
            assertNull(AppLauncher.withText(dialog.getWindow().getDecorView(), "手机存储空间不足，请清理后再录制"));
        }
    }

    @Test
    public void jumpIntentsOpenTheirPages() throws Exception {
        // Page 1 with a user id and nickname opens the chat with user 7.
        HomepageActivity chat = open(jump(1).putExtra("_to_user_id", 7).putExtra("_to_user_nickname", "Bob"));
        assertEquals(7, page(chat, MessageChatFragment.class).getArguments().getInt("_to_user_id"));
        // back from the chat lands on the messages
        chat.onBackPressed();
        AppLauncher.settle();
        assertTrue(chat.findViewById(R.id.homepage_messgae).isSelected());
        assertEquals(0, pager(child(chat, FindMainFragmentA.class)).getCurrentItem());

        VideoInfo video = new VideoInfo();
        video.video_id = 5;
        // Page 2 carries the video as a parcelable; only the detail page's presence is checked.
        assertNotNull(page(open(jump(2).putExtra("bundle_video", video)), SwitchPageVideoDetailsFragment.class));

        KugouJumpPageInfo space = new KugouJumpPageInfo();
        // The space page is given the signed-in account's own id, as a string.
        space.guest_id = String.valueOf(me.get("user_id").getAsInt());
        assertNotNull(page(open(jump(21).putExtra("jump_info", space)), MineSpaceFragment.class));

        assertNotNull(page(open(jump(3)), StrangerListFragment.class));

        // the record launcher picks a song (the whole way to the recorder: recordButtonStartsRecordingOnASong)
        open(jump(22));
        boolean picking = false;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // picking is OR-ed over all shown dialogs, so any one loading dialog with the
            // song-picking text is enough.
            picking |= dialog instanceof LoadingDialog
                    && "系统正在为您挑选音乐".equals(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        }
        assertTrue(picking);
    }

    @Test
    public void dotsShowUnreadMessagesAndNewFans() throws Exception {
        JsonObject fan = TestAccounts.register(server, "13800000302", "secret1");
        // The follow happens before the home opens, so the new-fans dot must light from the first
        // load alone.
        post(fan, "show/v1/attention/add", "{\"to_account_id\":" + me.get("user_id").getAsInt() + "}");
        HomepageActivity home = open(new Intent());
        HomeTabBar tabBar = (HomeTabBar) home.findViewById(R.id.bottom_layout);
        // The dot's visible field is private, so it is read by reflection on each poll until it
        // turns true.
        assertTrue(AppLauncher.settleUntil(() -> ReflectionHelpers.<Boolean>getField(tabBar.getUserPoint(), "visible")));
        // The follow alone leaves the message dot off; only the push below turns it on.
        assertFalse(ReflectionHelpers.<Boolean>getField(tabBar.getMessagePoint(), "visible"));

        // a system message arrives through push
        String extra = "{\"event\":0,\"info\":{\"type\":5,\"content\":\"有人关注了你\",\"message_id\":\"jp-5\","
                + "\"from_user_info\":{\"account_id\":" + fan.get("user_id").getAsInt() + "}}}";
        // Category and package are both this app's package, so only its own receivers get the
        // broadcast.
        home.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(home.getPackageName()).setPackage(home.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        assertTrue(AppLauncher.settleUntil(() -> ReflectionHelpers.<Boolean>getField(tabBar.getMessagePoint(), "visible")));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        HomepageActivity home = open(new Intent());
        home.onBackPressed();
        // Settling lets the toast from the first press be shown before its text is read.
        AppLauncher.settle();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // No settle runs between the presses, so the looper clock does not move and the second
        // press counts as the repeat.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private HomepageActivity open(Intent intent) throws Exception {
        // Mutates the caller's intent to target the home activity, keeping any jump extras already
        // on it.
        intent.setClass(RuntimeEnvironment.getApplication(), HomepageActivity.class);
        // setup() runs create, start and resume, so the view and fragments exist on return.
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        AppLauncher.settle();
        return home;
    }

    private static boolean recorderStarted(HomepageActivity home) {
        // the host starts no service by itself: run the song download the launcher queues
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only a started DownloadService is run, and getNextStartedService removes each intent it
        // returns, so one queued download runs once.
        if (service != null && DownloadService.class.getName().equals(service.getComponent().getClassName())) {
            // startCommand with flags 0 and start id 1 is the call the system would make on start;
            // without it the song never downloads.
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        }
        // peek leaves the recorder intent in place for the caller to take.
        Intent started = shadowOf(home).peekNextStartedActivity();
        return started != null && MediaRecorderActivity.class.getName().equals(started.getComponent().getClassName());
    }

    private static Intent jump(int page) {
        // The home activity reads this extra to choose which page to open.
        return new Intent().putExtra("jump_to_page", page);
    }

    private static <T extends Fragment> T child(HomepageActivity home, Class<T> type) {
        // Finds fragments held by the activity's normal child helper, such as the tab fragments.
        return home.getNormalChildFragmentHelper().findFragment(type);
    }

    private static <T extends BasePageFragment> T page(HomepageActivity home, Class<T> type) {
        // Finds fragments pushed as pages over the tabs, such as chat or video details.
        return home.getPageFragmentHelper().findPageFragment(type);
    }

    private static ViewPager pager(FindMainFragmentA find) {
        return find.getView().findViewById(R.id.find_main_pager);
    }

    private void post(JsonObject account, String path, String json) throws Exception {
        TestAccounts.call(server, account, "POST", path, json);
    }
}
