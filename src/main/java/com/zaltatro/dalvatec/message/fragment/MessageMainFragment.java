package com.zaltatro.dalvatec.message.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.utils.JsonUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.badge.RedDotDrawable;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.model.IMCallBack;
import com.zaltatro.dalvatec.message.model.IMCallBackImpl;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.utils.ApkInstaller;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.HeadItemTitle;
import com.zaltatro.dalvatec.yuntx.ChatMessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-tab page for messages and friends. The cancel and ok buttons move mode through 0, 2 and 3,
 * and each change is pushed to both tabs.
 */
public class MessageMainFragment extends BaseDalvatecPageFragment implements ViewPager.OnPageChangeListener, HeadItemTitle.CheckedChangeListener {

    private final String[] tabTitles = {"消息", "好友"};
    /**
     * Each tab is created once and kept here, and the pager count is this array's length.
     */
    private final Fragment[] tabFragments = new Fragment[tabTitles.length];
    private HeadItemTitle headTitle;
    private ViewPager viewPager;
    private TextView cancelButton, okButton;
    /**
     * 0 hides the action buttons; any other value from "tag_model" shows them.
     */
    private int mode = 0;
    private int modeType = 0;
    private Chat chat;
    private List<Integer> selectedFriends = new ArrayList<>(0);
    private RedDotDrawable titleBackground;

    private void showNotificationDialog() {
        // Asks only once, because the flag is cleared right after the dialog is shown, whatever
        // the user chooses.
        if (!ApkInstaller.isNotificationEnabled(getContext()) && PreferenceStore.getBoolean("notification_setting", true)) {
            Dialog menuDialog = DialogFactory.createMessageDialog().setSubtitle("同意通知授权将会第一时间收到好友信息，是否打开？").setTracker(new EventTracker() {
                @Override
                public void onConfirm() {
                    ApkInstaller.openNotificationSettings(getContext());
                }
            }).setPositiveButton("打开").create(getContext());
            // Cannot be dismissed by back or an outside tap.
            menuDialog.setCancelable(false);
            menuDialog.show();
            PreferenceStore.putBoolean("notification_setting", false);
        }
    }

    /**
     * 初始化View
     *
     * @param contentView
     */
    private void initViews(View contentView) {
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(actionClickListener);
        cancelButton.setOnClickListener(actionClickListener);
        if (mode == 0) {
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
        headTitle = (HeadItemTitle) findViewById(R.id.home_head_title);
        // Title order must match pager positions 0 and 1.
        headTitle.setItems(tabTitles, Color.parseColor("#FF3E77"), Color.parseColor("#A5A5A5"));
        headTitle.setLineColor(Color.parseColor("#FF3E77"));
        headTitle.setCheckedChangeListener(this);
        viewPager = (ViewPager) contentView.findViewById(R.id.message_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createFragment(position);
            }

            // Caches by position so that later calls return the same instance. The switch only
            // covers 0 and 1, so adding a third title would store null.
            private Fragment createFragment(int position) {
                Fragment fragment = tabFragments[position];
                if (fragment == null) {
                    switch (position) {
                        case 0:
                            fragment = new TabMessageFragment();
                            ((TabMessageFragment) fragment).setShareParams(mode, modeType, chat, selectedFriends);
                            break;
                        case 1:
                            fragment = new TabFriendFragment();
                            ((TabFriendFragment) fragment).setShareParams(mode, modeType, chat, selectedFriends);
                            break;
                    }
                    tabFragments[position] = fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return tabFragments.length;
            }
        });
        viewPager.addOnPageChangeListener(this);
        titleBackground = new RedDotDrawable(headTitle);
        // The red dot starts hidden until the unread count has loaded.
        titleBackground.setDotVisible(false);
        titleBackground.setXRatio(0.45f);
        titleBackground.setYRatio(0.15f);
        headTitle.setBackgroundDrawable(titleBackground);
        // Called only after titleBackground exists, so the loaded count has somewhere to show.
        homeCallback.refreshData();
        showNotificationDialog();
    }

    @Override
    protected boolean isArgumentsValid(Bundle bundle) {
        // A null bundle keeps every default (mode 0), and arguments are always accepted.
        if (bundle != null) {
            mode = bundle.getInt("tag_model", 0);
            modeType = bundle.getInt("tag_model_type", 0);
            chat = bundle.getParcelable("tag_chat");
        }
        return true;
    }

    @Override
    public void onItemChecked(int position) {
        // Reacts only when a different tab is tapped. setCurrentItem also fires onPageSelected, so
        // a tap logs both the click event and the slide event.
        if (position != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(position);
            // 切换tab的埋点
            if (position == 0) {
                StatisticsUtils.onEvent(R.string.V100_message_click_to_message_page_click);
            } else if (position == 1) {
                StatisticsUtils.onEvent(R.string.V100_message_click_to_friends_page_click);
            }
        }
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        initViews(contentView);

    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_message_main, null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        headTitle.updateIndicator(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // 滑动tab的埋点
        if (position == 0) {
            StatisticsUtils.onEvent(R.string.V100_message_slide_to_message_page);
        } else if (position == 1) {
            StatisticsUtils.onEvent(R.string.V100_message_slide_to_friends_page);

        }
    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    // Cancel closes the page only in mode 2; from any other mode it switches to
                    // mode 2.
                    if (mode == 2) {
                        popPageOrFinish();
                    } else {
                        mode = 2;
                        okButton.setText("多选");
                        cancelButton.setText("关闭");
                    }
                    // Each tab receives the other as its peer: with two tabs, index 0 pairs with 1
                    // and 1 with 0. The casts need both tabs already created and implementing
                    // MessageTabCallback.
                    for (int i = 0; i < tabFragments.length; i++) {
                        ((MessageTabCallback) tabFragments[i]).updateState(mode, modeType, (MessageTabCallback) tabFragments[tabFragments.length - (i + 1)]);
                    }
                    break;
                case R.id.tv_ok:
                    // Ok moves mode 2 to 3, confirms in mode 3, and otherwise enters mode 2.
                    if (mode == 2) {//多选模式
                        mode = 3;
                        okButton.setText("确定");
                        cancelButton.setText("取消");
                    } else if (mode == 3) {
                        try {
                            // Only the last tab, friends, receives confirmSelection.
                            Fragment fragment = tabFragments[tabFragments.length - 1];
                            Log.e("ss", "------tag friend::" + JsonUtils.toJson(selectedFriends));
                            //确定按钮被点击
                            ((MessageTabCallback) fragment).confirmSelection();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mode = 2;
                        okButton.setText("多选");
                        cancelButton.setText("关闭");
                    }
                    for (int i = 0; i < tabFragments.length; i++) {
                        ((MessageTabCallback) tabFragments[i]).updateState(mode, modeType, (MessageTabCallback) tabFragments[tabFragments.length - (i + 1)]);
                    }
                    break;
            }
        }
    };

    /**
     * Each tab implements this so the parent can push mode changes and hand over the other tab.
     */
    public interface MessageTabCallback {
        void updateState(int mode, int modeType, MessageTabCallback other);
        void cancelSelection();
        void confirmSelection();
    }

    HomeInterface.HomeCallBack homeCallback = new HomeInterface.HomeCallBack(this) {
        @Override
        public void refreshData() {
            // The unread count is read in the task's call(), and its result is shown in
            // runInForeground.
            getModelHandler().submitSimpleTask(new SimpleModelTask<Integer>(hashCode()) {


                Integer loadUnreadCount() {
                    return MessageChatProviderUtils.getUnreadCount();
                }

                @Override
                public Integer call() {
                    return loadUnreadCount();
                }

                @Override
                public void runInForeground(Integer integer) {
                    onUnreadLoaded(integer);
                }

                void onUnreadLoaded(Integer integer) {
                    // The result can arrive before the views exist; it is skipped in that case.
                    if (titleBackground != null) {
                        titleBackground.setDotVisible(integer > 0);
                    }
                }
            });
        }
    };

    IMCallBack chatCallback = new IMCallBackImpl(this) {
        @Override
        public void onMessageSent(boolean isSuccess, Chat chat, boolean friends) {
            // Forwards send status only while this page is visible.
            if (MessageMainFragment.this.isVisible()) {
                ChatMessageManager.getInstance();
                ChatMessageManager.dispatchSendStatus(isSuccess, chat, friends, null);
            }
        }
    };
}
