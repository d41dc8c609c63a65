/*
 * Exercises more of the user pages in Robolectric as the signed-in phone account me, checking each
 * outcome in the views, in started intents or on the server. Tests set up other accounts, videos
 * and photos through otherUser, upload and postVideo. They then either open fragments in the host
 * activity or build the activity that a Navigator call starts from its intent, and read results
 * back through myVideos, myPhone, follows or direct posts. clickItem, pickLabel, saveADraft and
 * this file's openProfileEditor script shared UI paths; openProfileEditor reaches the editor
 * through one's own space. Activities a test builds directly are destroyed before it ends.
 */
package com.zaltatro.dalvatec.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.record.video.DraftBoxDao;
import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.google.gson.JsonArray;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.TestRecorder;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.dialog.CityPickerDialog;
import com.zaltatro.dalvatec.dialog.WebShareDialog;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.home.fragment.FullVideoDetailFragment;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.user.fragment.BindAndUnbindPhoneFragment;
import com.zaltatro.dalvatec.user.fragment.ChooseLabelFragment;
import com.zaltatro.dalvatec.user.fragment.DraftBoxFragment;
import com.zaltatro.dalvatec.user.fragment.EditMineInfoFragment;
import com.zaltatro.dalvatec.user.fragment.FansFragment;
import com.zaltatro.dalvatec.user.fragment.GuestFragment;
import com.zaltatro.dalvatec.user.fragment.MineSpaceFragment;
import com.zaltatro.dalvatec.user.fragment.UserDescribeFragment;
import com.zaltatro.dalvatec.user.fragment.UserFragment;
import com.zaltatro.dalvatec.user.fragment.UserWorksFragment;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.view.TitleBarView;

import com.zaltatro.dalvatec.user.fragment.RecommendFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user's other pages (jobs 36 to 49 that UserJobsTest leaves) through the real pages, the app's models and the
 * replacement server, logged in as a phone account: the guest page and UserActivity (36), full profile editing (37),
 * the new-fans swipe (40), the draft box (42), my works (43), binding a phone (46), the protocol page (48) and a
 * user's space (35: another's labels, tabs, report and chat; a photo uploaded to one's own).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class UserPagesTest extends SignedInPageHost {

    /**
     * Registers an account with the password "secret" and sets its nickname; the returned
     * registration JSON holds user_id and the session_id that upload and post use.
     */
    private JsonObject otherUser(String phone, String nickname) throws Exception {
        JsonObject other = TestAccounts.register(server, phone, "secret");
        post(other, "show/v1/account/" + other.get("user_id").getAsInt(), "{\"nickname\":\"" + nickname + "\"}");
        return other;
    }

    @Test
    public void guestPageShowsTheUserAndFollowsAndUnfollows() throws Exception {
        JsonObject guestAccount = otherUser("13900000011", "客人");
        // One video, so the guest's grid holds exactly one item.
        postVideo(guestAccount, "guest video");
        int other = guestAccount.get("user_id").getAsInt();
        GuestFragment guest = new GuestFragment();
        FragmentArgsBuilder.of(guest).withInt("user_id_tag", other).build();
        open(guest);

        DalvaTecRecyclerView list = guest.getView().findViewById(R.id.recyclerview_template);
        AppLauncher.layOut(list);
        assertEquals("客人", ((TextView) list.findViewById(R.id.user_name)).getText().toString());
        // the guest's one video in the grid under the header
        assertEquals(1, ((UltimateViewAdapter) list.getAdapter()).getAdapterItemCount());
        // The same follow button toggles; each state is awaited on the server with follows, which
        // answers false on any error so polling goes on.
        click(list.findViewById(R.id.user_follow));
        assertTrue(AppLauncher.settleUntil(() -> follows(other)));
        click(list.findViewById(R.id.user_follow));
        assertTrue(AppLauncher.settleUntil(() -> !follows(other)));
    }

    @Test
    public void userActivityShowsTheUserItIsStartedWithAndFollowsThem() throws Exception {
        int other = otherUser("13900000012", "访客").get("user_id").getAsInt();
        SearchUser user = new SearchUser();
        user.account_id = other;
        // Navigator builds the intent from the SearchUser, which has only account_id set.
        Navigator.startUserActivity(activity, user, UserActivity.class);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent Navigator started is replayed into a built UserActivity, so the user shown
        // must come from the intent.
        ActivityController<UserActivity> page = Robolectric.buildActivity(UserActivity.class, started).setup();
        AppLauncher.settle();

        DalvaTecRecyclerView list = (DalvaTecRecyclerView) page.get().findViewById(R.id.recyclerview_template);
        AppLauncher.layOut(list);
        assertEquals("访客", ((TextView) list.findViewById(R.id.user_name)).getText().toString());
        click(list.findViewById(R.id.user_follow));
        assertTrue(AppLauncher.settleUntil(() -> follows(other)));
        page.destroy();
    }

    /**
     * What the server answers to an upload of content to path (upload/kgidc/video or img).
     */
    private JsonObject upload(JsonObject account, String path, String content) throws Exception {
        // content is sent as UTF-8 bytes with the session header. Only the data object is
        // returned: Content_MD5 for a video upload, hash and url for an image as the space test
        // reads them.
        Request upload = new Request.Builder().url(server.getBaseUrl() + path)
                .header("X-Session-ID", account.get("session_id").getAsString())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), content.getBytes("UTF-8"))).build();
        try (Response response = new OkHttpClient().newCall(upload).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    private int postVideo(JsonObject account, String content) throws Exception {
        // The upload's Content_MD5 becomes the video hash, and content is used both as the upload
        // bytes and as the caption.
        String hash = upload(account, "show/v1/upload/kgidc/video", content).get("Content_MD5").getAsString();
        return post(account, "show/v1/video/post_video", "{\"video_hash\":\"" + hash + "\",\"content\":\"" + content + "\"}")
                .getAsJsonObject("data").get("video_id").getAsInt();
    }

    @Test
    public void myWorksListMyVideosAndAFeaturedPickIsSaved() throws Exception {
        postVideo(me, "one");
        int second = postVideo(me, "two");
        // my tab -> 作品
        click(open(new UserFragment()).getView().findViewById(R.id.user_works));
        UserWorksFragment works = page(UserWorksFragment.class);

        PullRefreshLoadRecyclerViewFor5sing list = works.getView().findViewById(R.id.recyclerview_template);
        // Both videos posted above are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        // Here select_delete starts featured picking: a tapped row is picked and a second
        // select_delete confirms it, after which the server marks that video excellent.
        click(works.getView().findViewById(R.id.select_delete));
        AppLauncher.layOut(list.getRecyclerView());
        // videoRow maps the id to its index in the server's list, which the test takes to match
        // the row order on screen.
        click(list.getRecyclerView().getChildAt(videoRow(second)));
        click(works.getView().findViewById(R.id.select_delete));
        assertTrue(AppLauncher.settleUntil(() -> {
            try {
                return myVideos().get(videoRow(second)).getAsJsonObject().get("excellent").getAsInt() == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        // With two videos the other row is 1 - row: row 0 gives 1 and row 1 gives 0, and that
        // video must stay unpicked.
        assertEquals(0, myVideos().get(1 - videoRow(second)).getAsJsonObject().get("excellent").getAsInt());

        // out of the picking, a tap plays the video
        ShadowChoreographer.setPaused(true);
        AppLauncher.layOut(list.getRecyclerView());
        click(list.getRecyclerView().getChildAt(0));
        assertNotNull(page(FullVideoDetailFragment.class));
    }

    /**
     * My videos from page 0, at most 10, posted with no body.
     */
    private JsonArray myVideos() throws Exception {
        return post(me, "show/v1/video_list?account_id=" + myId() + "&page_index=0&page_size=10", null)
                .getAsJsonObject("data").getAsJsonArray("video_list");
    }

    /**
     * Answers -1 when the id is absent; getChildAt(-1) then gives null.
     */
    private int videoRow(int videoId) throws Exception {
        JsonArray videos = myVideos();
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getAsJsonObject().get("video_id").getAsInt() == videoId) {
                return i;
            }
        }
        return -1;
    }

    private JsonElement myPhone() throws Exception {
        // contact of my account; after unbinding it may be missing or JSON null, and
        // bindAndUnbindAPhone accepts either.
        return post(me, "show/v1/account/" + myId(), null).getAsJsonObject("data").get("contact");
    }

    /**
     * Fills the bind (100) or unbind (101) phone page with the phone and the code the server sends, and submits it.
     */
    private void bindOrUnbindPhone(int type, String phone) throws Exception {
        BindAndUnbindPhoneFragment page = new BindAndUnbindPhoneFragment();
        FragmentArgsBuilder.of(page).withInt("key_type", type).build();
        // Besides phone and code, a password "newpass" is also typed into the page.
        View view = open(page).getView();
        ((EditText) view.findViewById(R.id.register_phone)).setText(phone);
        ((EditText) view.findViewById(R.id.register_password)).setText("newpass");
        click(view.findViewById(R.id.register_sendCode));
        // The code is sent later, so the test waits until the server has recorded it; reading
        // earlier would type null.
        assertTrue(AppLauncher.settleUntil(() -> server.getAccounts().sentCode(phone) != null));
        ((EditText) view.findViewById(R.id.register_code)).setText(server.getAccounts().sentCode(phone));
        click(view.findViewById(R.id.register_submit));
    }

    @Test
    public void bindAndUnbindAPhone() throws Exception {
        bindOrUnbindPhone(100, "13900000098");
        assertTrue(AppLauncher.settleUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        // Read back from the server, the contact now holds the bound phone.
        assertEquals("13900000098", myPhone().getAsString());

        bindOrUnbindPhone(101, "13900000098");
        assertTrue(AppLauncher.settleUntil(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(myPhone() == null || myPhone().isJsonNull());
    }

    @Test
    public void protocolPageLoadsItsUrlAndSharesIt() throws Exception {
        String url = server.getBaseUrl() + "protocol.html";
        Navigator.startProtocol(activity, url, true);
        ActivityController<ProtocolActivity> page = Robolectric.buildActivity(ProtocolActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        AppLauncher.settle();
        ProtocolActivity protocol = page.get();
        WebView web = (WebView) protocol.findViewById(R.id.webView);
        // The page adds a timestamp query to the URL, so only the prefix is compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "?timestamp="));
        // a link on the protocol's site opens in place, one to another site in the browser
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "rules.html");
        // A link on the same host loads in the WebView itself.
        assertEquals(server.getBaseUrl() + "rules.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
        // A link to another host is not loaded: the last URL stays as it was and an ACTION_VIEW
        // intent carries the link to the browser.
        assertEquals(server.getBaseUrl() + "rules.html", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(protocol).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page", browser.getDataString());

        // what the page's script hands over through its "android" interface
        protocol.setShareUrl("{\"title\":\"用户协议\",\"image\":\"" + server.getBaseUrl() + "none.png\"}");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With a WeChat package installed, sharing to WeChat is expected to end in the success
        // toast.
        shadowOf(protocol.getPackageManager()).installPackage(wechat);
        // The title bar's right view opens the share dialog built from the data handed over above.
        click(((TitleBarView) protocol.findViewById(R.id.titlebar)).getRightView());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof WebShareDialog && share.isShowing());
        click(share.findViewById(R.id.shared_wechat));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        page.destroy();
    }

    /**
     * Records a six-second take and saves it as a draft from the publish page, as the user does.
     */
    private void saveADraft() throws Exception {
        // TestRecorder opens the recorder, records 6000 ms by touching its decor view, and then
        // moves on to the publish page.
        ActivityController<MediaRecorderActivity> recorder = TestRecorder.openACappella();
        TestRecorder.record(recorder.get().getWindow().getDecorView(), 6000);
        ActivityController<MediaPreviewActivity> publish = TestRecorder.next(recorder.get());
        click(publish.get().findViewById(com.dalvatec.record.R.id.dalvatec_save_draft));
        // The saved toast is awaited before both activities are destroyed, the publish page first.
        assertTrue(AppLauncher.settleUntil(() -> "已保存".equals(ShadowToast.getTextOfLatestToast())));
        publish.destroy();
        recorder.destroy();
    }

    @Test
    public void draftBoxReopensADraftInThePublishPageAndDeletesIt() throws Exception {
        // External storage is mounted before recording, so the draft can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveADraft();
        DraftBoxFragment drafts = open(new DraftBoxFragment());

        DalvaTecRecyclerView list = drafts.getView().findViewById(R.id.recyclerview_draftbox);
        assertEquals(1, list.getAdapter().getItemCount());
        AppLauncher.layOut(list);
        // Clicking the draft starts the publish page again with an intent; built from that intent,
        // the page must not finish at once.
        click(list.mRecyclerView.getChildAt(0));
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), reopened.getComponent().getClassName());
        ActivityController<MediaPreviewActivity> preview = Robolectric.buildActivity(MediaPreviewActivity.class, reopened).setup();
        AppLauncher.settle();
        assertFalse(preview.get().isFinishing());
        preview.destroy();

        // titlebar_right enters edit mode; select all and delete must empty both the list and the
        // draft store, which is queried by my id as text.
        click(drafts.getView().findViewById(R.id.titlebar_right));
        click(drafts.getView().findViewById(R.id.draftbox_bottom_all_select));
        click(drafts.getView().findViewById(R.id.draftbox_bottom_delete));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(DraftBoxDao.queryByAudioId("" + myId()).isEmpty());
    }

    @Test
    public void newFansSwipeShowsAFanAndLikingBackOpensTheChat() throws Exception {
        JsonObject fan = TestAccounts.register(server, "13900000013", "secret");
        int fanId = fan.get("user_id").getAsInt();
        post(fan, "show/v1/account/" + fanId, "{\"nickname\":\"新粉丝\"}");
        postVideo(fan, "fan video");
        // liking back from a fan's video needs a video of one's own
        postVideo(me, "my video");
        post(fan, "show/v1/attention/add", "{\"to_account_id\":" + myId() + "}");
        FansFragment fans = new FansFragment();
        // position 0 shows the first new fan.
        FragmentArgsBuilder.of(fans).withInt("position", 0).build();
        open(fans);

        assertEquals("新粉丝", ((TextView) fans.getView().findViewById(R.id.title)).getText().toString());
        // to_chat follows the fan back and then opens the chat page; both results are awaited.
        click(fans.getView().findViewById(R.id.to_chat));
        assertTrue(AppLauncher.settleUntil(() -> follows(fanId)));
        assertTrue(AppLauncher.settleUntil(() -> activity.getPageFragmentHelper().findPageFragment(MessageChatFragment.class) != null));
    }

    @Test
    public void recommendedAppsPageOpensEmptyAndGoesBack() throws Exception {
        // the code has no source of recommended apps: the page's model answers nothing for it
        RecommendFragment page = open(new RecommendFragment());
        DalvaTecRecyclerView list = page.getView().findViewById(R.id.recyclerview_template);
        assertNotNull(list.getAdapter());
        // The left title view goes back, after which no RecommendFragment is found.
        click(((TitleBarView) page.getView().findViewById(R.id.titlebar)).getLeftView());
        assertEquals(null, page(RecommendFragment.class));
    }

    /**
     * Answers null when no page of that type is open, which the back test relies on.
     */
    private <T extends BasePageFragment> T page(Class<T> type) {
        return activity.getPageFragmentHelper().findPageFragment(type);
    }

    /**
     * Items are matched by exact text among the TextView children of dialog_content; the first
     * match is clicked, and no match throws an AssertionError naming the item.
     */
    private static void clickItem(Dialog dialog, String item) throws Exception {
        ViewGroup items = dialog.findViewById(R.id.dialog_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            if (child instanceof TextView && item.equals(((TextView) child).getText().toString())) {
                click(child);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void fullProfileEditorSavesAvatarDescriptionCareerAndHobbyOnTheServer() throws Exception {
        View edit = openProfileEditor();

        // The description is typed on its own page and saved with that page's right title view.
        click(edit.findViewById(R.id.describe_rl));
        View describe = page(UserDescribeFragment.class).getView();
        ((EditText) describe.findViewById(R.id.user_describe_input)).setText("爱唱歌");
        click(describe.findViewById(R.id.titlebar_right));

        // The career picked is the row at index 1; the server is later expected to hold "2".
        pickLabel(edit.findViewById(R.id.job_rl), 1);
        // a hobby: the first of the music category's (its row among the several-pick ones); the
        // completeness counts the hobby part once a category holds a pick
        assertEquals("资料完整度16%", text(edit, R.id.title));
        // The hobby row is the first child of tag_list, and its first choice is picked;
        // completeness rises from 16% to 25%.
        pickLabel(((ViewGroup) edit.findViewById(R.id.tag_list)).getChildAt(0), 0);
        assertEquals("资料完整度25%", text(edit, R.id.title));

        // the avatar: picked from the album, then cropped square by uCrop
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 64x64 PNG is written to the cache, so both the album result and the crop work
            // on an actual image file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(edit.findViewById(R.id.img));
        clickItem(ShadowDialog.getLatestDialog(), "本地相册");
        Intent album = shadowOf(activity).getNextStartedActivity();
        // Answering the album intent with the file's Uri makes the page start UCropActivity, whose
        // output Uri is read from the started intent.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // what the crop page writes and answers (its crop runs in native code, which a JVM cannot load)
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath());
        // The crop result is answered with that same output Uri, which now holds the picked bytes.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        click(edit.findViewById(R.id.save));
        assertTrue(AppLauncher.settleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject saved = post(me, "show/v1/account/" + myId(), null).getAsJsonObject("data");
        assertEquals("爱唱歌", saved.get("description").getAsString());
        assertEquals("2", saved.get("career").getAsString());
        // hobbys is compared as the string the server stores.
        assertEquals("211", saved.get("hobbys").getAsString());
        // the new avatar is served back at the URL saved, with the cropped image's bytes
        try (InputStream in = new URL(saved.get("logo_image_addr").getAsString()).openStream()) {
            // Fetched from the saved URL, the avatar must equal the picked file byte for byte,
            // since the crop output was a plain copy of it.
            assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void cityPickerShownAgainListsEachProvinceOnce() throws Exception {
        click(openProfileEditor().findViewById(R.id.from_rl));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof CityPickerDialog);
        WheelPicker provinces = picker.findViewById(R.id.dialog_wheel_left);
        int count = provinces.getData().size();
        // More than one province, so a list filled twice would show a different count.
        assertTrue(count > 1);

        // The same dialog instance is dismissed and shown again; showing it again must not append
        // the provinces a second time.
        picker.dismiss();
        AppLauncher.settle();
        picker.show();
        AppLauncher.settle();
        assertEquals(count, provinces.getData().size());
    }

    /**
     * Opens one's own space and its profile editor, as the space's edit row does; returns the
     * editor's view.
     */
    private View openProfileEditor() throws Exception {
        MineSpaceFragment space = new MineSpaceFragment();
        FragmentArgsBuilder.of(space).withInt("id", myId()).build();
        open(space);
        click(space.getView().findViewById(R.id.ll_to_edit_mine));
        // The editor is found through the page helper after the edit row's click.
        return page(EditMineInfoFragment.class).getView();
    }

    /**
     * Opens the editor row's choice page, picks its item at index and confirms.
     */
    private void pickLabel(View row, int index) throws Exception {
        click(row);
        View choices = page(ChooseLabelFragment.class).getView();
        DalvaTecRecyclerView list = choices.findViewById(R.id.recyclerview_template);
        AppLauncher.layOut(list);
        // index counts laid-out children of the inner RecyclerView, so the chosen row must be on
        // screen.
        click(list.mRecyclerView.getChildAt(index));
        click(((TitleBarView) choices.findViewById(R.id.titlebar)).getRightView());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private MineSpaceFragment openSpace(int accountId) throws Exception {
        MineSpaceFragment space = new MineSpaceFragment();
        FragmentArgsBuilder.of(space).withInt("id", accountId).build();
        return open(space);
    }

    @Test
    public void anotherUsersSpaceShowsTheirLabelsVideosAndPhotosAndReportsAndChats() throws Exception {
        JsonObject owner = otherUser("13900000014", "小红");
        int other = owner.get("user_id").getAsInt();
        // The age is computed at run time from the same birthday posted below, so the expectation
        // holds on whatever day the test runs.
        int age = java.time.Period.between(java.time.LocalDate.of(2001, 2, 1), java.time.LocalDate.now()).getYears();
        // height, career, birthday and from_city fill her labels and the age and sign shown.
        post(owner, "show/v1/account/" + other, "{\"height\":\"165\",\"career\":\"3\",\"birthday\":\"2001-02-01\",\"from_city\":\"510100\"}");
        postVideo(owner, "her video");
        JsonObject photo = upload(owner, "show/v1/upload/kgidc/img", "her photo");
        // The image upload's hash and url are attached to her account as one photo.
        post(owner, "show/v1/photos/add", "{\"photos\":[{\"photos_hash\":\"" + photo.get("hash").getAsString()
                + "\",\"photos_url\":\"" + photo.get("url").getAsString() + "\"}]}");
        // a viewer whose own profile is incomplete is asked to complete it first
        View view = openSpace(other).getView();
        // My own profile is still incomplete at this point, so the labels stay hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_user_perfect_information).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_user_information).getVisibility());
        // a complete one (8 of 12 parts), as the server counts it and the my tab stores it, sees her labels
        post(me, "show/v1/account/" + myId(), "{\"nickname\":\"我\",\"description\":\"hi\",\"birthday\":\"1990-05-05\","
                + "\"location\":\"北京\",\"from_city\":\"上海\",\"height\":\"180\",\"weight\":\"70\",\"career\":\"3\"}");
        // The my tab is opened after my profile update and before the space, so the space sees my
        // new completeness.
        open(new UserFragment());
        view = openSpace(other).getView();

        assertEquals("小红", text(view, R.id.name));
        assertEquals(age + "岁", text(view, R.id.gender_age));
        assertEquals("水瓶座", text(view, R.id.distance));
        View labels = view.findViewById(R.id.ll_user_information_item);
        assertEquals("身高", text(labels, R.id.tv_item1_lable));
        assertEquals("165", text(labels, R.id.tv_item1_value));
        assertEquals("现居", text(labels, R.id.tv_item2_lable));
        assertEquals("成都", text(labels, R.id.tv_item2_value));
        assertNotNull(AppLauncher.withText(labels, "教育"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_video_list).getVisibility());
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.video_list)).getAdapter().getItemCount());
        // The photos tab is picked by its title text.
        click(AppLauncher.withText(view.findViewById(R.id.mine_space_head_title), "相册"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_photo_list).getVisibility());
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.photo_list)).getAdapter().getItemCount());

        click(view.findViewById(R.id.to_share));
        // The share menu offers the report item, and the report then asks for a reason.
        clickItem(ShadowDialog.getLatestDialog(), "举报");
        clickItem(ShadowDialog.getLatestDialog(), "广告");
        assertTrue(AppLauncher.settleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server's first recorded report names her account and the content type asserted
        // below.
        JsonObject report = server.getFeed().reports().get(0);
        assertEquals(other, report.get("account_id").getAsInt());
        assertEquals(2, report.get("content_type").getAsInt());

        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_message).getVisibility());
        click(view.findViewById(R.id.tv_message));
        MessageChatFragment chat = page(MessageChatFragment.class);
        // The chat page's arguments name her as the recipient.
        assertEquals(other, chat.getArguments().getInt("_to_user_id"));
    }

    @Test
    public void aPhotoUploadedOnMyOwnSpaceReachesTheServerAndItsPhotosTab() throws Exception {
        View view = openSpace(myId()).getView();
        click(AppLauncher.withText(view.findViewById(R.id.mine_space_head_title), "相册"));
        RecyclerView photos = view.findViewById(R.id.photo_list);
        AppLauncher.layOut(photos);
        // no photo yet: the one cell is the add cell
        assertEquals(1, photos.getAdapter().getItemCount());
        click(photos.getChildAt(0).findViewById(R.id.img));
        clickItem(ShadowDialog.getLatestDialog(), "本地相册");

        File picked = new File(activity.getCacheDir(), "space.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album result alone leads to the upload success toast; no crop page is answered on
        // this path.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertTrue(AppLauncher.settleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonArray saved = post(me, "show/v1/account/" + myId(), null).getAsJsonObject("data").getAsJsonArray("photos_list");
        // The server lists exactly the one uploaded photo.
        assertEquals(1, saved.size());
        // The adapter then holds the photo cell and the add cell.
        assertTrue(AppLauncher.settleUntil(() -> photos.getAdapter().getItemCount() == 2));
        AppLauncher.layOut(photos);
        assertEquals(0, photos.getChildAt(0).findViewById(R.id.img).getTag());
    }

    /**
     * Reads is_noticed with a bodiless POST. Any exception, a missing data object included, counts
     * as not following, so settleUntil keeps polling.
     */
    private boolean follows(int other) {
        try {
            return post(me, "show/v1/account/view_user/" + other, null).getAsJsonObject("data").get("is_noticed").getAsInt() == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
