/*
 * Drives the video detail page, the comment panel, the share sheets and the report page under
 * Robolectric against the stub server that HomeFeedTest.startOnWifi starts, and checks both what
 * the screens show and what the server recorded. setUp registers a second account, gives it a
 * nickname and has it publish one video, then logs this device in as the watching account. Each
 * test opens a screen through Navigator or an activity builder, taps through it with performClick
 * plus a settle, and reads the server's state back through call, detail and comments. Static state
 * that would otherwise carry over from an earlier test is reset in setUp: the comment dialog's
 * message count, the app's single toast and the guide flags preference. tearDown releases every
 * player and stops the server.
 */
package com.zaltatro.dalvatec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.stubserver.AccountEndpoints;
import com.dalvatec.stubserver.FeedEndpoints;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.dialog.CommentDialog;
import com.zaltatro.dalvatec.dialog.CommentTipsDialog;
import com.zaltatro.dalvatec.dialog.ConfirmDialog;
import com.zaltatro.dalvatec.dialog.ShareDetailDialog;
import com.zaltatro.dalvatec.dialog.ShareMoreDialog;
import com.zaltatro.dalvatec.find.fragment.VideoVerticalPlayerFragment;
import com.zaltatro.dalvatec.home.dialog.CommentPanelDialog;
import com.zaltatro.dalvatec.home.widget.VerticalViewPager;
import com.zaltatro.dalvatec.home.fragment.ReportFragment;
import com.zaltatro.dalvatec.home.fragment.VideoDetailFragment;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



/**
 * A video's comments, share sheets, detail page and report page (jobs 20, 21, 24, 25, 26) through
 * the real screens against the replacement server; another account publishes, this device's
 * account watches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class VideoDetailJobsTest {
    /**
     * A fresh server per test; other is the publisher's login response, me is the device's, and
     * both are read through id and account.
     */
    private ReplacementServer server;
    private JsonObject other;
    private JsonObject me;
    /**
     * The video under test; some tests publish another one and reassign this before they open any
     * page.
     */
    private int videoId;

    @Before
    public void setUp() throws Exception {
        server = HomeFeedTest.startOnWifi();
        // the share platform's app is on this device
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Only the package name is set on the PackageInfo; it is registered in the shadow package
        // manager, so a lookup by that name finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // A static field, so without this reset a value left by an earlier test would be in place
        // when this test's dialogs open.
        CommentDialog.messageCount = null;
        // the app keeps one toast; an earlier test's would take this test's messages
        com.dalvatec.utils.ToastHelper.cancel();

        other = TestAccounts.register(server, "13900000002", "secret2");
        // The nickname set here is the one the detail page is opened with and the one the reply
        // hint quotes ("回复小红 :").
        call(other, "show/v1/account/" + id(other), "{\"nickname\":\"小红\"}");
        JsonObject fields = new JsonObject();
        fields.addProperty("content", "hello");
        fields.addProperty("other_share", 1);
        // no cover: a share shows the app's icon
        fields.addProperty("cover_url", "");
        // The video file is 160000 zero bytes; only the video_id of the server's answer is kept.
        videoId = server.getFeed().publish(account(other), fields, new byte[160000]).get("video_id").getAsInt();
        // From here on the device's session is me, so every screen in the tests acts as the
        // watcher of other's video.
        me = TestAccounts.loginOnDevice(server, "13900000001");
        // The guide test in VideoPagesTest finds this flag at 0 once the guide has been shown, so
        // setting it here keeps the guide from opening over the feed pages.
        PreferenceStore.putInt("find_guide_flags", 0);
    }

    @After
    public void tearDown() {
        // Players would otherwise keep running into the next test, so they are released before the
        // server goes away.
        PlayerManager.releaseAllVideos();
        server.stop();
    }

    /**
     * Maps a login response to the server's own account record by the user_id string; relation and
     * feed queries take these records.
     */
    private AccountEndpoints.Account account(JsonObject login) throws Exception {
        return server.getAccounts().account(login.get("user_id").getAsString());
    }

    private static int id(JsonObject login) {
        return login.get("user_id").getAsInt();
    }

    /**
     * Every request here is a POST, including the detail and list queries whose parameters ride in
     * the path; json may be null for those.
     */
    private JsonObject call(JsonObject login, String path, String json) throws Exception {
        return TestAccounts.call(server, login, "POST", path, json);
    }

    private JsonObject detail() throws Exception {
        // Answers as me sees the video, so fields like like_status and is_collect are this
        // viewer's state.
        return call(me, "show/v1/video/video_detail?video_id=" + videoId, null).getAsJsonObject("data");
    }

    /**
     * The settle after the click lets the request it fires and the screen's update finish before
     * the caller asserts.
     */
    private static void click(View view) throws Exception {
        view.performClick();
        AppLauncher.settle();
    }

    private static Dialog latestDialog() {
        // The most recently created dialog, which may already be dismissed; the like test checks
        // isShowing for that reason.
        return ShadowDialog.getLatestDialog();
    }

    private static boolean toasted(String text) throws InterruptedException {
        // Only the latest toast's text is compared, and false comes back if the bounded wait gives
        // up, so callers wrap it in assertTrue.
        return AppLauncher.settleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The view of id in root once a layout pass has made it. */
    private static View laidOut(View root, int id) throws InterruptedException {
        // The layout pass is repeated on each try because list rows appear only when their list
        // lays out; if the wait gives up, the final lookup returns null and the caller fails at
        // its cast or getText.
        AppLauncher.settleUntil(() -> {
            AppLauncher.layOut(root);
            return root.findViewById(id) != null;
        });
        return root.findViewById(id);
    }

    /** Opens the home page and waits, in bounded steps, for the feed's first page. */
    private View openFeedPage() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // A one-element array so the lambda can hand the found fragment out; the wait needs both
        // the fragment and its view.
        VideoVerticalPlayerFragment[] page = new VideoVerticalPlayerFragment[1];
        assertTrue(AppLauncher.settleUntil(() -> (page[0] = HomeFeedTest.find(home.getSupportFragmentManager().getFragments(),
                VideoVerticalPlayerFragment.class)) != null && page[0].getView() != null));
        return page[0].getView();
    }

    /** Pushes the detail page of the video as the message area does; its view, laid out. */
    private View openDetailPage(HomepageActivity host) throws Exception {
        Navigator.showVideoDetail(host, videoId, "小红", id(other));
        AppLauncher.settle();
        View root = HomeFeedTest.find(host.getSupportFragmentManager().getFragments(), VideoDetailFragment.class).getView();
        // The description view stands for a finished layout of the loaded detail; the comment row
        // is awaited separately by callers.
        laidOut(root, R.id.user_video_desc);
        return root;
    }

    @Test
    public void reportPageSendsTheReasonToTheServer() throws Exception {
        HomepageActivity host = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // The report dialog's first reason item has the view id 0; tapping it pushes
        // ReportFragment, where the typed text is sent.
        Navigator.showReportDialog(host, id(other), videoId);
        click(latestDialog().findViewById(0));
        ReportFragment page = HomeFeedTest.find(host.getSupportFragmentManager().getFragments(), ReportFragment.class);
        ((EditText) page.getView().findViewById(R.id.report_content)).setText("骚扰");
        click(page.getView().findViewById(R.id.report_submit));

        assertTrue(toasted("举报成功"));
        // The server is new for each test, so index 0 is the only report this test made.
        JsonObject report = server.getFeed().reports().get(0);
        assertEquals("骚扰", report.get("content").getAsString());
        // account_id is the reported account, the one passed to showReportDialog.
        assertEquals(id(other), report.get("account_id").getAsInt());
    }

    @Test
    public void detailPageLikesCollectsSharesFollowsAndReports() throws Exception {
        // Posted before the page opens, so the detail loads with one comment and the page shows it
        // in its comment row.
        comment(other, "nice");
        HomepageActivity host = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        View page = openDetailPage(host);
        assertEquals("nice", ((TextView) laidOut(page, R.id.video_comment)).getText().toString());
        assertEquals("hello", ((TextView) page.findViewById(R.id.user_video_desc)).getText().toString());
        // The player must be given exactly the video_url the server returns for the detail.
        assertEquals(detail().get("video_url").getAsString(),
                ((DalvaTecVideoPlayer) page.findViewById(R.id.user_video_play)).getUrl());

        click(page.findViewById(R.id.user_video_like));
        // the like animation plays centred over the page, then goes
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) host.findViewById(R.id.dialog_gif).getLayoutParams()).gravity);
        // The animation view is removed from the host when it ends; the bounded wait fails the
        // test if it stays.
        assertTrue(AppLauncher.settleUntil(() -> host.findViewById(R.id.dialog_gif) == null));
        click(page.findViewById(R.id.user_video_collect));
        assertTrue(toasted("收藏成功"));
        click(page.findViewById(R.id.user_video_share));
        assertTrue(toasted("分享成功"));
        // No toast is checked for the follow; the relation and the button's new text are checked
        // below.
        click(page.findViewById(R.id.video_attention));
        JsonObject video = detail();
        assertEquals(1, video.get("like_status").getAsInt());
        assertEquals(1, video.get("is_collect").getAsInt());
        assertEquals(1, video.get("share_num").getAsInt());
        // The share count on the button moves from 0 to 1 after the single share.
        assertEquals("1", ((TextView) page.findViewById(R.id.user_video_share)).getText().toString());
        assertTrue(server.getRelations().follows(account(me), account(other)));
        assertEquals("已关注", ((TextView) page.findViewById(R.id.video_attention)).getText().toString());

        // more -> report -> the first reason (false advertising, content type 2)
        click(page.findViewById(R.id.user_video_more));
        // The first item of the more dialog opens the report reasons; the next click picks the
        // first reason.
        click(latestDialog().findViewById(0));
        click(latestDialog().findViewById(0));
        assertTrue(toasted("举报成功"));
        JsonObject report = server.getFeed().reports().get(0);
        assertEquals(1, report.get("type").getAsInt());
        assertEquals(2, report.get("content_type").getAsInt());
        assertEquals(videoId, report.get("video_id").getAsInt());
    }

    @Test
    public void detailPagePostsWithTheEnterKeyAndCountsEachComment() throws Exception {
        // a video of its own: the detail pages earlier tests opened on the first one still
        // listen, and would count these posts on its shared counts too
        JsonObject fields = new JsonObject();
        fields.addProperty("content", "second");
        videoId = server.getFeed().publish(account(other), fields, new byte[160000]).get("video_id").getAsInt();
        // This comment is on the new video, so the page starts at a total of 1.
        comment(other, "nice");
        HomepageActivity host = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        View page = openDetailPage(host);
        TextView count = page.findViewById(R.id.user_video_comment_num);
        assertEquals("所有1条评论", count.getText().toString());
        EditText input = page.findViewById(R.id.video_comment_text);

        // posted counts the comments added by this loop, so the expected total is 1 + posted: 2
        // after the first pass and 3 after the second.
        for (int posted = 1; posted <= 2; posted++) {
            click(page.findViewById(R.id.video_comment_send));
            input.setText("第" + posted + "条");
            // one press of Enter: its down and its up
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            // The Enter press must post the typed text, not be taken as an empty comment.
            assertNotEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
            String shown = "所有" + (1 + posted) + "条评论";
            // Waits for the counter to show the new total before it checks the success toast.
            assertTrue(AppLauncher.settleUntil(() -> shown.equals(count.getText().toString())));
            assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        }
        // The seeded comment plus the two posted here.
        assertEquals(3, comments().size());
    }

    @Test
    public void detailPageDeletesOnesOwnVideo() throws Exception {
        JsonObject fields = new JsonObject();
        fields.addProperty("content", "mine");
        // Published by me, so the more dialog offers delete as its first item.
        videoId = server.getFeed().publish(account(me), fields, new byte[160000]).get("video_id").getAsInt();
        HomepageActivity host = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        View page = openDetailPage(host);

        click(page.findViewById(R.id.user_video_more));
        assertEquals("删除", ((TextView) latestDialog().findViewById(0)).getText().toString());
        click(latestDialog().findViewById(0));
        // one back: the page closes and the home page does not arm its exit ("再按一次退出")
        assertTrue(toasted("删除成功"));
        // The detail page was the only page pushed, so deleting closes it and leaves the back
        // stack empty.
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
        // For the deleted id the detail request answers with code 10026 instead of data.
        assertEquals(10026, call(me, "show/v1/video/video_detail?video_id=" + videoId, null).get("code").getAsInt());
    }

    @Test
    public void commentPanelListsLikesRepliesAndPostsButRefusesAnEmptyComment() throws Exception {
        comment(other, "nice");
        VideoInfo video = new VideoInfo();
        video.video_id = videoId;
        video.publisher_id = id(other);
        // The panel takes its count and ids from this extra as the app passes it; 1 matches the
        // comment posted above.
        video.total_comment = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentPanelDialog.class)
                .putExtra("INTENT_VIDEO_INFO", video);
        // CommentPanelDialog is an activity, so it is built with the intent and searched through
        // its window's decor view.
        CommentPanelDialog panel = Robolectric.buildActivity(CommentPanelDialog.class, intent).setup().get();
        View root = panel.getWindow().getDecorView();
        assertEquals("nice", ((TextView) laidOut(root, R.id.video_comment)).getText().toString());

        click(root.findViewById(R.id.video_comment_like));
        // With one comment on the video, index 0 is the seeded "nice".
        assertEquals(1, comments().get(0).getAsJsonObject().get("is_like").getAsInt());

        // a tap on the comment's time replies to its author
        click(root.findViewById(R.id.video_comment_time));
        // The reply input lives in the dialog the tap opened, not in the panel.
        EditText input = latestDialog().findViewById(R.id.video_comment_text);
        assertEquals("回复小红 :", input.getHint().toString());
        input.setText("thanks");
        click(latestDialog().findViewById(R.id.video_comment_send));
        assertTrue(toasted("评论成功"));

        // input still refers to the field found for the reply, so the steps below rely on that
        // same input dialog being shown again.
        click(root.findViewById(R.id.video_comment_text));
        // Whitespace alone counts as empty, so the panel refuses the post with its empty-comment
        // string.
        input.setText("  ");
        click(latestDialog().findViewById(R.id.video_comment_send));
        assertEquals(panel.getString(R.string.video_details_comment_null), ShadowToast.getTextOfLatestToast());
        input.setText("great");
        click(latestDialog().findViewById(R.id.video_comment_send));
        // No toast is awaited for this post, so an extra settle lets it reach the server before
        // the list is read.
        AppLauncher.settle();

        // The list comes newest first: "great" at 0, the reply "thanks" at 1, the seeded "nice" at
        // 2.
        JsonObject reply = comments().get(1).getAsJsonObject();
        assertEquals("thanks", reply.get("content").getAsString());
        assertEquals(1, reply.get("type").getAsInt());
        JsonObject comment = comments().get(0).getAsJsonObject();
        assertEquals("great", comment.get("content").getAsString());
        assertEquals(0, comment.get("type").getAsInt());
        assertEquals(3, comments().size());
    }

    @Test
    public void commentPanelShowsAFirstCommentOverItsEmptyPageAndCountsEachPost() throws Exception {
        // No comment is seeded here, so the panel opens on its empty page.
        VideoInfo video = new VideoInfo();
        video.video_id = videoId;
        video.publisher_id = id(other);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentPanelDialog.class)
                .putExtra("INTENT_VIDEO_INFO", video);
        View root = Robolectric.buildActivity(CommentPanelDialog.class, intent).setup().get().getWindow().getDecorView();
        // The empty text must both exist and be on screen.
        assertTrue(AppLauncher.settleUntil(() -> {
            View empty = AppLauncher.withText(root, "暂无数据");
            return empty != null && empty.isShown();
        }));

        for (String text : new String[]{"第一条", "第二条"}) {
            click(root.findViewById(R.id.video_comment_text));
            ((EditText) latestDialog().findViewById(R.id.video_comment_text)).setText(text);
            click(latestDialog().findViewById(R.id.video_comment_send));
            assertTrue(toasted("评论成功"));
        }
        View empty = AppLauncher.withText(root, "暂无数据");
        // After the first post the empty text is either gone or hidden.
        assertTrue(empty == null || !empty.isShown());
        assertTrue(AppLauncher.settleUntil(() -> {
            // New rows are made only by a layout pass, so each try lays the panel out before
            // looking.
            AppLauncher.layOut(root);
            View first = AppLauncher.withText(root, "第一条");
            View second = AppLauncher.withText(root, "第二条");
            return first != null && first.isShown() && second != null && second.isShown();
        }));
        // The header counts from zero, so it reads "评论 2" after the two posts.
        assertEquals("评论 2", ((TextView) root.findViewById(R.id.user_video_comment_num)).getText().toString());
    }

    @Test
    public void commentFromTheFeedCountsAgainstTheDailyLimit() throws Exception {
        // Posts one less than the daily limit through the API, leaving one for the screen; the
        // hint and count checked below are written for a limit of 20.
        for (int i = 1; i < FeedEndpoints.COMMENTS_PER_DAY; i++) {
            comment(me, "c" + i);
        }
        View page = openFeedPage();
        // No settle here; the following bounded wait covers the tips dialog's arrival.
        page.findViewById(R.id.babu_video_comment).performClick();
        // the first time, the tips on the day's comments come before the input
        assertTrue(AppLauncher.settleUntil(() -> latestDialog() instanceof CommentTipsDialog));
        // Confirming the tips opens the input dialog, which is then the latest dialog.
        latestDialog().findViewById(R.id.dialog_confirm).performClick();
        Dialog dialog = latestDialog();
        EditText input = dialog.findViewById(R.id.video_comment_text);
        assertEquals("今日评论机会（1/20）", input.getHint().toString());
        input.requestFocus();
        input.setText("hi");
        dialog.findViewById(R.id.video_comment_send).performClick();
        assertTrue(toasted("发送成功，已通知对方"));
        // 19 comments posted through the API plus the one from the screen.
        assertEquals(20, call(me, "show/v1/message/send/private/message/check_count", null)
                .getAsJsonObject("data").get("video_comment_count").getAsInt());

        page.findViewById(R.id.babu_video_comment).performClick();
        // With the limit used up, the second tap is answered with a toast.
        assertTrue(toasted("当日20次评论机会已用完"));
    }

    @Test
    public void shareSheetFromTheFeedSharesToWeChat() throws Exception {
        View page = openFeedPage();
        page.findViewById(R.id.babu_video_share).performClick();
        assertTrue(AppLauncher.settleUntil(() -> latestDialog() instanceof ShareMoreDialog));
        Dialog sheet = latestDialog();
        // The row of share targets must be visible before its target is tapped.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.shared_layout).getVisibility());
        sheet.findViewById(R.id.shared_wechat).performClick();
        assertTrue(toasted("分享成功"));
    }

    @Test
    public void sheetOfOnesOwnVideoSharesToWeChatAndSetsItBestAndCover() throws Exception {
        JsonObject fields = new JsonObject();
        fields.addProperty("other_share", 1);
        fields.addProperty("cover_url", "");
        VideoInfo mine = new VideoInfo();
        // The entry carries only the id; the page loads the rest of the detail itself.
        mine.video_id = server.getFeed().publish(account(me), fields, new byte[160000]).get("video_id").getAsInt();
        HomepageActivity host = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        Navigator.showSwitchVideoDetails(host, java.util.Collections.singletonList(mine), false);
        AppLauncher.settle();
        View page = HomeFeedTest.find(host.getSupportFragmentManager().getFragments(), SwitchPageVideoDetailsFragment.class).getView();
        // the video's pages show once its detail is loaded
        assertTrue(AppLauncher.settleUntil(() -> ((VerticalViewPager) page.findViewById(R.id.home_viewpager)).getAdapter() != null));

        // On one's own video the title bar's right button opens ShareDetailDialog, which holds the
        // share target and the best and cover items.
        page.findViewById(R.id.titlebar_right).performClick();
        assertTrue(latestDialog() instanceof ShareDetailDialog);
        latestDialog().findViewById(R.id.shared_wechat).performClick();
        assertTrue(toasted("分享成功"));

        for (int item : new int[]{R.id.pop_set_best, R.id.pop_set_cover}) {
            // Without this reset the first pass's "设置成功" would satisfy the second pass's wait
            // before its request ran.
            ShadowToast.reset();
            page.findViewById(R.id.titlebar_right).performClick();
            latestDialog().findViewById(item).performClick();
            assertTrue(toasted("设置成功"));
        }
        // Me's own videos as me sees them; index 0 is the only one me published.
        JsonObject video = server.getFeed().videosOf(account(me), account(me)).get(0);
        assertEquals(1, video.get("excellent").getAsInt());
        assertEquals(1, video.get("default_video").getAsInt());
    }

    @Test
    public void aLikeFromTheFeedWithoutAVideoOfOnesOwnIsRefused() throws Exception {
        View page = openFeedPage();
        page.findViewById(R.id.babu_video_like).performClick();
        // the server refuses with 10000: the feed asks to record a video first
        assertTrue(AppLauncher.settleUntil(() -> latestDialog() instanceof ConfirmDialog && latestDialog().isShowing()));
        assertEquals("喜欢对方，要先录制视频\nTa才有机会看到你噢~",
                ((TextView) latestDialog().findViewById(R.id.dialog_content)).getText().toString());
        // The refused like must leave no follow from me to other.
        assertFalse(server.getRelations().follows(account(me), account(other)));
    }

    /**
     * Builds the JSON by concatenation, so text must hold no quote or backslash; every comment is
     * addressed to other whoever sends it.
     */
    private void comment(JsonObject from, String text) throws Exception {
        call(from, "show/v1/videocomment/add", "{\"video_id\":" + videoId + ",\"content\":\"" + text
                + "\",\"type\":0,\"to_account_id\":" + id(other) + "}");
    }

    private com.google.gson.JsonArray comments() throws Exception {
        // First page of up to ten comments as me sees them; no test here posts more than three.
        return call(me, "show/v1/videocomment/list?video_id=" + videoId + "&page_index=0&page_size=10", null)
                .getAsJsonObject("data").getAsJsonArray("comment");
    }
}
