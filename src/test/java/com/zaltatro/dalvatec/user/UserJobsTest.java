/*
 * Drives the user section's pages in Robolectric as the signed-in phone account me, against the
 * server the inherited host uses. Most tests first set up server state through TestAccounts calls
 * or raw OkHttp posts. They then open a real fragment in the host activity, act on it with clicks,
 * taps or typed text, and check either the views or what the server now answers. The helpers get,
 * iFollow and postBytes read and write the server directly, so outcomes are judged by server state
 * and not only by the page. tap, rows, openFirstGif, openProfileEditor and enterNickname script UI
 * paths that several tests share, and AppLauncher.settle or settleUntil follow each action whose
 * work finishes later.
 */
package com.zaltatro.dalvatec.user;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.setting.fragment.MySettingFragment;
import com.zaltatro.dalvatec.user.fragment.CollectionFragment;
import com.zaltatro.dalvatec.user.fragment.DraftBoxFragment;
import com.zaltatro.dalvatec.user.fragment.EditProfileFragment;
import com.zaltatro.dalvatec.user.fragment.FansFocusFragment;
import com.zaltatro.dalvatec.user.fragment.GifDetailsFragment;
import com.zaltatro.dalvatec.user.fragment.UserGifsFragment;
import com.zaltatro.dalvatec.user.fragment.MineSpaceFragment;
import com.zaltatro.dalvatec.user.fragment.MyAccountFragment;
import com.zaltatro.dalvatec.user.fragment.UserFragment;
import com.zaltatro.dalvatec.user.fragment.UserInfoInputFragment;
import com.zaltatro.dalvatec.user.fragment.UserWorksFragment;
import com.zaltatro.dalvatec.user.widget.MyAccountItemView;
import com.zaltatro.dalvatec.login.fragment.BindFragmentV130;
import com.zaltatro.dalvatec.login.LoginActivity;
import com.dalvatec.stubserver.LoginEndpoints;
import com.zaltatro.dalvatec.view.TitleBarView;
import com.yalantis.ucrop.UCrop;
import com.dalvatec.utils.FragmentArgsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user's pages (jobs 34, 35, 39, 44, 45, profile editing and collections) through the real pages, the app's models and the replacement
 * server, logged in as a phone account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class UserJobsTest extends SignedInPageHost {

    /**
     * Sends a GET with no body as the given account and returns the whole parsed reply. Only the
     * account's session matters, so a JsonObject holding just session_id works, as the QQ binding
     * test shows.
     */
    private JsonObject get(JsonObject account, String path) throws Exception {
        return TestAccounts.call(server, account, "GET", path, null);
    }

    /**
     * Follow state as the server reports it to me when viewing the other account: is_noticed of 1
     * gives true and any other value false. A reply without a data object throws instead of
     * answering false.
     */
    private boolean iFollow(int accountId) throws Exception {
        return get(me, "show/v1/account/view_user/" + accountId).getAsJsonObject("data").get("is_noticed").getAsInt() == 1;
    }

    @Test
    public void myTabShowsNameFansAndTheNewFanBadge() throws Exception {
        // The nickname is written on the server before the page opens, so the name shown must come
        // from the server and not from local state.
        post(me, "show/v1/account/" + myId(), "{\"nickname\":\"小明\"}");
        // The second account exists only to follow me; its one follow should make the fan count 1
        // and raise the new-fan badge.
        JsonObject fan = TestAccounts.register(server, "13900000002", "secret2");
        post(fan, "show/v1/attention/add", "{\"to_account_id\":" + myId() + "}");

        UserFragment page = open(new UserFragment());

        View view = page.getView();
        assertEquals("小明", ((TextView) view.findViewById(R.id.user_name)).getText().toString());
        assertEquals("1", ((TextView) view.findViewById(R.id.user_fansNum)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.new_fan_num).getVisibility());
    }

    /**
     * Taps the middle of view where the page lays it out, as a finger does.
     */
    private void tap(View view) throws Exception {
        // The whole decor view is laid out first, because a view that was never laid out reports a
        // zero location and size, and the tap would land at the window's corner.
        View window = activity.getWindow().getDecorView();
        AppLauncher.layOut(window);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The point is the view's centre in window coordinates: a row at (0, 300) sized 720 by 100
        // is tapped at (360, 350).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The down and up pair goes through the window and not view.performClick, so hit testing
        // and touch routing decide which view receives it, as with a finger.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the page change started by the click finish before the caller inspects the fragment
        // manager.
        AppLauncher.settle();
    }

    @Test
    public void aTapOnEachRowOfMyTabOpensItsOwnPage() throws Exception {
        View page = open(new UserFragment()).getView();
        // rows and pages are parallel arrays: the row at index i must open an instance of the
        // class at index i, so a new row needs its page at the same index.
        int[] rows = {R.id.user_colection, R.id.user_draft, R.id.user_video, R.id.user_gifs, R.id.user_fansNum_rl, R.id.my_setting};
        Class<?>[] pages = {CollectionFragment.class, DraftBoxFragment.class, UserWorksFragment.class, UserGifsFragment.class,
                FansFocusFragment.class, MySettingFragment.class};
        for (int i = 0; i < rows.length; i++) {
            tap(page.findViewById(rows[i]));
            List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
            // The page just opened is taken to be the last fragment the manager lists.
            Fragment opened = shown.get(shown.size() - 1);
            assertTrue(opened.getClass().getSimpleName(), pages[i].isInstance(opened));
            ((BasePageFragment) opened).popPageOrFinish();
            AppLauncher.settle();
        }
    }

    @Test
    public void likingInAUserSpaceFollowsThem() throws Exception {
        int other = TestAccounts.register(server, "13900000003", "secret3").get("user_id").getAsInt();
        MineSpaceFragment space = new MineSpaceFragment();
        // The space is for another account, passed as the id argument; arguments are set before
        // the fragment is attached, as Fragment requires.
        FragmentArgsBuilder.of(space).withInt("id", other).build();
        open(space);

        click(space.getView().findViewById(R.id.tv_like));
        // Checked on the server: the like must have created a real follow, not just changed the
        // button's look.
        assertTrue(iFollow(other));
    }

    /**
     * The account type and the text beside it on each row of the account page's binding list.
     */
    private static String rows(ViewGroup layout) {
        // Other kinds of child in the layout are skipped, so only account rows appear in the
        // result.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof MyAccountItemView) {
                View row = layout.getChildAt(i);
                // Each row becomes its type, a space, its bound text and a newline. Callers
                // include the newline when matching, so "ID: 5\n" cannot match a row reading "ID:
                // 55".
                rows.append(((TextView) row.findViewById(R.id.account_type)).getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.bind)).getText()).append('\n');
            }
        }
        return rows.toString();
    }

    @Test
    public void accountPageShowsTheBindingsAndOffersTheOldAccount() throws Exception {
        // The account page opens for the phone account me as signed in by the host.
        View page = open(MyAccountFragment.newInstance()).getView();

        // a phone account: its number once, on the main account's row
        View main = page.findViewById(R.id.main_account);
        assertEquals("手机号码", ((TextView) main.findViewById(R.id.account_type)).getText().toString());
        assertEquals("13900000001", ((TextView) main.findViewById(R.id.bind)).getText().toString());
        String rows = rows(page.findViewById(R.id.third_account_layout));
        // The phone number belongs on the main row only, so the binding list must not repeat it.
        assertFalse(rows, rows.contains("13900000001"));
        // The trailing newline pins my id to the end of a row.
        assertTrue(rows, rows.contains("ID: " + myId() + "\n"));
        assertTrue(rows, rows.contains("找回原账号 点击进行微信授权\n"));

        ViewGroup layout = page.findViewById(R.id.third_account_layout);
        // The last child of the binding list is taken to be the old-account row; clicking it shows
        // a confirm dialog whose confirm button starts WeChat authorization.
        click(layout.getChildAt(layout.getChildCount() - 1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // No WeChat package is installed here, so authorization stops with a toast; the
        // partner-login test installs one to follow the other path.
        assertEquals("授权失败! 未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQqAccountWithoutAPhoneBindsOneFromTheAccountPage() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers a package under QQ's package name, so the app sees QQ as installed.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        // Logging in through a separately built LoginActivity replaces the stored session and user
        // id the host was signed in with.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppLauncher.settle();
        click(login.findViewById(R.id.login_qq));
        // Waits until the stored userId is no longer the phone account's id, which marks the QQ
        // login as done; settleUntil answering false fails the assertion.
        assertTrue(AppLauncher.settleUntil(() -> PreferenceStore.getInt("userId", 0) != myId()));
        View page = open(MyAccountFragment.newInstance()).getView();

        ViewGroup layout = page.findViewById(R.id.third_account_layout);
        String rows = rows(layout);
        // An account with no phone shows a phone row offering to bind one.
        assertTrue(rows, rows.contains("手机号码 绑定\n"));
        // the main account goes by its QQ name (the QQ stand-in's screen name)
        assertEquals("用户名：qq-" + android.provider.Settings.Secure.getString(activity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID), ((TextView) page.findViewById(R.id.main_account).findViewById(R.id.bind)).getText().toString());
        // The phone row is found by its type text, not by its index in the list.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            if (row instanceof MyAccountItemView && "手机号码".equals(((TextView) row.findViewById(R.id.account_type)).getText().toString())) {
                click(row);
            }
        }
        // The phone row's click opens the binding page, looked up through the activity's page
        // helper.
        View bind = activity.getPageFragmentHelper().findPageFragment(BindFragmentV130.class).getView();
        ((EditText) bind.findViewById(R.id.register_phone)).setText("13900000021");
        // After the send, the code is read from the server's login store, so the test types
        // exactly the code that was sent.
        click(bind.findViewById(R.id.register_sendCode));
        ((EditText) bind.findViewById(R.id.register_code)).setText(server.getLogins().sentCode("13900000021"));
        click(bind.findViewById(R.id.register_submit));
        assertTrue(AppLauncher.settleUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        // me still holds the phone account's session, so a session object is built from the stored
        // sessionId to query as the QQ account.
        JsonObject session = new JsonObject();
        session.addProperty("session_id", PreferenceStore.getString("sessionId", null));
        // The QQ account's contact field now holds the newly bound phone.
        assertEquals("13900000021", get(session, "show/v1/account/" + PreferenceStore.getInt("userId", 0)).getAsJsonObject("data").get("contact").getAsString());
    }

    /**
     * Signs the partner account in on the app, as the partner login does, and answers the app's login data.
     */
    private JsonObject partnerLogin(LoginEndpoints.PartnerAccount partner) throws Exception {
        // Posts the partner's id and a token from signInOnSiblingApp to the partner login endpoint
        // with no session, and returns the data holding session_id and user_id. Calling it twice
        // shows which account the partner login maps to before and after.
        return TestAccounts.call(server, null, "POST", "show/v1/kugou_login/token", "{\"kugou_id\":\"" + partner.getUserId()
                + "\",\"kugou_token\":\"" + server.getLogins().signInOnSiblingApp(partner) + "\"}").getAsJsonObject("data");
    }

    @Test
    public void findingTheOldAccountMovesThePartnerLoginToTheWechatAccount() throws Exception {
        // Creates a partner account in the server's login store, with its own phone.
        LoginEndpoints.PartnerAccount partner = server.getLogins().addPartner("kgold", "pw1234", "13800000016");
        JsonObject now = partnerLogin(partner);
        // The partner login's session and id are stored as the app's, so the account page opens as
        // the partner account and not as me.
        PreferenceStore.putString("sessionId", now.get("session_id").getAsString());
        PreferenceStore.putInt("userId", now.get("user_id").getAsInt());
        // The openid is the weixin- prefix plus the device's ANDROID_ID. Registering it by OAuth
        // with login_type 5 creates the old account whose id the partner login must map to at the
        // end.
        String openid = "weixin-" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        int old = TestAccounts.call(server, null, "POST", "show/v1/registration/oauth", "{\"login_type\":5,\"openid\":\"" + openid + "\"}")
                .getAsJsonObject("data").get("user_id").getAsInt();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With a WeChat package present, the confirm goes on to authorization instead of stopping
        // with the not-installed toast.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        ViewGroup layout = open(MyAccountFragment.newInstance()).getView().findViewById(R.id.third_account_layout);

        click(layout.getChildAt(layout.getChildCount() - 1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // Success ends by starting LoginActivity. peekNextStartedActivity waits without consuming
        // the intent, so the next line can still take it.
        assertTrue(AppLauncher.settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A fresh partner login now answers the old account's id, which shows the login was moved
        // onto it.
        assertEquals(old, partnerLogin(partner).get("user_id").getAsInt());
    }

    @Test
    public void fansListShowsWhoFollowsMe() throws Exception {
        JsonObject fan = TestAccounts.register(server, "13900000005", "secret5");
        // The birthday gives the star sign shown on the fan's row.
        post(fan, "show/v1/account/" + fan.get("user_id").getAsInt(), "{\"nickname\":\"粉丝\",\"birthday\":\"1995-08-01\"}");
        post(fan, "show/v1/attention/add", "{\"to_account_id\":" + myId() + "}");
        FansFocusFragment fans = new FansFocusFragment();
        // user_id is my account, so the list shows who follows me.
        FragmentArgsBuilder.of(fans).withInt("user_id", myId()).withInt("list_type_param", 1).build();
        open(fans);

        PullRefreshLoadRecyclerViewFor5sing list = fans.getView().findViewById(R.id.recyclerview_template);
        // Items arrive later, so the test waits for a non-empty adapter before laying out the
        // inner RecyclerView, which creates the row views that findViewById searches.
        assertTrue(AppLauncher.settleUntil(() -> list.getAdapter().getItemCount() > 0));
        AppLauncher.layOut(list.getRecyclerView());
        assertEquals("粉丝", ((TextView) list.findViewById(R.id.user_name)).getText().toString());
        // the sign of the fan's birthday and when the follow was made
        assertTrue(((TextView) list.findViewById(R.id.user_summary)).getText().toString().endsWith("狮子座"));
        // The follow was made moments earlier, so its time shows as the just-now text.
        assertEquals("刚刚", ((TextView) list.findViewById(R.id.fan_create_time)).getText().toString());
    }

    /**
     * Opens the detail of the first GIF on an account's GIF page.
     */
    private GifDetailsFragment openFirstGif(int accountId) throws Exception {
        UserGifsFragment gifs = new UserGifsFragment();
        FragmentArgsBuilder.of(gifs).withInt("gif_user_gifs_user_id", accountId).build();
        open(gifs);
        PullRefreshLoadRecyclerViewFor5sing list = gifs.getView().findViewById(R.id.user_gifs_content);
        // Exactly one GIF is expected, so each caller must create only one for that account.
        assertEquals(1, list.getAdapter().getItemCount());
        AppLauncher.layOut(list.getRecyclerView());
        // The first laid-out child is clicked; the detail page is then looked up, and the result
        // is null if it did not open.
        click(list.getRecyclerView().getChildAt(0));
        return activity.getPageFragmentHelper().findPageFragment(GifDetailsFragment.class);
    }

    @Test
    public void myGifIsSavedAndDeletedFromItsDetail() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // A 2x2 RGB image encoded as GIF gives real GIF bytes, so the saved file can be compared
        // byte for byte with the upload.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "gif", gif);
        String url = postBytes(me, "show/v1/upload/kgidc/video", gif.toByteArray()).getAsJsonObject("data").get("url").getAsString();
        // hash_str h1 is what the saved file is named after: Camera/h1.gif under DCIM.
        post(me, "show/v1/emotion/add", "{\"url\":\"" + url + "\",\"name\":\"笑\",\"hash_str\":\"h1\"}");
        View detail = openFirstGif(myId()).getView();

        click(detail.findViewById(R.id.gif_details_save));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/h1.gif");
        assertTrue(AppLauncher.settleUntil(() -> "保存成功到 DCIM/Camera".equals(ShadowToast.getTextOfLatestToast())));
        // Equal bytes show the save wrote the served file unchanged.
        assertArrayEquals(gif.toByteArray(), Files.readAllBytes(saved.toPath()));

        click(detail.findViewById(R.id.gif_details_detele));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // Deleting closes the detail page; the server's list for me must then count 0.
        assertTrue(AppLauncher.settleUntil(() -> activity.getPageFragmentHelper().findPageFragment(GifDetailsFragment.class) == null));
        assertEquals(0, get(me, "show/v1/emotion/list?account_id=" + myId()).getAsJsonObject("data").get("count").getAsInt());
    }

    @Test
    public void anotherUsersGifIsCollectedAndUncollectedFromItsDetail() throws Exception {
        JsonObject other = TestAccounts.register(server, "13900000006", "secret6");
        // The key returned when adding is the emotion id that the detail endpoint is queried with.
        int key = post(other, "show/v1/emotion/add", "{\"url\":\"http://127.0.0.1/b.gif\"}").getAsJsonObject("data").get("key").getAsInt();
        View detail = openFirstGif(other.get("user_id").getAsInt()).getView();
        String path = "show/v1/emotion/detail?emotion_id=" + key;

        // The same button toggles: the first click collects and the second uncollects, and after
        // each the server's is_collect as seen by me is checked.
        click(detail.findViewById(R.id.gif_details_collection));
        assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, get(me, path).getAsJsonObject("data").get("is_collect").getAsInt());
        click(detail.findViewById(R.id.gif_details_collection));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, get(me, path).getAsJsonObject("data").get("is_collect").getAsInt());
    }

    private EditProfileFragment openProfileEditor() throws Exception {
        ResultUserInfo.data user = new ResultUserInfo.data();
        // Only the account id and an old nickname are set; the object is passed as the "user"
        // parcelable, so the editor starts from this profile.
        user.setAccount_id(myId());
        user.setNickname("旧名");
        EditProfileFragment edit = new EditProfileFragment();
        FragmentArgsBuilder.of(edit).withParcelable("user", user).build();
        return open(edit);
    }

    /**
     * Types a nickname on the input page the profile editor opens and saves it there.
     */
    private UserInfoInputFragment enterNickname(EditProfileFragment edit, String nickname) throws Exception {
        click(edit.getView().findViewById(R.id.relative_nickname));
        UserInfoInputFragment input = activity.getPageFragmentHelper().findPageFragment(UserInfoInputFragment.class);
        ((EditText) input.getView().findViewById(R.id.user_content)).setText(nickname);
        // The right view of the input page's title bar saves; anEmptyNicknameIsRefused shows that
        // on empty input this page stays open.
        click(((TitleBarView) input.getView().findViewById(R.id.titlebar)).getRightView());
        return input;
    }

    @Test
    public void profileEditorSavesTheNicknameOnTheServer() throws Exception {
        EditProfileFragment edit = openProfileEditor();
        enterNickname(edit, "新名字");
        // The editor's own right view sends the profile, so the nickname from the input page must
        // already have reached the editor.
        click(((TitleBarView) edit.getView().findViewById(R.id.titlebar)).getRightView());
        assertTrue(AppLauncher.settleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("新名字", get(me, "show/v1/account/view_user/" + myId()).getAsJsonObject("data").get("nickname").getAsString());
    }

    @Test
    public void anEmptyNicknameIsRefused() throws Exception {
        // Whitespace only counts as empty: two spaces are refused with a toast and the input page
        // stays open.
        enterNickname(openProfileEditor(), "  ");
        assertEquals("不能保存空内容", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getPageFragmentHelper().findPageFragment(UserInfoInputFragment.class));
    }

    @Test
    public void aFailedPhotoUploadIsReported() throws Exception {
        EditProfileFragment edit = openProfileEditor();
        // A crop result pointing at a file that does not exist is handed straight to
        // onActivityResult without the crop page; saving must then fail the avatar upload and show
        // the retry toast.
        Intent cropped = new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(new File("/nonexistent/photo.png")));
        edit.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, cropped);
        click(((TitleBarView) edit.getView().findViewById(R.id.titlebar)).getRightView());
        assertTrue(AppLauncher.settleUntil(() -> "上传头像失败，请重试".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void collectionsListACollectedVideoAndMultiDeleteRemovesIt() throws Exception {
        post(me, "show/v1/account/" + myId(), "{\"nickname\":\"小明\"}");
        // The upload's reply carries Content_MD5, which post_video takes as the video hash.
        JsonObject upload = postBytes(me, "show/v1/upload/kgidc/video", new byte[]{1, 2, 3});
        String hash = upload.getAsJsonObject("data").get("Content_MD5").getAsString();
        int videoId = post(me, "show/v1/video/post_video", "{\"video_hash\":\"" + hash + "\",\"content\":\"v\"}")
                .getAsJsonObject("data").get("video_id").getAsInt();
        post(me, "show/v1/video/collect", "{\"video_id\":" + videoId + "}");
        CollectionFragment page = open(new CollectionFragment());

        View view = page.getView();
        DalvaTecRecyclerView list = view.findViewById(R.id.recyclerview_template);
        AppLauncher.layOut(list);
        // The row title joins a fixed prefix with the uploader's nickname, set at the start of the
        // test.
        assertEquals("原创音乐 - 小明",
                ((TextView) list.findViewById(R.id.video_fileName)).getText().toString());
        // one row, with no empty prompt over it
        assertEquals(1, ((UltimateViewAdapter) list.getAdapter()).getAdapterItemCount());
        assertEquals(View.GONE, list.getPromptView().getVisibility());
        // Enters selection mode, selects all and deletes; the server list is then polled until
        // empty, and an exception while polling counts as not yet.
        click(view.findViewById(R.id.select_delete));
        click(view.findViewById(R.id.select_all));
        click(view.findViewById(R.id.delete_all));
        assertTrue(AppLauncher.settleUntil(() -> {
            try {
                return get(me, "show/v1/video/collect_list").getAsJsonObject("data").getAsJsonArray("collect_list").size() == 0;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void cancelledSelectAllLeavesNoOffScreenRowCheckedForTheNextDelete() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Each video is published by the account at index 0 of the server's account list, with
            // one distinct byte as its content, and is then collected by me.
            int videoId = server.getFeed().publish(server.getAccounts().all().get(0), new JsonObject(), new byte[]{(byte) i})
                    .get("video_id").getAsInt();
            post(me, "show/v1/video/collect", "{\"video_id\":" + videoId + "}");
        }
        View view = open(new CollectionFragment()).getView();
        DalvaTecRecyclerView list = view.findViewById(R.id.recyclerview_template);
        TextView delete = view.findViewById(R.id.delete_all);

        // a full page of 20: only the first rows are on screen
        click(view.findViewById(R.id.select_delete));
        // Selecting all marks all 20, including rows that were never bound to a view, as the count
        // text shows.
        click(view.findViewById(R.id.select_all));
        assertEquals("删除(20)", delete.getText().toString());
        // Cancelling and selecting again must clear those marks; the count of 1 after a single tap
        // shows no stale mark is left.
        click(view.findViewById(R.id.cancel_delete));
        click(view.findViewById(R.id.select_delete));
        AppLauncher.layOut(list);
        click(list.findViewHolderAt(0).itemView);
        assertEquals("删除(1)", delete.getText().toString());
        click(delete);
        // Waits for any change from 20, then checks that exactly one collection was removed.
        assertTrue(AppLauncher.settleUntil(() -> {
            try {
                return get(me, "show/v1/video/collect_list").getAsJsonObject("data").getAsJsonArray("collect_list").size() != 20;
            } catch (Exception e) {
                return false;
            }
        }));
        // the rows off screen, never rebound after the cancel, are not deleted with the first
        assertEquals(19, get(me, "show/v1/video/collect_list").getAsJsonObject("data").getAsJsonArray("collect_list").size());
    }

    /**
     * Posts raw bytes as application/octet-stream with the account's session in X-Session-ID and
     * returns the whole parsed reply; try-with-resources closes the response.
     */
    private JsonObject postBytes(JsonObject account, String path, byte[] body) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + path)
                .header("X-Session-ID", account.get("session_id").getAsString())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }
}
