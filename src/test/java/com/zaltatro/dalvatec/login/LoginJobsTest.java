/*
 * Drives the login and account jobs through LoginActivity under Robolectric against a
 * ReplacementServer whose base URL is set before the activity is built. Tests tap real views with
 * click, which settles the app after each tap, fill EditTexts with type, and wait with
 * AppLauncher.settleUntil for a session, a page, a toast or a dialog. Navigation helpers go from
 * mainPage to the LoginByAccountFragment and pick a login tab by its arg_login_type, 1 for
 * password and 2 for the SMS code. Verification codes are read back from the server's records:
 * partnerCode from its logins side, appCode from its accounts side. Other installed apps are set
 * up through the shadow package manager before the click or the activity build that looks for
 * them.
 */
package com.zaltatro.dalvatec.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.stubserver.LoginEndpoints;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.dialog.SlideVerifyDialog;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.login.entity.KugouUserInfoToken;
import com.zaltatro.dalvatec.login.fragment.BindFragment;
import com.zaltatro.dalvatec.login.fragment.CourseVideoFragment;
import com.zaltatro.dalvatec.login.fragment.ForgetFragment;
import com.zaltatro.dalvatec.login.fragment.LoginByAccountFragment;
import com.zaltatro.dalvatec.login.fragment.LoginFragment;
import com.zaltatro.dalvatec.login.fragment.LoginV130Fragment;
import com.zaltatro.dalvatec.login.fragment.PermissionFragment;
import com.zaltatro.dalvatec.login.fragment.SimpleEditUserInfoFragment;
import com.zaltatro.dalvatec.login.fragment.SimpleRecordVideoFragment;
import com.zaltatro.dalvatec.login.fragment.VerifyPhoneFragment;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.ProtocolActivity;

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

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login and account jobs through the real pages, the app's models and the replacement server
 * (partner account service included).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalvaTecApplication.class)
public class LoginJobsTest {

    /** The certificate the WeChat OpenSDK requires of the installed WeChat package. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Started in setUp before the activity so every request the pages send reaches it; stopped in
     * tearDown.
     */
    private ReplacementServer server;
    /**
     * Replaced by tests that need the activity built with an intent or after a package is
     * installed; page, mainPage and the tab helpers always look at the current one.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        // setup runs the activity through its create, start and resume steps, and settle then lets
        // the work those steps queued finish before a test touches the page.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppLauncher.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginPageOffersPhoneQqAndWechat() throws Exception {
        // The main login page is the fragment held in the activity's content container, as
        // mainPage finds it.
        View page = mainPage().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.login_phone).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.login_qq).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.login_wechat).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.protocol)).getText().length() > 0);
        // the bundled background video is copied to the cache and plays behind the buttons
        ViewGroup video = page.findViewById(R.id.login_main_video_layout);
        // settleUntil returns whether the condition came true, so the assertion fails if the video
        // view never gets added.
        assertTrue(AppLauncher.settleUntil(() -> video.getChildCount() == 1));
    }

    @Test
    public void phoneButtonOpensCodeAndAccountTabsWhenTheSwitchIsOn() throws Exception {
        LoginByAccountFragment accountPage = openAccountPage();
        // Two pages in the pager: the password tab and the code tab.
        assertEquals(2, ((ViewPager) accountPage.getView().findViewById(R.id.login_viewpager)).getAdapter().getCount());
    }

    @Test
    public void smsCodeRegistersANewPhoneAndOpensTheProfile() throws Exception {
        // A phone the server has not seen before, so the SMS login makes a new account and
        // continues to the profile editor instead of going home.
        loginBySms("13800000011");

        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
        assertTrue(AppLauncher.settleUntil(() -> page(SimpleEditUserInfoFragment.class) != null));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        View tab = codeTab();
        type(tab, R.id.login_phone, "13800000012");
        click(tab.findViewById(R.id.register_sendCode));
        // wrong picks a code that differs from the one the server sent, whatever that was.
        type(tab, R.id.register_code, wrong(partnerCode("13800000012")));
        click(tab.findViewById(R.id.login_submit));

        // click already settled, so the refused login has run by this check.
        assertFalse(UserSession.hasSession());
        assertTrue(AppLauncher.settleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void emptyPhoneSendsNoCode() throws Exception {
        View tab = codeTab();
        // No phone was typed, so the send is refused on the page with a toast.
        click(tab.findViewById(R.id.register_sendCode));

        assertTrue(AppLauncher.settleUntil(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void passwordLoginAsksTheCaptchaAfterAWrongPassword() throws Exception {
        // A partner account; the first attempt uses a wrong password so the retry with the right
        // one is asked for the captcha.
        server.getLogins().addPartner("kgalice", "pw1234", "13800000013");
        View tab = accountTab();
        type(tab, R.id.login_phone, "kgalice");
        type(tab, R.id.login_password, "nope00");
        click(tab.findViewById(R.id.login_submit));
        assertTrue(AppLauncher.settleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));

        type(tab, R.id.login_password, "pw1234");
        click(tab.findViewById(R.id.login_submit));
        // The wait's result is not asserted here; the next line asserts that the dialog is
        // showing.
        AppLauncher.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        // a wrong answer brings a new image; the answer to that one logs in
        ((EditText) captcha.findViewById(R.id.dialog_content)).setText("0");
        click(captcha.findViewById(R.id.dialog_confirm));
        assertTrue(AppLauncher.settleUntil(captcha::isShowing));
        ((EditText) captcha.findViewById(R.id.dialog_content)).setText(server.getLogins().lastCaptchaAnswer());
        click(captcha.findViewById(R.id.dialog_confirm));

        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
    }

    @Test
    public void passwordLoginAsksTheSlideCaptchaWhenTheServiceDoes() throws Exception {
        server.getLogins().addPartner("kgdave", "pw1234", "13800000023");
        // Marks this account for the slide check, so the retry after the wrong password opens
        // SlideVerifyDialog instead of the image captcha.
        server.getLogins().requireSlideCaptcha("kgdave");
        View tab = accountTab();
        type(tab, R.id.login_phone, "kgdave");
        type(tab, R.id.login_password, "nope00");
        click(tab.findViewById(R.id.login_submit));
        type(tab, R.id.login_password, "pw1234");
        click(tab.findViewById(R.id.login_submit));
        AppLauncher.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof SlideVerifyDialog);
        Dialog slide = ShadowDialog.getLatestDialog();
        assertTrue(slide instanceof SlideVerifyDialog && slide.isShowing());
        // the slide page's script reports its ticket to the dialog through the SDK's listener
        ((com.token.verifysdk.a_2.a_3) slide).a(server.getLogins().lastSlideTicket(), "");
        AppLauncher.settle();

        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
    }

    @Test
    public void messageLoginIntentOpensOnlyTheCodeTabWithThePhone() throws Exception {
        // The two extras ask for the message login with the phone filled in; this activity
        // replaces the one built in setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("toMessageLogin", true).putExtra("MessageLoginPhone", "13800000024");
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        AppLauncher.settleUntil(() -> page(LoginByAccountFragment.class) != null);
        LoginByAccountFragment accountPage = page(LoginByAccountFragment.class);

        // Only one page in the pager, and the lookup on the next line shows it is the code tab,
        // type 2.
        assertEquals(1, ((ViewPager) accountPage.getView().findViewById(R.id.login_viewpager)).getAdapter().getCount());
        assertEquals("13800000024", ((EditText) tab(accountPage, 2).findViewById(R.id.login_phone)).getText().toString());
    }

    @Test
    public void accountLoginVerifiesThePhoneWhenTheServiceAsks() throws Exception {
        server.getLogins().addPartner("kgcarol", "pw1234", "13800000014");
        // With this flag the right password alone does not give a session; the verify page has to
        // send and check a code first.
        server.getLogins().requirePhoneVerify("kgcarol");
        View tab = accountTab();
        type(tab, R.id.login_phone, "kgcarol");
        type(tab, R.id.login_password, "pw1234");
        click(tab.findViewById(R.id.login_submit));
        AppLauncher.settleUntil(() -> page(VerifyPhoneFragment.class) != null);
        View verify = page(VerifyPhoneFragment.class).getView();
        click(verify.findViewById(R.id.register_sendCode));
        // The code comes from the partner side of the server, which sent it for the partner
        // account's phone.
        type(verify, R.id.register_code, partnerCode("13800000014"));
        click(verify.findViewById(R.id.register_submit));

        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
    }

    @Test
    public void forgotPasswordOpensThePartnerPage() throws Exception {
        click(accountTab().findViewById(R.id.login_toForget));

        // Robolectric records the started intent without opening the activity; the test checks its
        // target and the protocol_url extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(APIService.kugou_forget, started.getStringExtra("protocol_url"));
    }

    @Test
    public void qqLoginGoesThroughThePartnerService() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // The package has only its name; being listed by the package manager is what the QQ button
        // checks for before the login can go through.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        click(mainPage().getView().findViewById(R.id.login_qq));

        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
        assertTrue(AppLauncher.settleUntil(() -> page(SimpleEditUserInfoFragment.class) != null));
    }

    @Test
    public void wechatLoginGoesThroughThePartnerService() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The signature must match WECHAT_SIGNATURE and the metaData must carry the version entry,
        // or the click ends on the toast seen in the next test instead of a login.
        wechat.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 570425345);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        click(mainPage().getView().findViewById(R.id.login_wechat));

        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
        assertTrue(AppLauncher.settleUntil(() -> page(SimpleEditUserInfoFragment.class) != null));
    }

    @Test
    public void wechatLoginWithoutWechatInstalledStaysOnThePage() throws Exception {
        // No package installed for the app, so the click stops at the toast and no session is
        // made.
        click(mainPage().getView().findViewById(R.id.login_wechat));

        assertEquals("目前您的微信版本过低或未安装微信，需要安装微信才能使用", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.hasSession());
    }

    @Test
    public void oneTapLoginTakesTheSiblingAppsAccount() throws Exception {
        LoginEndpoints.PartnerAccount partner = server.getLogins().addPartner("kgbob", "pw1234", "13800000015");
        KugouUserInfoToken token = new KugouUserInfoToken();
        token.kg_userId = partner.getUserId();
        token.kg_nickname = "kgbob";
        // The token is issued by the server for the partner account, so the login page's one-tap
        // call later finds it valid.
        token.kg_token = server.getLogins().signInOnSiblingApp(partner);
        // the sibling app is installed, offers quick login and keeps its signed-in user in its preferences
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.zaltatro.android";
        sibling.applicationInfo = new ApplicationInfo();
        sibling.applicationInfo.packageName = sibling.packageName;
        // The data dir is a folder of this app, so createPackageContext below gives shared
        // preferences in a place the test can write.
        sibling.applicationInfo.dataDir = activity.getDir("sibling", 0).getPath();
        sibling.applicationInfo.metaData = new Bundle();
        sibling.applicationInfo.metaData.putInt("quick_login_version", 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sibling);
        // The token is saved as Base64 of its Gson JSON in UTF-8, in the preferences file and key
        // both named fanxing, the way the login page reads it back.
        String saved = android.util.Base64.encodeToString(new com.google.gson.Gson().toJson(token).getBytes("UTF-8"), android.util.Base64.DEFAULT);
        // commit writes at once, so the stored token is there before the activity is rebuilt.
        activity.createPackageContext(sibling.packageName, 0).getSharedPreferences("fanxing", 0).edit().putString("fanxing", saved).commit();
        // Rebuilt so the login page is created with the sibling app already installed and signed
        // in; the panel check then shows it found the account.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppLauncher.settle();
        View panel = mainPage().getView().findViewById(R.id.token_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(panel.findViewById(R.id.login_submit));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not open the started activity by itself, so the test builds
        // TokenActivity from the recorded intent and watches its pages.
        TokenActivity tokenActivity = Robolectric.buildActivity(TokenActivity.class, intent).setup().get();
        AppLauncher.settle();

        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
        assertTrue(AppLauncher.settleUntil(() -> tokenActivity.getPageFragmentHelper().findPageFragment(SimpleEditUserInfoFragment.class) != null));
    }

    @Test
    public void firstProfileUploadsTheAvatarSavesAndOffersTheFirstVideo() throws Exception {
        loginBySms("13800000016");
        AppLauncher.settleUntil(() -> page(SimpleEditUserInfoFragment.class) != null);
        View profile = page(SimpleEditUserInfoFragment.class).getView();
        type(profile, R.id.user_edit, "Ann");
        click(profile.findViewById(R.id.user_editor_sex_f));
        click(profile.findViewById(R.id.login_edit_userPhoto));
        // The photo tap starts an activity for a result; receiveResult answers it with a small PNG
        // from avatar as if a picture had been picked.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(avatar())));
        AppLauncher.settle();
        // the birthday's day wheel and the city's province wheel turned to their ends: 1990-01-31, 四川 成都
        click(profile.findViewById(R.id.user_editor_birthday));
        // Child 2 of the wheel group is the day wheel; the month and year keep the picker's
        // starting values.
        turnToTheEnd(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel)).getChildAt(2));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        click(profile.findViewById(R.id.user_editor_location));
        turnToTheEnd(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel_left));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        click(profile.findViewById(R.id.submit));
        // The submit opens a confirm dialog, and this click accepts it so the profile is saved.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));

        assertTrue(AppLauncher.settleUntil(() -> page(SimpleRecordVideoFragment.class) != null));
        assertFalse(UserSession.isFirstEditUserInfo());
        JsonObject session = new JsonObject();
        // The session id the app saved in its preferences at login is used to read the account
        // back from the server.
        session.addProperty("session_id", PreferenceStore.getString("sessionId", null));
        // Reads the saved profile from the server, so the checks below test what was stored there,
        // not only what the page shows.
        JsonObject saved = TestAccounts.call(server, session, "GET", "show/v1/account/" + UserSession.peekUserId(), null).getAsJsonObject("data");
        assertEquals("1990-01-31", saved.get("birthday").getAsString());
        assertEquals("510100", saved.get("from_city").getAsString());
    }

    @Test
    public void localAccountLogsInWithItsPassword() throws Exception {
        TestAccounts.register(server, "13800000017", "secret1");
        LoginFragment login = push(new LoginFragment());
        type(login.getView(), R.id.login_phone, "13800000017");
        type(login.getView(), R.id.login_password, "secret1");
        click(login.getView().findViewById(R.id.login_submit));

        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
    }

    @Test
    public void registerPageMakesAnAccountWithTheSmsCode() throws Exception {
        BindFragment register = new BindFragment();
        register.setArguments(new android.os.Bundle());
        register.getArguments().putInt("arg_bing_type", 1);
        View page = push(register).getView();
        type(page, R.id.register_phone, "13800000018");
        click(page.findViewById(R.id.register_sendCode));
        type(page, R.id.register_code, appCode("13800000018"));
        type(page, R.id.register_password, "secret1");
        click(page.findViewById(R.id.register_submit));

        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
    }

    @Test
    public void forgetPageResetsThePassword() throws Exception {
        TestAccounts.register(server, "13800000019", "secret1");
        View page = push(new ForgetFragment()).getView();
        type(page, R.id.register_phone, "13800000019");
        click(page.findViewById(R.id.register_sendCode));
        type(page, R.id.register_code, appCode("13800000019"));
        type(page, R.id.register_password, "secret2");
        click(page.findViewById(R.id.register_submit));
        assertTrue(AppLauncher.settleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));

        LoginFragment login = push(new LoginFragment());
        type(login.getView(), R.id.login_phone, "13800000019");
        type(login.getView(), R.id.login_password, "secret2");
        click(login.getView().findViewById(R.id.login_submit));
        assertTrue(AppLauncher.settleUntil(UserSession::hasSession));
    }

    @Test
    public void contactsPageLeadsHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(push(new PermissionFragment()).getView().findViewById(R.id.submit));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void courseVideoPageShowsItsPlayer() throws Exception {
        DalvaTecVideoPlayer player = (DalvaTecVideoPlayer) push(new CourseVideoFragment()).getView().findViewById(R.id.player_view);
        assertEquals("http://media.example/course/intro.mp4", player.getUrl());
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        loginBySms("13800000021");
        AppLauncher.settleUntil(UserSession::hasSession);
        // Session and user id are taken before logout so the server checks below can use them
        // afterwards.
        String session = UserSession.getSessionIdOrNull();
        String userId = String.valueOf(UserSession.peekUserId());
        LoginModel model = activity.getModel(LoginModel.class);
        model.unBindJPush();
        model.logout();
        com.dalvatec.stubserver.AccountEndpoints.Account account = server.getAccounts().account(userId);
        // Logout has to remove this device from the account on the server.
        assertTrue(AppLauncher.settleUntil(() -> server.getSettings().devices(account).isEmpty()));
        assertTrue(AppLauncher.settleUntil(() -> {
            try {
                // The old session must now be refused with 401; a failed request counts as false
                // so the wait tries again.
                return TestAccounts.status(server, "show/v1/account/" + userId, session) == 401;
            } catch (Exception e) {
                return false;
            }
        }));
        // Local data is cleared only after the server checks, and hasSession is false only after
        // this step.
        model.clearLoginData();
        AppLauncher.settle();

        assertFalse(UserSession.hasSession());
    }

    @Test
    public void homeBindsPushAndTheCloudImAccountAfterLogin() throws Exception {
        // Logs in as the device would, so the home activity built next finds a session and does
        // its binding with the server.
        JsonObject login = TestAccounts.loginOnDevice(server, "13800000022");
        Robolectric.buildActivity(HomepageActivity.class).setup();
        AppLauncher.settle();

        java.util.Set<String> devices = server.getSettings().devices(server.getAccounts().account(login.get("user_id").getAsString()));
        assertTrue(AppLauncher.settleUntil(() -> !devices.isEmpty()));
        // The cloud IM binding is seen through the sip_username preference the app writes once it
        // has the account.
        assertTrue(AppLauncher.settleUntil(() -> PreferenceStore.getString("sip_username", null) != null));
    }

    private String partnerCode(String phone) throws Exception {
        // Waits until the server's partner side has recorded a code for the phone; if none was
        // ever sent the wait gives up and null is returned.
        AppLauncher.settleUntil(() -> server.getLogins().sentCode(phone) != null);
        return server.getLogins().sentCode(phone);
    }

    private String appCode(String phone) throws Exception {
        // Same as partnerCode, but the code comes from the app's own account service.
        AppLauncher.settleUntil(() -> server.getAccounts().sentCode(phone) != null);
        return server.getAccounts().sentCode(phone);
    }

    private void loginBySms(String phone) throws Exception {
        View tab = codeTab();
        type(tab, R.id.login_phone, phone);
        click(tab.findViewById(R.id.register_sendCode));
        type(tab, R.id.register_code, partnerCode(phone));
        // Sent on the code tab; with a new phone this also registers the account.
        click(tab.findViewById(R.id.login_submit));
    }

    private BasePageFragment mainPage() {
        return (BasePageFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private LoginByAccountFragment openAccountPage() throws Exception {
        click(mainPage().getView().findViewById(R.id.login_phone));
        // The wait's result is not checked; page then returns null and the caller fails on it if
        // the account page never opened.
        AppLauncher.settleUntil(() -> page(LoginByAccountFragment.class) != null);
        return page(LoginByAccountFragment.class);
    }

    private View codeTab() throws Exception {
        return tab(openAccountPage(), 2);
    }

    private View accountTab() throws Exception {
        LoginByAccountFragment accountPage = openAccountPage();
        ((ViewPager) accountPage.getView().findViewById(R.id.login_viewpager)).setCurrentItem(1);
        AppLauncher.settle();
        return tab(accountPage, 1);
    }

    private static View tab(LoginByAccountFragment accountPage, int loginType) {
        for (Fragment child : accountPage.getChildFragmentManager().getFragments()) {
            // Tabs are told apart only by their arg_login_type argument, not by their place in the
            // pager.
            if (child instanceof LoginV130Fragment && child.getArguments().getInt("arg_login_type") == loginType) {
                return child.getView();
            }
        }
        // Fails the test with the missing type named, instead of returning null.
        throw new AssertionError("no login tab of type " + loginType);
    }

    private <T extends BasePageFragment> T page(Class<T> type) {
        // Returns null when the page is not on the current activity's stack, which the settleUntil
        // checks rely on.
        return activity.getPageFragmentHelper().findPageFragment(type);
    }

    private <T extends BasePageFragment> T push(T fragment) throws Exception {
        activity.getPageFragmentHelper().pushPage(fragment);
        // Settled before returning so the pushed page has its view and callers can call getView on
        // it.
        AppLauncher.settle();
        return fragment;
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static void click(View view) throws Exception {
        view.performClick();
        // The settle after each tap runs the work the handler posted, so the next step sees its
        // outcome.
        AppLauncher.settle();
    }

    /**
     * Flicks a wheel of a picker dialog as far as it turns, onto its last item.
     */
    private static void turnToTheEnd(View wheel) {
        // A down at y 10000 and an up at y 0, both at time 0: a 10000 pixel upward drag in no
        // time, so the wheel flings onto its last item.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String wrong(String code) {
        // For a sent code of 000000 this gives 111111; for any other code it gives 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    private File avatar() throws Exception {
        File file = new File(activity.getCacheDir(), "avatar.png");
        // An 8 by 8 PNG is written to the cache dir, and the stream closes before the file is
        // handed to the picker result.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
