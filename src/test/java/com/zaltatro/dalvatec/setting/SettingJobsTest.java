/*
 * Drives the settings pages inside a real HomepageActivity against a ReplacementServer, logged in
 * as one test account whose session id is kept. Pages are pushed through the activity's page
 * helper, clicked and settled with AppLauncher. Each test then checks files, preferences, the
 * server's state or the next activity started. push, page, text and nextStarted share the home
 * activity, which openHome builds once per test. call, post, config and statusQuietly use the
 * saved session to read or change the server directly, without going through the app's pages.
 */
package com.zaltatro.dalvatec.setting;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studio.autoupdate.AutoUpdater;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.login.LoginActivity;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.setting.fragment.AccountSafeSettingFragment;
import com.zaltatro.dalvatec.setting.fragment.BlackListFragment;
import com.zaltatro.dalvatec.setting.fragment.MySettingFragment;
import com.zaltatro.dalvatec.setting.fragment.PermissionSettingFragment;
import com.zaltatro.dalvatec.setting.fragment.SafeTipsFragment;
import com.zaltatro.dalvatec.setting.fragment.SettingAboutUsFragment;
import com.zaltatro.dalvatec.storage.AppDirectory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings jobs through the real pages on the home screen, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class SettingJobsTest {

    /**
     * New for each test and stopped in tearDown.
     */
    private ReplacementServer server;
    /**
     * Sent as the X-Session-ID header on every direct call in call.
     */
    private String session;
    /**
     * Null until openHome builds it. JUnit makes a new instance per test, so every test starts
     * with null.
     */
    private HomepageActivity home;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        // The login happens before any page is built, so the pages see a logged-in device.
        session = TestAccounts.loginOnDevice(server, "13700000001").get("session_id").getAsString();
        // the updater is one per process; an earlier test's application may hold it
        java.lang.reflect.Field instance = AutoUpdater.class.getDeclaredField("instance");
        // The field is private, so access has to be opened before it can be written.
        instance.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clearCacheDeletesTheCacheDirectory() throws Exception {
        // The file sits in a subfolder, so the test also shows that the clear reaches nested
        // files.
        File cached = new File(AppDirectory.getManager().getCacheDir(), "image/old.bin");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        // The clear first shows a confirmation dialog. The second click hits that dialog's confirm
        // button.
        click(push(new MySettingFragment()).getView().findViewById(R.id.setting_clear_cache));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));

        assertFalse(cached.exists());
    }

    @Test
    public void feedbackOpensWithTheChannel() throws Exception {
        // Counts from the current total, so opens from earlier tests do not change the expected
        // value.
        int opened = FeedbackAPI.getOpenCount();
        click(push(new MySettingFragment()).getView().findViewById(R.id.settting_feedback));

        assertEquals(opened + 1, FeedbackAPI.getOpenCount());
        // The extra info handed to feedback must carry a channel_id key.
        assertTrue(FeedbackAPI.getAppExtInfo().has("channel_id"));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensLogin() throws Exception {
        // Read before logout, while the session is still held.
        String userId = String.valueOf(UserSession.peekUserId());
        click(push(new MySettingFragment()).getView().findViewById(R.id.settting_logout));

        assertFalse(UserSession.hasSession());
        // Polls the server with the old session until the account path answers 401, showing the
        // server ended the session. statusQuietly turns a failed call into -1, so polling carries
        // on.
        assertTrue(AppLauncher.settleUntil(() -> statusQuietly("show/v1/account/" + userId) == 401));
        // nextStarted consumes the intent, looking at the home activity's queue first.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void accountSafetyShowsTheBoundPhoneAndAboutShowsTheVersion() throws Exception {
        openHome();
        // Written before the safety page is pushed, so the page has the number when its view is
        // made.
        PreferenceStore.putString("bind_phone", "13700000001");
        View safe = push(new AccountSafeSettingFragment()).getView();
        assertEquals("13700000001", ((TextView) safe.findViewById(R.id.bind_phone_number)).getText().toString());
        click(safe.findViewById(R.id.bind_phone));
        // Tapping the bound phone opens the safety tips page, found by class through the page
        // helper.
        assertEquals("13700000001", text(page(SafeTipsFragment.class), R.id.safe_tips_phone));

        click(push(new MySettingFragment()).getView().findViewById(R.id.settting_about_us));
        String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        // The about page prefixes the package's versionName with "V".
        assertEquals("V" + version, text(page(SettingAboutUsFragment.class), R.id.about_version));
    }

    @Test
    public void permissionSwitchesShowAndSetTheServersValues() throws Exception {
        // Switches location on at the server before the page exists. The page's selection can then
        // only come from the server's answer. Distance stays off.
        post("show/v1/account/config/set_config", "{\"switch_name\":\"location_switch\",\"on_off\":\"1\"}");
        View page = push(new PermissionSettingFragment()).getView();
        // The selection appears once the server's config answer is applied.
        assertTrue(AppLauncher.settleUntil(() -> page.findViewById(R.id.location).isSelected()));
        assertFalse(page.findViewById(R.id.distance).isSelected());

        click(page.findViewById(R.id.distance));
        // One click must change both the server's config and the local preference. The local value
        // is checked with -1 as the fallback.
        assertTrue(AppLauncher.settleUntil(() -> config().get("distance_switch").getAsInt() == 1));
        assertEquals(1, PreferenceStore.getInt("distance_switch", -1));
    }

    @Test
    public void blackListListsAndRemoves() throws Exception {
        // A second account for the logged-in user to block. The block is added on the server
        // directly.
        JsonObject other = TestAccounts.register(server, "13700000002", "secret1");
        String otherId = other.get("user_id").getAsString();
        post("show/v1/blacklist/add_black_list", "{\"black_id\":\"" + otherId + "\"}");
        View page = push(new BlackListFragment()).getView();
        // The page's list is looked up in its view tree, since no id is used here.
        RecyclerView list = findRecycler(page);
        // Waits until the adapter is set and at least one row is laid out.
        assertTrue(AppLauncher.settleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
        // Tapping the blocked user's row asks for confirmation, and confirming removes them from
        // the list.
        click(list.getChildAt(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));

        // The server's own account records, so the relation is read from the server's side.
        com.dalvatec.stubserver.AccountEndpoints.Account self = server.getAccounts().account(String.valueOf(UserSession.peekUserId()));
        com.dalvatec.stubserver.AccountEndpoints.Account blocked = server.getAccounts().account(otherId);
        assertTrue(AppLauncher.settleUntil(() -> !server.getRelations().blocked(self, blocked)));
    }

    @Test
    public void emptyBlackListOpensFromPrivacySettingsAndShowsItsEmptyState() throws Exception {
        click(push(new MySettingFragment()).getView().findViewById(R.id.settting_permission));
        // The privacy page's back_list entry opens the black list page.
        click(page(PermissionSettingFragment.class).getView().findViewById(R.id.back_list));

        assertNotNull(AppLauncher.withText(page(BlackListFragment.class).getView(), "没有人被拉到黑名单"));
    }

    @Test
    public void dailyCheckOpensAForcedUpdateThatStaysForced() throws Exception {
        // Published before the home page opens, so the check the home page runs finds it.
        server.getSettings().publish(2, "1.1", "new", 1, new byte[10]);
        openHome();
        // Peeks twice so the intent stays queued, and nextStarted can take it afterwards.
        assertTrue(AppLauncher.settleUntil(() -> shadowOf(home).peekNextStartedActivity() != null
                && UpdateActivity.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName())));
        Intent prompt = nextStarted();
        // Builds the update activity from the exact intent the app started.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
        AppLauncher.settle();

        // The cancel button is hidden on this prompt.
        assertEquals(View.GONE, update.findViewById(R.id.update_button_cancel).getVisibility());
        // Back is sent as a key down and then a key up, as a device sends it.
        update.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        AppLauncher.settle();
        // After back the activity is not finishing, so the prompt stays.
        assertFalse(update.isFinishing());
    }

    private void openHome() throws Exception {
        // Built once and reused by every push and page call within the test.
        if (home == null) {
            home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
            AppLauncher.settle();
        }
    }

    private <T extends BasePageFragment> T push(T fragment) throws Exception {
        openHome();
        // The page helper takes the fragment. The settle lets its view be made before callers read
        // getView.
        home.getPageFragmentHelper().pushPage(fragment);
        AppLauncher.settle();
        return fragment;
    }

    private <T extends BasePageFragment> T page(Class<T> type) {
        // Looks the page up by class in the home activity's page helper.
        return home.getPageFragmentHelper().findPageFragment(type);
    }

    private static String text(BasePageFragment page, int id) {
        // Reads the visible text of the view with that id on the given page.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        // An activity may have been started from the home activity or from the application
        // context. Both queues are consumed, the activity's first.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent != null ? intent : shadowOf(home.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search of the view tree. Returns the first RecyclerView in child order, or null
     * when there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(View view) throws Exception {
        // performClick runs the click listener at once. The settle then lets posted work and
        // requests finish.
        view.performClick();
        AppLauncher.settle();
    }

    private int statusQuietly(String path) {
        try {
            // Uses the saved session, which may already be ended on the server.
            return TestAccounts.status(server, path, session);
        } catch (Exception e) {
            // -1 is never an HTTP status, so a failed call counts as not yet done.
            return -1;
        }
    }

    private JsonObject config() {
        // A GET with the session header. The answer's data object holds the switch values, read by
        // name.
        try (Response response = call(new Request.Builder().url(server.getBaseUrl() + "show/v1/account/config/get_config"))) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        } catch (Exception e) {
            // Turns any failure into a test failure, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    private void post(String path, String json) throws Exception {
        // OkHttp 3 takes the media type first and the JSON text second.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        try (Response response = call(new Request.Builder().url(server.getBaseUrl() + path).post(body))) {
            // Every direct change must be accepted with 200 before the test goes on.
            assertEquals(200, response.code());
        }
    }

    private Response call(Request.Builder request) throws Exception {
        // A new client per call. try-with-resources in the callers closes each response.
        return new OkHttpClient().newCall(request.header("X-Session-ID", session).build()).execute();
    }
}
