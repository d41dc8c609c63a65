/*
 * Runs the home screen: a bottom tab bar switches between one FindMainFragmentA, shared by the
 * find and message tabs, and a UserFragment. After the entry animation, initViewOnAnimEnd clears
 * stale child fragments, wires the tab bar and starts account binding, the update check and the
 * badge counts. It then passes the launch intent to handleJumpIntent, which opens a target page or
 * clicks the saved tab. onClick creates tab fragments lazily and caches them, checkedId and
 * currentFragment track the selection, and checkedId survives recreation through the saved state.
 */
package com.zaltatro.dalvatec.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.draft.ApiProvider;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.FragmentHelper;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.RecordLauncher;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.find.entity.KugouJumpPageInfo;
import com.zaltatro.dalvatec.find.fragment.FindMainFragmentA;
import com.zaltatro.dalvatec.home.fragment.GuideFragment;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.home.widget.HomeTabBar;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.message.fragment.StrangerListFragment;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.setting.UpdateActivity;
import com.zaltatro.dalvatec.setting.UpdatePrefs;
import com.zaltatro.dalvatec.user.entity.NewFanNum;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.fragment.UserFragment;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.yuntx.ImConnectionManager;
import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateListener;
import com.umeng.socialize.UMShareAPI;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.ArrayList;

public class HomepageActivity extends BaseDalvatecActivity implements View.OnClickListener {

    /**
     * Restored from "curr_id" in onCreate and then clicked by handleJumpIntent at start-up, so a
     * recreated activity reopens the same tab; the guide callback and the record button statistics
     * also read it.
     */
    private int checkedId = R.id.homepage_find;//当前条目的id

    /**
     * Keyed by fragment id, not tab id: onClick stores the homepage_messgae tab under
     * homepage_find, so both tabs reuse one FindMainFragmentA.
     */
    private final SparseArray<BasePageFragment> fragments = new SparseArray<>();//用于缓存当前页面的fragment

    private BasePageFragment currentFragment;

    private HomeTabBar tabBar;

    /**
     * Set by the first back press and reset by a runnable posted 2000 ms later; a second press
     * while it is true leaves the app.
     */
    private boolean exitPending;//是否可以退出程序标识

    private boolean restored;

    /**
     * Shows the user-tab dot only for a positive total_new, e.g. 0 hides it and 3 shows it; the
     * null check skips results that arrive before tabBar is assigned.
     */
    UserInterface.UserCallback userCallback = new UserInterface.UserCallback(this) {

        @Override
        public void onNewFanCount(NewFanNum count) {

            if (tabBar != null) {
                tabBar.getUserPoint().setDotVisible(count.total_new > 0);
            }
        }
    };

    HomeInterface.HomeCallBack homeCallback = new HomeInterface.HomeCallBack(this) {

        // Tab bar opacity follows the scroll progress, and guide mode is set only at exactly 0, so
        // any partial scroll clears it.
        @Override
        public void setScrollProgress(float progress) {

            tabBar.setAlpha(progress);
            //顶部标题栏显隐
            tabBar.setGuide(progress == 0);
        }

        @Override
        public void onGuideStateChanged(boolean show, int count) {

            // Guide changes are ignored unless the find tab is selected; when the guide is shown,
            // a GuideFragment carrying the count is added over the whole window content via
            // android.R.id.content.
            if (checkedId == R.id.homepage_find) {
                //标题栏显隐
                tabBar.setGuide(show);
                //弹出引导页
                if (show) {
                    GuideFragment fragment = new GuideFragment();
                    FragmentArgsBuilder.of(fragment).withInt("guide_count", Integer.valueOf(count));
                    getNormalFragmentHelper().addFragment(android.R.id.content, fragment);
                }
            }

        }

        @Override
        public void selectMessageTab(boolean isMessage) {

            tabBar.selectTab(isMessage);
        }

        // Submits a task tagged with this activity's hashCode: call() reads the unread message
        // count, and runInForeground passes it to showUnreadCount, which shows the message dot
        // only for counts above 0.
        @Override
        public void refreshData() {
            //获取消息未读数
            getModelHandler().submitSimpleTask(new SimpleModelTask<Integer>(hashCode()) {

                Integer loadUnreadCount() {

                    return MessageChatProviderUtils.getUnreadCount();
                }

                void showUnreadCount(Integer count) {

                    if (tabBar != null) {

                        tabBar.getMessagePoint().setDotVisible(count > 0);
                    }
                }

                @Override
                public Integer call() {

                    return loadUnreadCount();
                }

                @Override
                public void runInForeground(Integer integer) {
                    showUnreadCount(integer);
                }
            });


        }
    };

    //自动升级监听
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onCheckResult(int event, UpdateInfo info) {
            switch (event) {
                case 3:
                case 7:
                    try {
                        UpdateInfo updateInfo = UpdatePrefs.getUpdateInfo();
                        // Only events 3 and 7 reach this point. The || chain tests updateInfo ==
                        // null before parsing its versionCode, so an empty store is never
                        // dereferenced. The screen shows when the last prompt is over a day old,
                        // nothing is saved, or the new version is higher; e.g. saved 12 and
                        // received 13 shows it within the same day. A forced update shows
                        // regardless.
                        boolean show = System.currentTimeMillis() -UpdatePrefs.getUpdateTime() > DateUtils2.DAY_MILLIS || updateInfo == null || Integer.parseInt(info.versionCode) > Integer.parseInt(updateInfo.versionCode);
                        if (UpdatePrefs.isForceUpdate(info.forceUpdate) || show) {
                            Intent intent = new Intent(HomepageActivity.this, UpdateActivity.class);
                            // Saved before launching, so the next check compares against this
                            // version.
                            UpdatePrefs.saveUpdateInfo(info);
                            intent.putExtra("update_info", info);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Any failure, such as a versionCode that is not a number, is printed and
                        // the result of this check is dropped.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //apk版本检查
    private void checkUpdate(){
        // The listener is set before check() so that the result of this check reaches
        // updateListener.
        AutoUpdater.getInstance(ContextHolder.getAppContext()).setListener(updateListener);
        AutoUpdater.getInstance(ContextHolder.getAppContext()).check();
    }

    /**
     * Dispatches on the "jump_to_page" extra, which reads -1 when absent and so lands in default.
     */
    private void handleJumpIntent(Intent intent, boolean isInit) {
        //分发事件处理
        switch (intent.getIntExtra("jump_to_page", -1)) {
            // Selects the message tab first, then opens the chat with the user id from the extras
            // (-1 when missing), plus the nickname, avatar and SIP name.
            case 1: {
                if (tabBar != null) {
                    tabBar.findViewById(R.id.homepage_messgae).performClick();
                }
                int toUserId = intent.getIntExtra("_to_user_id", -1);
                String toUserNickname = intent.getStringExtra("_to_user_nickname");
                String toUserSipName = intent.getStringExtra("_to_user_sip_name");
                Navigator.showChatPage(this, toUserId, toUserNickname,
                        intent.getStringExtra("_to_user_avatar"), toUserSipName);
                break;
            }
            case 2: {
                VideoInfo video = intent.getParcelableExtra("bundle_video");
                // The detail fragment takes a list, so the single parcelled video is wrapped in
                // one; bundle_can_back defaults to true.
                ArrayList<VideoInfo> list = new ArrayList<>(0);
                list.add(video);
                SwitchPageVideoDetailsFragment fragment = new SwitchPageVideoDetailsFragment();
                FragmentArgsBuilder.of(fragment).withParcelableList("bundle_video", list)
                        .withBoolean("bundle_can_back", intent.getBooleanExtra("bundle_can_back", true));
                getPageFragmentHelper().pushPage(fragment);
                break;
            }
            case 21: {
                KugouJumpPageInfo jumpInfo = intent.getParcelableExtra("jump_info");
                if (jumpInfo != null) {
                    // guest_id is a string parsed to an int, and a null guest_id is passed as 0.
                    Navigator.startMineSpace(this,
                            jumpInfo.guest_id != null ? Integer.valueOf(jumpInfo.guest_id) : 0,
                            jumpInfo.guest_name);
                }
                break;
            }
            case 3:
                getPageFragmentHelper().pushPage(new StrangerListFragment());
                break;
            case 22:
                RecordLauncher.chooseSongAndRecord(this);
                break;
            default:
                if (isInit && tabBar != null) {
                    tabBar.findViewById(checkedId).performClick();
                }
                break;
        }
        // At start-up a tab must still end up selected: cases 2, 21, 3 and 22 leave
        // currentFragment null and get the saved tab clicked here, while case 1 and default have
        // already clicked one.
        if (isInit && tabBar != null && currentFragment == null) {
            tabBar.findViewById(checkedId).performClick();
        }
    }

    /**
     * Only a logged-in user without a stored SIP username triggers account creation for that user
     * id.
     */
    private void initCloudAccount() {
        //注册云讯通
        if (UserSession.hasSession() && TextUtils.isEmpty(UserSession.getSipUsername())) {
            getModel(LoginModel.class).initCouldAccount(UserSession.peekUserId());
        }
    }

    /**
     * Runs only when a session exists, and is skipped whenever a "jpush_id" is already stored.
     */
    private void bindJPushIfNeeded() {
        //绑定Jpush
        if (UserSession.hasSession() && PreferenceStore.getString("jpush_id", null) == null) {
            getModel(LoginModel.class).bindJPush();
        }
    }

    @Override
    public void initViewOnAnimEnd(View root) {

        //清除缓存的fragment
        FragmentHelper.SimpleFragmentHelper fragmentHelper = getNormalChildFragmentHelper();
        // A recreated activity gets its child fragments back from the fragment manager, while the
        // fragments cache starts empty; removing them keeps onClick from adding a second copy
        // beside the stale one.
        UserFragment userFragment = fragmentHelper.findFragment(UserFragment.class);
        if (userFragment != null) {
            fragmentHelper.removeFragment(userFragment);
        }
        FindMainFragmentA findFragment = fragmentHelper.findFragment(FindMainFragmentA.class);
        if (findFragment != null) {
            fragmentHelper.removeFragment(findFragment);
        }

        // Only applies when no local account type is stored (the getter then answers its default, 2).
        if (UserSession.getLocalAccountType() == 2) {
            HomeModel homeModel = getModel(HomeModel.class);
            homeModel.setCheckBindPhoneCount(2);
        }

        //底部按钮绑定监听
        tabBar = (HomeTabBar) findViewById_(R.id.bottom_layout);
        tabBar.setOnClickListener(this);
        // Starts the choose-song-and-record flow, then logs the find-tab event, or the me-tab
        // event when any other tab is selected.
        findViewById_(R.id.iv_record).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.iv_record:
                        RecordLauncher.chooseSongAndRecord(HomepageActivity.this);
                        if (checkedId == R.id.homepage_find) {
                            StatisticsUtils.onEvent(R.string.V100_select_record_click);
                        } else {
                            StatisticsUtils.onEvent(R.string.V100_me_record_click);
                        }
                        break;
                }
            }
        });

        // These start-up steps run only after tabBar is assigned, because handleJumpIntent clicks
        // its tabs and the unread and new-fan callbacks set its dots.
        bindJPushIfNeeded();
        initCloudAccount();
        // the record module's licence and recording switch
        ApiProvider.refresh();
        //判断跳转类型
        handleJumpIntent(getIntent(), true);
        checkUpdate();
        homeCallback.refreshData();
        ModelManager.getManager().getModel(this, UserModel.class)
                .getNewFansNum(UserSession.peekUserId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to UMShareAPI so that share operations launched from here receive
        // their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Exit handling applies only at the home level; when pages are on the back stack, back
        // pops them normally.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            //拦截返回事件
            BasePageFragment fragment = fragments.get(R.id.homepage_find);
            // The find fragment, shared by the find and message tabs, gets the first chance to
            // consume back whichever tab is selected; when it returns true, nothing else happens.
            if (fragment == null || !fragment.onBackIntercepted()) {

                if (exitPending) {

                    // A second press within the window moves the task to the back before the base
                    // back handling runs.
                    moveTaskToBack(true);
                    super.onBackPressed();
                } else {

                    ToastHelper.showText("再按一次退出");
                    exitPending = true;
                    // Clears the flag after 2000 ms, so the two presses must fall within two
                    // seconds; e.g. presses at 0 and 1.5 s exit, while presses at 0 and 2.5 s only
                    // show the toast again.
                    getModelHandler().getForegroundHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            exitPending = false;
                        }
                    }, 2000);
                }
            }
        } else {

            super.onBackPressed();
        }

    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {

        return inflater.inflate(R.layout.activity_home_main, null);
    }

    @Override
    public void onClick(View v) {

        //获取当前点击的条目id
        int id = v.getId();
        //消息条目与发现条目共用同一个fragment
        int fragmentId = id;
        if (id == R.id.homepage_messgae) {
            fragmentId = R.id.homepage_find;
        }
        //切换fragment
        FragmentHelper.SimpleFragmentHelper fragmentHelper = getNormalChildFragmentHelper();
        // On a cache miss the fragment is created and cached: the find fragment receives the
        // intent's extras as arguments, and the user fragment receives none.
        BasePageFragment fragment = fragments.get(fragmentId);
        boolean newly = fragment == null;
        if (newly) {
            switch (fragmentId) {
                case R.id.homepage_find:
                    fragment = new FindMainFragmentA();
                    fragment.setArguments(getIntent().getExtras());
                    break;
                case R.id.homepage_my:
                    fragment = new UserFragment();
                    break;
            }
            //缓存fragment
            fragments.put(fragmentId, fragment);
        }

        // The find fragment is only hidden, so it keeps its view and chosen page; the user
        // fragment is detached, which tears down its view until it is attached again.
        if (currentFragment != null) {
            if (currentFragment instanceof FindMainFragmentA) {
                fragmentHelper.hideFragment(currentFragment);
            } else {
                fragmentHelper.detachFragment(currentFragment);
            }
        }

        // A new fragment is added to home_content_dalvatec, then the shared one is told which page
        // to show: the main page for the find tab, the left page for the message tab.
        if (newly) {
            fragmentHelper.addFragment(R.id.home_content_dalvatec, fragment);
            if(id == R.id.homepage_find)
                ((FindMainFragmentA)fragment).showMainPage();
            else if (id == R.id.homepage_messgae){
                ((FindMainFragmentA)fragment).showLeftPage();
            }

        } else {

            // Existing fragments come back the way they were put away: the shared one is shown and
            // switched to the matching page, and the user fragment is reattached. E.g. going from
            // my to message detaches the user fragment, shows the shared one and calls
            // showLeftPage.
            if(id == R.id.homepage_find) {
                fragmentHelper.showFragment(fragment);
                ((FindMainFragmentA)fragment).showMainPage();
            }
            else if(id == R.id.homepage_messgae){
                fragmentHelper.showFragment(fragment);
                ((FindMainFragmentA)fragment).showLeftPage();
            }
            else
                fragmentHelper.attachFragment(fragment);
        }

        switch (id) {
            case R.id.homepage_messgae:
                StatisticsUtils.onEvent(R.string.V110_Whole_list_message_click);
                break;
            case R.id.homepage_my:
                StatisticsUtils.onEvent(R.string.V110_Whole_list_me_click);
                break;
            default:
                break;
        }
        //替换当前ID的值
        checkedId = id;
        // The next tab switch hides or detaches this fragment, and handleJumpIntent checks it for
        // null at start-up.
        currentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores the tab saved in onSaveInstanceState, so the start-up click in handleJumpIntent
        // reopens it.
        if (savedInstanceState != null) {
            checkedId = savedInstanceState.getInt("curr_id", checkedId);
            restored = true;
        }
        //初始化云通讯
        ImConnectionManager.getInstance().initAuto(getApplicationContext());
    }

    @Override
    protected void onDestroy() {

        // Tears down video playback and the cloud messaging session started in onCreate before the
        // base class is destroyed.
        PlayerManager.releaseAllVideos();
        ImConnectionManager.logout();
        ECDevice.unInitial();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // A jump delivered to the running activity passes isInit false, so an unknown jump leaves
        // the current tab unchanged.
        handleJumpIntent(intent, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curr_id", checkedId);
    }






}
