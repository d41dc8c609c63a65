/*
 * Shows one user's profile page: either the signed-in user's own page or another account's, opened
 * as a pushed page or nested under a FindMainFragmentA parent. Setup happens when the entry
 * animation ends: initViewOnAnimEnd binds the views, creates both list adapters and the callbacks,
 * then calls loadUser, which asks UserModel for the account. The reply reaches handleUserInfo
 * through userCallback, and bindUserInfo then fills every section. Likes go through HomeModel and
 * return in homeCallback, which updates the like buttons and the relationship label. A photo taken
 * with the camera is cropped first, then uploaded on a model worker and added to the profile,
 * which starts a reload; album photos are uploaded directly. accountId, isSelf and userInfo are
 * shared by nearly every method; userInfo is null until a matching load arrives and again after
 * resetViews.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.PageHost;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.DeviceUtils;
import com.dalvatec.utils.ImagePicker;
import com.dalvatec.utils.RecordLauncher;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.find.entity.AttentionResult;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.find.fragment.FindMainFragmentA;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.user.adpter.MinePhotoAdapter;
import com.zaltatro.dalvatec.user.adpter.VideoListAdapter;
import com.zaltatro.dalvatec.user.entity.LabelList;
import com.zaltatro.dalvatec.user.entity.PersonalTag;
import com.zaltatro.dalvatec.user.entity.PostPhotos;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.user.widget.ObservableScroll;
import com.zaltatro.dalvatec.utils.ConvertUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.utils.UserFormatUtils;
import com.zaltatro.dalvatec.view.HeadItemTitle;
import com.yalantis.ucrop.UCrop;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MineSpaceFragment extends BaseDalvatecPageFragment implements HeadItemTitle.CheckedChangeListener {
    /**
     * Pixel padding applied on every side of each tag chip built in addTagView, converted once
     * from 5 dp when the class loads.
     */
    public static final int TAG_PADDING = FormatUtils.dpToPx(5.0F);

    public static final int[] TAG_BACKGROUNDS = new int[]{R.drawable.bg_tag_orange_radius, R.drawable.bg_tag_red_radius,
            R.drawable.bg_tag_green_radius};

    /**
     * Receives the results of UserModel account requests; it is built in initCallbacks and
     * unregistered in onDestroy.
     */
    UserInterface.UserCallback userCallback;
    /**
     * Receives the result of the like (attention) request sent from like().
     */
    private HomeInterface.HomeCallBack homeCallback;

    /**
     * Footer for the page owner; bindUserInfo shows it only when the loaded account id equals the
     * session user id.
     */
    @BindView(R.id.foot_mine)
    View mFootMineLayoutView;
    @BindView(R.id.message)
    TextView mFootMessageViewd;
    @BindView(R.id.tv_perfect_progress)
    TextView mFootMinePerfectProgressView;
    @BindView(R.id.to_share)
    ImageView mToShare;
    /**
     * Visitor footer holding the like and message buttons.
     */
    @BindView(R.id.foot_guest)
    View mFootGuestLayoutView;
    @BindView(R.id.liked)
    TextView mFootLikedView;
    @BindView(R.id.like)
    TextView mFootLikeView;
    /**
     * Whole footer; for a visitor whose own stored info score is below 60, bindUserInfo hides it
     * together with the information section.
     */
    @BindView(R.id.foot)
    View mFootLayout;
    /**
     * Prompt panel shown in place of the information section when the visitor's own stored score
     * is below 60.
     */
    @BindView(R.id.ll_user_perfect_information)
    RelativeLayout mUserLayoutPerfectInformationView;
    @BindView(R.id.tv_perfect_add)
    TextView mUserToPerfectAddView;
    @BindView(R.id.iv_to_edit_mine)
    ImageView mUserToPerfectArrorView;
    @BindView(R.id.ll_user_information)
    LinearLayout mUserLayoutInformationView;
    /**
     * Scroll view whose offset drives the title bar fade set up in initViewOnAnimEnd.
     */
    @BindView(R.id.scroll)
    ObservableScroll mScroller;
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.name)
    TextView mUserNameView;
    @BindView(R.id.iv_user_photo)
    SimpleDraweeView mUserPhotoView;
    @BindView(R.id.tv_describe)
    TextView mUserDescribeView;
    @BindView(R.id.gender_age)
    TextView mUserGenderAgeView;
    @BindView(R.id.tv_relationship)
    TextView mUserRelationshipView;
    @BindView(R.id.distance)
    TextView mUserDistanceView;
    @BindView(R.id.iv_to_video_list)
    ImageView mUserToVideoListView;
    @BindView(R.id.rl_head_title)
    RelativeLayout mRlHeadTitleView;
    /**
     * Two-item switch between the video list (index 0) and the photo list (index 1); it reports
     * selections to onItemChecked.
     */
    @BindView(R.id.mine_space_head_title)
    HeadItemTitle mUserListHeadTitleView;
    @BindView(R.id.rl_video_photo_list)
    RelativeLayout mRlVideoPhotoView;
    @BindView(R.id.video_photo_list_line)
    View mVideoPhotoListLineView;
    @BindView(R.id.ll_video_list)
    LinearLayout mUserLayoutVideoListView;
    @BindView(R.id.video_list)
    RecyclerView mUserVideoListView;
    @BindView(R.id.tv_video_list_empty)
    TextView mUserVideoListEmptyView;
    @BindView(R.id.ll_photo_list)
    LinearLayout mUserLayoutPhotoListView;
    @BindView(R.id.photo_list)
    RecyclerView mUserPhotoListView;
    @BindView(R.id.tv_photo_list_empty)
    TextView mUserPhotoListEmptyView;
    @BindView(R.id.information_lable_line)
    View mUserInformationLableLineView;
    @BindView(R.id.tv_tag_lable)
    TextView mTagLable;
    @BindView(R.id.tag_lable_line)
    View mTagLableLine;
    @BindView(R.id.tag_list)
    LinearLayout mTagList;
    @BindView(R.id.ll_user_information_item)
    LinearLayout mUserLayoutInformationItemView;
    @BindView(R.id.tv_information_lable)
    TextView mUserInformationLableView;
    @BindView(R.id.tv_like)
    TextView mUserPerfectLikeView;
    @BindView(R.id.tv_message)
    TextView mUserPerfectMessageView;
    @BindView(R.id.tv_liked)
    TextView mUserPerfectLikedView;
    @BindView(R.id.back)
    ImageView mBack;

    // arguments
    private int accountId;
    /**
     * Derived from accountId against the session user id and recomputed wherever accountId
     * changes: isArgumentsValid, showAccount and onViewStateRestored.
     */
    private boolean isSelf;
    /**
     * True when the page lives inside a FindMainFragmentA; back then returns to the parent's main
     * page instead of popping this page.
     */
    private boolean fromFind;

    private VideoListAdapter videoAdapter;
    private MinePhotoAdapter photoAdapter;

    /**
     * Last profile passed to bindUserInfo. Click handlers check it for null so that they do
     * nothing before a load or after resetViews.
     */
    private ResultUserInfo.data userInfo;

    private final int tabCount = 2;
    /**
     * The first onResume is skipped because initViewOnAnimEnd already starts a load; each later
     * resume reloads.
     */
    private boolean firstResume = true;

    /**
     * Without an "id" argument the session user id is used, so an empty bundle opens the signed-in
     * user's own page. The arguments are always accepted.
     */
    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        accountId = arguments.getInt("id", UserSession.getUserId());
        fromFind  = arguments.getBoolean("from_find", false);
        isSelf    = accountId == UserSession.getUserId();
        return true;
    }

    /**
     * Nested in the find page, back shows the parent's main page, and does nothing if there is no
     * parent; otherwise this page is popped, or the activity finishes.
     */
    @OnClick({R.id.back})
    public void back() {
        if (fromFind) {
            FindMainFragmentA parent = (FindMainFragmentA) getParentFragment();
            if (parent != null) {
                parent.showMainPage();
            }
        } else {
            popPageOrFinish();
        }
    }

    /**
     * Must run before the first loadUser so that a receiver exists for the reply;
     * initViewOnAnimEnd calls it just before loading. Each callback is built with this fragment
     * and is released in onDestroy.
     */
    private void initCallbacks() {
        userCallback = new UserInterface.UserCallback(this) {

            @Override
            public void onUserInfoLoaded(OkHttpData<ResultUserInfo> infoOkHttpData) {
                handleUserInfo(infoOkHttpData);
            }

            @Override
            public void onPrivacyChanged(int state) {

            }

            @Override
            public void onUserInfoUpdated(OkHttpData<ResultUserInfo> infoOkHttpData) {
                // Only the owner's page reacts to update events; other profiles are refreshed
                // solely through onUserInfoLoaded.
                if (isSelf) {
                    handleUserInfo(infoOkHttpData);
                }
            }


        };

        homeCallback = new HomeInterface.HomeCallBack(this) {
            @Override
            public void onAttentionResult(int targetUserId, OkHttpData<ResultJson<AttentionResult>> dataOkHttpData) {
                // A null result is ignored without any message.
                if (dataOkHttpData != null) {
                    if (dataOkHttpData.isSuccessful()) {
                        ToastHelper.showText("喜欢成功，Ta一旦回应你们将成为好友！");
                        // The toast is shown first, but if the profile was cleared in the meantime
                        // (resetViews while switching accounts) no views are touched.
                        if (userInfo == null) {
                            return;
                        }

                        // Switches both sets of like buttons to the liked state at once, without
                        // waiting for the flags below.
                        updateLikeButtons(1);

                        AttentionResult result = dataOkHttpData.getBody().getData();
                        // Both flags equal to 1 means the like is mutual. The matched page is then
                        // opened with the thumbnail logo when present, else with the full-size
                        // logo.
                        if (result.is_fan == 1 && result.is_noticed == 1) {
                            String loveImg;
                            if (!TextUtils.isEmpty(userInfo.getLogo_thumb_image_addr())) {
                                loveImg = userInfo.getLogo_thumb_image_addr();
                            } else {
                                loveImg = userInfo.getLogo_image_addr();
                            }

                            StatisticsUtils.onEvent(R.string.V134_homepage_guest_pairing_success);
                            Navigator.showLovedPage((PageHost) getActivity(), targetUserId, loveImg, userInfo
                                    .getNickname());
                        }
                        // Refreshes the label from the server's flags, so a mutual match now shows
                        // as a friend.
                        setRelationship(result.is_noticed, result.is_fan);

                    } else {
                        // the server rejects a like from a user who has not recorded a video yet
                        if (dataOkHttpData.getServerCode() == 10000) {
                            showRecordDialog();
                        } else {
                            ToastHelper.showText(dataOkHttpData.getErrorText());
                        }
                    }
                }
            }

            @Override
            public void onWorksDeleted(String videoId) {
                ToastHelper.showText("删除成功");
            }
        };
    }

    /**
     * Built on the first rejected like and reused for later ones.
     */
    private Dialog recordDialog;

    private void showRecordDialog() {

        if (recordDialog == null) {
            recordDialog = DialogFactory.createMessageDialog().setSubtitle("喜欢对方，要先录制视频\nTa才有机会看到你噢~")
                                        .setTracker(new EventTracker() {
                                            @Override
                                            public void onConfirm() {
                                                RecordLauncher.chooseSongAndRecord(getActivity());
                                            }
                                        }).setPositiveButton("去录制").create(getContext());
        }
        recordDialog.show();
    }

    /**
     * Runs on every bind and needs userInfo set. The view tag marks that the items and listener
     * were already installed, so they are set up only once. The indicator update is posted so that
     * it runs after the view has been laid out.
     */
    private void setupHeadTitle() {
        ViewGroup.LayoutParams params = mUserListHeadTitleView.getLayoutParams();

        // Without layout params the switch gets a fixed 120 x 30 dp box centred horizontally.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(120.0F), ConvertUtils.dp2px(30.0F));
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_HORIZONTAL);
            mUserListHeadTitleView.setLayoutParams(params);
        }

        if (mUserListHeadTitleView.getTag() == null) {
            String[] strings = new String[]{"视频", "相册"};
            mUserListHeadTitleView.setItemsWithTextSize(strings, Color.parseColor("#FF3E77"), Color.parseColor
                    ("#A5A5A5"), 14);
            mUserListHeadTitleView.setLineColor(Color.parseColor("#FF3E77"));
            mUserListHeadTitleView.setCheckedChangeListener(this);
        }
        mUserListHeadTitleView.setTag(true);

        mUserListHeadTitleView.post(new Runnable() {
            @Override
            public void run() {
                // Moves the indicator to the remembered tab, so a rebind keeps the tab the user
                // picked.
                mUserListHeadTitleView.updateIndicator(currentTab, 0);
            }
        });
        updateListVisibility();

        // Reapplies the params, including the fallback ones created above.
        mUserListHeadTitleView.setLayoutParams(params);


        // On another user's page with neither photos nor videos the whole tab area, the lists and
        // the divider are hidden; the owner's page always keeps them.
        if (!isSelf && userInfo.photos_list.size() <= 0 && userInfo.getVideo_list().size() <= 0) {
            mRlHeadTitleView.setVisibility(View.GONE);
            mRlVideoPhotoView.setVisibility(View.GONE);
            mVideoPhotoListLineView.setVisibility(View.GONE);
        } else {
            mRlHeadTitleView.setVisibility(View.VISIBLE);
            mRlVideoPhotoView.setVisibility(View.VISIBLE);
            mVideoPhotoListLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only on another user's page, each list is swapped against its empty text; on the owner's
     * page the current visibility is left as it is.
     */
    private void updateListVisibility() {
        if (!isSelf) {
            if (userInfo.photos_list.size() <= 0) {
                mUserPhotoListView.setVisibility(View.GONE);
                mUserPhotoListEmptyView.setVisibility(View.VISIBLE);
            } else {
                mUserPhotoListView.setVisibility(View.VISIBLE);
                mUserPhotoListEmptyView.setVisibility(View.GONE);
            }
            if (userInfo.getVideo_list().size() <= 0) {
                mUserVideoListView.setVisibility(View.GONE);
                mUserVideoListEmptyView.setVisibility(View.VISIBLE);
            } else {
                mUserVideoListView.setVisibility(View.VISIBLE);
                mUserVideoListEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Packs labels two per inflated row, reading the first tag of each as its value. The loop
     * moves i by two, once inside and once in the header. For example, five labels give rows
     * (0,1), (2,3) and (4, blank).
     */
    private void showInfoItems(ArrayList<LabelList> labelLists) {
        mUserLayoutInformationItemView.removeAllViews();
        for (int i = 0; i < labelLists.size(); i++) {
            // Start index of this row, used by the catch block to skip the row's second item.
            int first = i;
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_user_information, null, false);
            try {
                LabelList labelItem = labelLists.get(i);
                view.findViewById(R.id.ll_layout_item1).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_item1_lable)).setText(labelItem.name);
                ((TextView) view.findViewById(R.id.tv_item1_value)).setText(labelItem
                        .tags.get(0).name);
                // Advances to the second label of the row; the loop header then moves past it.
                i = i + 1;
                if (i < labelLists.size()) {
                    labelItem = labelLists.get(i);
                    view.findViewById(R.id.ll_layout_item2).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tv_item2_lable)).setText(labelItem.name);
                    ((TextView) view.findViewById(R.id.tv_item2_value)).setText(labelItem
                            .tags.get(0).name);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space in the row.
                    view.findViewById(R.id.ll_layout_item2).setVisibility(View.INVISIBLE);
                }
                mUserLayoutInformationItemView.addView(view);

            } catch (Exception e) {
                // a broken row still skips both of its items
                i = first + 1;
            }
        }
    }

    /**
     * Selected tab, 0 for videos and 1 for photos; it is read by the posted indicator updates.
     */
    private int currentTab = 0;


    @Override
    public void onItemChecked(int index) {
        // Re-selecting the current tab changes nothing and posts no indicator update.
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        try {
            // Only one of the two list containers is visible at a time; other indexes change no
            // visibility.
            switch (currentTab) {
                case 0:
                    mUserLayoutVideoListView.setVisibility(View.VISIBLE);
                    mUserLayoutPhotoListView.setVisibility(View.GONE);
                    break;
                case 1:
                    mUserLayoutVideoListView.setVisibility(View.GONE);
                    mUserLayoutPhotoListView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            mUserListHeadTitleView.post(new Runnable() {
                @Override
                public void run() {
                    mUserListHeadTitleView.updateIndicator(currentTab, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nested in the find page, back is consumed (fromFind is true here) after the parent shows its
     * main page; otherwise the base class decides.
     */
    @Override
    public boolean onBackIntercepted() {
        if (fromFind) {
            FindMainFragmentA parent = (FindMainFragmentA) getParentFragment();
            if (parent != null) {
                parent.showMainPage();
            }
            return fromFind;
        } else {
            return super.onBackIntercepted();
        }
    }

    /**
     * Binds the views early. The status bar overlay is cleared only when the page is not nested.
     * The header photo spans the screen width at two thirds of that height, so a 1080 px wide
     * screen gives 1080 x 720.
     */
    @Override
    public void onBaseViewCreate(View v, Bundle savedInstanceState) {
        ButterKnife.bind(this, v);
        if (!fromFind) {
            getBarHelper().setStatusBarOverlayView(null);
        }

        ViewGroup.LayoutParams layoutParams = mUserPhotoView.getLayoutParams();
        layoutParams.width = DeviceUtils.getScreenWidth();
        layoutParams.height = (int) (DeviceUtils.getScreenWidth() / 1.5f);

        mUserPhotoView.setLayoutParams(layoutParams);
    }

    /**
     * Posted with a delay by onResume for a second, later load; onDestroy removes any pending run.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            loadUser();
        }
    };

    /**
     * Opens a one-item list dialog; position 0 records the report event and opens the report
     * dialog for the shown account.
     */
    @OnClick(R.id.to_share)
    public void toShare() {

        DialogFactory.createListDialog().setItems(new String[]{"举报"}).setTracker(new EventTracker() {

            @Override
            public void onItemSelected(String title, int position) {
                switch (position) {
                    case 0:
                        StatisticsUtils.onEvent(R.string.V100_homepage_guest_report_click);
                        Navigator.showReportDialog(getActivity(), accountId, 0);
                        break;
                    default:
                        break;
                }
            }
        }).create(getContext()).show();

    }

    @OnClick({2131624661, 2131624671})
    public void toMessage() {
        // Opens a chat with the loaded account's id, nickname and full logo; it does nothing
        // before a profile is loaded.
        if (userInfo != null) {
            Navigator.showChatPage((BaseActivity) getActivity(), userInfo.getAccount_id(), userInfo.getNickname(),
                    userInfo.getLogo_image_addr(), "");
        }
    }

    @OnClick({2131624672, 2131624662})
    public void like() {
        if (userInfo != null) {
            List<VideoInfo> videoInfos = userInfo.getVideo_list();
            // Sends the id of the first listed video, or 0 when the profile has no videos.
            int videoId = videoInfos.size() > 0 ? videoInfos.get(0).video_id : 0;

            // The answer comes back in homeCallback.onAttentionResult.
            getModel(HomeModel.class).attentionVideoAdd(UserSession.getUserId(), userInfo.getAccount_id(), videoId);
            StatisticsUtils.onEvent(R.string.V130_homepage_guest_like_click);
        }
    }

    /**
     * The editor always receives the signed-in user's own data. On the owner's page that is the
     * loaded profile; on another user's page the owner's account is fetched first, and the editor
     * opens only if that request succeeds.
     */
    @OnClick({2131624660, 2131624664, 2131624668, 2131624658, 2131624659})
    public void toEdit() {
        if (userInfo != null) {
            if (isSelf) {
                StatisticsUtils.onEvent(R.string.V100_homepage_master_edit_click);
                openEditFragment(userInfo);
            } else {
                StatisticsUtils.onEvent(R.string.V134_homepage_guest_edit_click);
                ModelManager.getManager().getModel(getContext(), UserModel.class).getUserServer().ownerAccount
                        (UserSession.peekUserId()).enqueue(new OkHttpCallback<ResultUserInfo>() {
                    @Override
                    protected void onResponseResult(OkHttpData<ResultUserInfo> response) {
                        if (response.isSuccessful()) {
                            openEditFragment(response.getBody().getData());
                        } else {
                            ToastHelper.showText(response.getErrorText());
                        }
                    }
                });
            }
        }
    }

    private void openEditFragment(ResultUserInfo.data userInfo) {
        EditMineInfoFragment f = new EditMineInfoFragment();
        // The profile travels to the editor as a parcelable under "user_info".
        FragmentArgsBuilder.of(f).withParcelable("user_info", userInfo).build();
        getPageFragmentHelper().pushPage(f);
    }

    /**
     * Opens the full works list for accountId. The arrow that leads here is shown only when the
     * profile has at least 4 videos.
     */
    @OnClick(2131624645)
    public void toVideoList() {

        UserWorksFragment f = new UserWorksFragment();
        FragmentArgsBuilder.of(f).withInt("id", Integer.valueOf(accountId)).build();
        getPageFragmentHelper().pushPage(f);
    }

    /**
     * Blanks the page before another account is loaded. Clearing userInfo makes the click handlers
     * inert until bindUserInfo runs again. The footer is reset to the owner layout, and the
     * progress text gets a placeholder until the real score is bound.
     */
    public void resetViews() {

        userInfo = null;
        mFootLayout.setVisibility(View.VISIBLE);
        mFootMineLayoutView.setVisibility(View.VISIBLE);
        mFootGuestLayoutView.setVisibility(View.GONE);
        mUserLayoutInformationView.setVisibility(View.VISIBLE);
        mUserLayoutPerfectInformationView.setVisibility(View.GONE);

        mToShare.setVisibility(View.GONE);
        mUserDescribeView.setText("");
        mUserPhotoView.setImageURI("");
        mUserNameView.setText("");
        mUserGenderAgeView.setText("");
        mUserGenderAgeView.setCompoundDrawables(null, null, null, null);
        mUserDistanceView.setVisibility(View.GONE);
        mUserToVideoListView.setVisibility(View.GONE);
        mUserInformationLableView.setVisibility(View.GONE);
        mUserInformationLableLineView.setVisibility(View.GONE);
        mUserLayoutInformationItemView.removeAllViews();
        mTagList.removeAllViews();
        mTagLable.setVisibility(View.GONE);
        mTagLableLine.setVisibility(View.GONE);
        mFootMinePerfectProgressView.setText("(资料完整度80%)");
        mUserPhotoListView.setVisibility(View.GONE);
        mUserPhotoListEmptyView.setVisibility(View.VISIBLE);
        mUserVideoListView.setVisibility(View.GONE);
        mUserVideoListEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one row for a label group, with its name as the title and its tags as chips in a flow
     * layout. The row's edit control is hidden, not removed.
     */
    public void addTagView(final LabelList labelList) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_linear_tag, null, false);
        view.findViewById(R.id.to_edit).setVisibility(View.INVISIBLE);
        ((TagFlowLayout) view.findViewById(R.id.tag_ll)).setAdapter(new TagAdapter<PersonalTag>(labelList.tags) {
            @Override
            public View getView(FlowLayout parent, int position, PersonalTag personalTag) {
                TextView tv = new TextView(getContext());
                tv.setBackgroundResource(R.drawable.personalpage_lable_bg);
                tv.setPadding(TAG_PADDING, TAG_PADDING, TAG_PADDING, TAG_PADDING);
                tv.setText(personalTag.name);
                tv.setTextSize(12);
                tv.setTextColor(getResources().getColor(R.color.textColorPrimary));
                return tv;
            }
        });
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(labelList.name);
        mTagList.addView(view);
    }

    /**
     * Crops into a .png file in the cache directory, named with the current milliseconds. The
     * result returns to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(String filePath) {
        UCrop.of(Uri.fromFile(new File(filePath)),
                 Uri.fromFile(AppDirectory.getManager().getCacheTempFile(System.currentTimeMillis() + ".png")))
             .start(getActivity(), this);
    }

    /**
     * Fills every section from info. The adapters must already exist, so initViewOnAnimEnd has to
     * have run. userInfo is assigned first because setupHeadTitle, updateLikeButtons and the photo
     * click handler all read it.
     */
    public void bindUserInfo(ResultUserInfo.data info) {
        userInfo = info;

        if (!isSelf) {
            // The score is the visitor's own stored profile score, not the shown user's. For
            // example, 55 shows the completion prompt and 60 shows the information.
            int score = PreferenceStore.getInt("info_score", 0);
            if (score >= 60) {
                mFootLayout.setVisibility(View.VISIBLE);
                mUserLayoutInformationView.setVisibility(View.VISIBLE);
                mUserLayoutPerfectInformationView.setVisibility(View.GONE);
            } else {
                mUserLayoutInformationView.setVisibility(View.GONE);
                mFootLayout.setVisibility(View.GONE);
                mUserLayoutPerfectInformationView.setVisibility(View.VISIBLE);
            }
        }

        // The footer is chosen from the loaded account id rather than from isSelf.
        if (userInfo.getAccount_id() != UserSession.getUserId()) {
            mFootGuestLayoutView.setVisibility(View.VISIBLE);
            mFootMineLayoutView.setVisibility(View.GONE);
            updateLikeButtons(userInfo.getIs_noticed());
        } else {
            mFootGuestLayoutView.setVisibility(View.GONE);
            mFootMineLayoutView.setVisibility(View.VISIBLE);
        }
        // An empty description shows a self-introduction placeholder on the owner's page and a
        // different placeholder on other pages.
        if (TextUtils.isEmpty(userInfo.getDescription())) {
            if (isSelf) {
                mUserDescribeView.setText("本宝宝不愿介绍自己~");
            } else {
                mUserDescribeView.setText("该用户很赖，什么都没有留下~");
            }
        } else {
            mUserDescribeView.setText(userInfo.getDescription());
        }

        mUserPhotoView.setImageURI(userInfo.getLogo_image_addr());

        mUserNameView.setText(userInfo.getNickname());

        String age = String.valueOf(userInfo.getAge()) + "岁";
        mUserGenderAgeView.setText(age);

        Drawable drawable = getResources().getDrawable(UserFormatUtils.getGenderIcon(userInfo.getGender()));
        // Bounds must be set because setCompoundDrawables does not size the drawable itself.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mUserGenderAgeView.setCompoundDrawables(drawable, null, null, null);

        // Joins the available parts, distance (only when positive), constellation and last-active
        // time, with " | ", leaving out missing ones. Distance plus heartbeat alone gives
        // "<distance> | 活跃于<time>"; when nothing is present the view is hidden.
        String info2 = "";
        if (userInfo.distance > 0) {
            info2 = UserFormatUtils.formatDistance(userInfo.distance);
        }
        if (!TextUtils.isEmpty(userInfo.constellation)) {
            if (TextUtils.isEmpty(info2)) {
                info2 = userInfo.constellation;
            } else {
                info2 += " | " + userInfo.constellation;
            }
        }
        if (userInfo.heartbeat != 0) {
            if (TextUtils.isEmpty(info2)) {
                info2 = "活跃于" + DateUtils2.formatRelativeTime(userInfo.heartbeat);
            } else {
                info2 += " | 活跃于" + DateUtils2.formatRelativeTime(userInfo.heartbeat);
            }
        }

        if (!TextUtils.isEmpty(info2)) {
            mUserDistanceView.setText(info2);
            mUserDistanceView.setVisibility(View.VISIBLE);
        } else {
            mUserDistanceView.setVisibility(View.GONE);
        }
        setupHeadTitle();

        videoAdapter.updateVideos(userInfo.getVideo_list(), isSelf);
        // The arrow appears from 4 videos up; a count of 3 hides it.
        if (userInfo.getVideo_count() >= 4) {
            mUserToVideoListView.setVisibility(View.VISIBLE);
        } else {
            mUserToVideoListView.setVisibility(View.GONE);
        }

        // The adapter also gets the photo limit together with isSelf.
        photoAdapter.updatePhotos(userInfo.photos_list, isSelf, userInfo.photos_count_max);

        // Fixed fields come first (height, weight, current city, hometown, career), each wrapped
        // as a one-tag label of type 1. They are followed by hobby_list entries of type 1 that
        // have a name and at least one tag.
        ArrayList<LabelList> items = new ArrayList<>();

        if (!TextUtils.isEmpty(userInfo.height)) {
            LabelList labelItem = new LabelList();
            labelItem.name = "身高";
            PersonalTag tagItem = new PersonalTag();
            tagItem.name = userInfo.height;
            labelItem.tags.add(tagItem);
            labelItem.type = 1;
            items.add(labelItem);
        }

        if (!TextUtils.isEmpty(userInfo.weight)) {
            LabelList labelItem = new LabelList();
            labelItem.name = "体重";
            PersonalTag tagItem = new PersonalTag();
            tagItem.name = userInfo.weight;
            labelItem.tags.add(tagItem);
            labelItem.type = 1;
            items.add(labelItem);
        }

        if (!TextUtils.isEmpty(userInfo.from_city_name)) {
            LabelList labelItem = new LabelList();
            labelItem.name = "现居";
            PersonalTag tagItem = new PersonalTag();
            tagItem.name = userInfo.from_city_name;
            labelItem.tags.add(tagItem);
            labelItem.type = 1;
            items.add(labelItem);
        }

        if (!TextUtils.isEmpty(userInfo.getLocation_name())) {
            LabelList labelItem = new LabelList();
            labelItem.name = "家乡";
            PersonalTag tagItem = new PersonalTag();
            tagItem.name = userInfo.getLocation_name();
            labelItem.tags.add(tagItem);
            labelItem.type = 1;
            items.add(labelItem);
        }

        if (!TextUtils.isEmpty(userInfo.getCareer_name())) {
            LabelList labelItem = new LabelList();
            labelItem.name = "行业";
            PersonalTag tagItem = new PersonalTag();
            tagItem.name = userInfo.getCareer_name();
            labelItem.tags.add(tagItem);
            labelItem.type = 1;
            items.add(labelItem);
        }

        for (int i = 0; i < userInfo.hobby_list.size(); i++) {
            if (userInfo.hobby_list.get(i).type == 1) {
                LabelList labelItem = userInfo.hobby_list.get(i);
                if (!TextUtils.isEmpty(labelItem.name) && labelItem.tags.size() > 0) {
                    items.add(labelItem);
                }
            }
        }
        showInfoItems(items);

        // The section title and its divider show only when at least one row was built.
        if (items.size() > 0) {
            mUserInformationLableView.setVisibility(View.VISIBLE);
            mUserInformationLableLineView.setVisibility(View.VISIBLE);
        } else {
            mUserInformationLableView.setVisibility(View.GONE);
            mUserInformationLableLineView.setVisibility(View.GONE);
        }

        // Groups of type 2 with at least one tag become chip rows; any other type is skipped here.
        mTagList.removeAllViews();
        for (LabelList item : userInfo.hobby_list) {
            switch (item.type) {
                case 2:
                    if (item.tags.size() > 0) {
                        addTagView(item);
                    }
                    break;
                default:
                    break;
            }
        }
        // The title and divider of the tag section follow whether any row was added.
        if (mTagList.getChildCount() > 0) {
            mTagLable.setVisibility(View.VISIBLE);
            mTagLableLine.setVisibility(View.VISIBLE);
        } else {
            mTagLable.setVisibility(View.GONE);
            mTagLableLine.setVisibility(View.GONE);
        }

        setRelationship(userInfo.getIs_noticed(), userInfo.getIs_fan());

        int score = PreferenceStore.getInt("info_score", 0);
        // The progress text uses the same stored score that chose the visitor layout above.
        mFootMinePerfectProgressView.setText("(资料完整度" + score + "%)");

        // The message buttons in both areas show only when private_chat equals 1.
        if (userInfo.getPrivate_chat() == 1) {
            mUserPerfectMessageView.setVisibility(View.VISIBLE);
            mFootMessageViewd.setVisibility(View.VISIBLE);
        } else {
            mUserPerfectMessageView.setVisibility(View.GONE);
            mFootMessageViewd.setVisibility(View.GONE);
        }

    }

    /**
     * Liked state is shown when isLike is 1 or when notice_send on the loaded profile is 1.
     * userInfo must be non-null. The footer and prompt panel buttons always change together.
     */
    private void updateLikeButtons(int isLike) {
        if (isLike == 1 || (userInfo.notice_send == 1)) {
            mFootLikedView.setVisibility(View.VISIBLE);
            mFootLikeView.setVisibility(View.GONE);
            mUserPerfectLikedView.setVisibility(View.VISIBLE);
            mUserPerfectLikeView.setVisibility(View.GONE);
        } else {
            mFootLikedView.setVisibility(View.GONE);
            mFootLikeView.setVisibility(View.VISIBLE);
            mUserPerfectLikedView.setVisibility(View.GONE);
            mUserPerfectLikeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the page to another account in place. The views must already be bound. The
     * relationship label is set from the video item's flags before the real profile arrives.
     */
    public void showAccount(int account, FindVideoInfo info) {
        this.accountId = account;
        isSelf = accountId == UserSession.getUserId();
        getPageHelper().showLoadingDialog(false, false);
        resetViews();
        // notice_send fills the noticed parameter and fan_send the fan parameter.
        setRelationship(info.notice_send, info.fan_send);
        loadUser();
    }

    /**
     * The owner's page uses ownerAccount and other pages use viewAccount; either reply is handled
     * through userCallback.
     */
    public void loadUser() {
        if (isSelf) {
            getModel(UserModel.class).ownerAccount(accountId);
        } else {
            getModel(UserModel.class).viewAccount(accountId);
        }
    }

    /**
     * Saves under the same keys that isArgumentsValid reads, so the restore code can use either
     * source.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", accountId);
        outState.putBoolean("from_find", fromFind);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The current values are the defaults, so keys missing from the bundle leave the state
            // unchanged.
            accountId = savedInstanceState.getInt("id", accountId);
            fromFind = savedInstanceState.getBoolean("from_find", fromFind);
            isSelf = accountId == UserSession.getUserId();
        }
    }

    /**
     * Main setup after the entry animation. The callbacks and the first load come last, once the
     * adapters they feed exist.
     */
    @Override
    public void initViewOnAnimEnd(View view) {
        ButterKnife.bind(this, view);


        mScroller.setOnScrollListener(new ObservableScroll.ScrollListener() {
            @Override
            public void onScrolled() {
                // The fade spans screen width minus 45 dp. With 1080 px at density 3 that is 945
                // px, so a scroll of 472 gives about 0.5: icons at gray 127 and the bar at alpha
                // 127. Beyond that distance the method returns early, and the last colors stay in
                // place.
                int titleHeight = DeviceUtils.getScreenWidth() - FormatUtils.dpToPx(45.0F);
                int offset = mScroller.getScrollY();
                if (offset < 0) {
                    offset = 0;
                } else if (offset > titleHeight) {
                    return;
                }
                float percentage = (float) offset / titleHeight;
                int c = (int) (255 * (1 - percentage));
                mBack.setColorFilter(Color.rgb(c, c, c));
                mToShare.setColorFilter(Color.rgb(c, c, c));
                mTitleBar.setBackgroundColor(Color.argb((int) (255 * percentage), 255, 255, 255));
            }

        });



        // Initial layout before any data arrives: the owner sees the footer and the information
        // section, while a visitor sees the share button and the completion prompt until
        // bindUserInfo decides.
        if (isSelf) {
            mFootLayout.setVisibility(View.VISIBLE);
            mFootMineLayoutView.setVisibility(View.VISIBLE);
            mFootGuestLayoutView.setVisibility(View.GONE);
            mUserLayoutInformationView.setVisibility(View.VISIBLE);
            mUserLayoutPerfectInformationView.setVisibility(View.GONE);
            mToShare.setVisibility(View.GONE);
        } else {
            mFootLayout.setVisibility(View.GONE);
            mFootGuestLayoutView.setVisibility(View.VISIBLE);
            mFootMineLayoutView.setVisibility(View.GONE);
            mToShare.setVisibility(View.VISIBLE);
            mUserLayoutInformationView.setVisibility(View.GONE);
            mUserLayoutPerfectInformationView.setVisibility(View.VISIBLE);
        }

        mUserVideoListView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL,
                                                                    false));
        videoAdapter = new VideoListAdapter(new ArrayList<VideoInfo>(), isSelf);
        mUserVideoListView.setAdapter(videoAdapter);
        // The first item gets double spacing on its left, the last double on its right, and every
        // item half spacing inside, so adjacent items are one full spacing apart. A single item
        // takes the first branch, so its right side gets only half.
        mUserVideoListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                final int count = parent.getAdapter().getItemCount() - 1;

                if (pos == 0) {
                    outRect.left = VideoListAdapter.horizontalSpacing * 2;
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.right = VideoListAdapter.horizontalSpacing / 2;
                } else if (pos == count) {
                    outRect.left = VideoListAdapter.horizontalSpacing / 2;
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.right = VideoListAdapter.horizontalSpacing * 2;
                } else {
                    outRect.left = VideoListAdapter.horizontalSpacing / 2;
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.right = VideoListAdapter.horizontalSpacing / 2;
                }
            }
        });

        mUserPhotoListView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager
                .HORIZONTAL, false));
        photoAdapter = new MinePhotoAdapter(new ArrayList<String>(), isSelf);
        mUserPhotoListView.setAdapter(photoAdapter);
        // Same spacing rule as the video list, using the video adapter's spacing constant.
        mUserPhotoListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                final int count = parent.getAdapter().getItemCount() - 1;

                if (pos == 0) {
                    outRect.left = VideoListAdapter.horizontalSpacing * 2;
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.right = VideoListAdapter.horizontalSpacing / 2;
                } else if (pos == count) {
                    outRect.left = VideoListAdapter.horizontalSpacing / 2;
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.right = VideoListAdapter.horizontalSpacing * 2;
                } else {
                    outRect.left = VideoListAdapter.horizontalSpacing / 2;
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.right = VideoListAdapter.horizontalSpacing / 2;
                }
            }
        });
        photoAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's tag holds its position. Positions inside photos_list open the preview
                // at that index; any other, such as position 3 when there are 3 photos, or a
                // missing tag, opens the photo picker.
                Integer pos = (Integer) v.getTag();
                if (pos != null && pos < userInfo.photos_list.size()) {
                    UserPhotoPreviewFragment f = new UserPhotoPreviewFragment();
                    FragmentArgsBuilder.of(f).withStringList("previewUrl", userInfo.photos_list).withInt
                            ("previewUrlPostion", pos).build();

                    getPageFragmentHelper().pushPage(f);
                } else {
                    showPhotoPicker();
                }
            }
        });


        initCallbacks();
        getPageHelper().showLoadingDialog(false, false);
        loadUser();
    }

    /**
     * Request code 100 picks from the album and 101 takes a photo; onActivityResult matches these
     * codes.
     */
    private void showPhotoPicker() {
        StatisticsUtils.onEvent(R.string.V134_homepage_master_add_photo_click);

        List<String> items = new ArrayList<>(0);

        items.add("本地相册");
        items.add("相机");

        DialogFactory.createListDialog().setItems(items.toArray(new String[]{})).setTracker(new EventTracker() {
            @Override
            public void onItemSelected(String title, int position) {
                switch (position) {
                    case 0:
                        ImagePicker.pickFromAlbum(MineSpaceFragment.this, 100);

                        break;
                    case 1:
                        ImagePicker.takePhoto(MineSpaceFragment.this, 101);
                        StatisticsUtils.onEvent(R.string.V100_homepage_master_background_image_click);
                        break;

                    default:
                        break;
                }

            }
        }).create(getActivity()).show();

    }

    /**
     * The owner's page always reads as self, whatever the flags. Another account reads as a friend
     * only when both flags are 1, otherwise as a stranger.
     */
    private void setRelationship(int is_noticed, int is_fan) {
        if (isSelf) {
            mUserRelationshipView.setText("自己");
        } else if (is_fan == 1 && is_noticed == 1) {
            mUserRelationshipView.setText("好友");
        } else {
            mUserRelationshipView.setText("陌生人");
        }
    }

    /**
     * Hides the loading dialog on every path. A successful reply for a different account id is
     * dropped, for example a late answer that arrives after showAccount has switched accounts.
     */
    private void handleUserInfo(OkHttpData<ResultUserInfo> infoOkHttpData) {
        getPageHelper().hideLoading();
        if (infoOkHttpData != null) {
            if (infoOkHttpData.isSuccessful()) {
                ResultUserInfo result = infoOkHttpData.getBody();
                if (result != null && result.getData() != null && result.getData().getAccount_id() == accountId) {
                    ResultUserInfo.data info = result.getData();
                    if (info != null) {
                        bindUserInfo(info);
                    }
                }
            } else {
                ToastHelper.showText(infoOkHttpData.getErrorText());
            }
        }
    }

    /**
     * The upload runs off the main thread through the model handler: call() produces the result
     * and runInForeground passes it to onUploaded. On success the new photo is registered with the
     * server and the owner's account is reloaded, which rebinds the page through userCallback.
     */
    private void uploadPhoto(final String filePath) {
        if (filePath != null) {

            Uri rawUri = Uri.fromFile(new File(filePath));
            ImageLoader.prefetch(rawUri, false);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            getPageHelper().showLoadingDialog(false, false);

            getModelHandler().submitSimpleTask(new SimpleModelTask<String[]>() {

                public String[] uploadFile() {
                    return getModel(UserModel.class).uploadImage(new File(filePath));
                }

                @Override
                public String[] call() {
                    return uploadFile();
                }

                @Override
                public void runInForeground(String[] info) {
                    onUploaded(info);
                }

                public void onUploaded(String[] info) {
                    if (info != null) {
                        // The upload result's first entry is used as the photo hash and its second
                        // as the photo URL.
                        PostPhotos photos = new PostPhotos();
                        PostPhotos.PostPhoto photo = new PostPhotos.PostPhoto();
                        photo.photos_hash = info[0];
                        photo.photos_url = info[1];
                        photos.photos.add(photo);
                        // Builds the request token once the photo list is filled, before the
                        // request is enqueued.
                        photos.bulidToken();
                        getModel(UserModel.class).getUserServer().addPhoto(photos).enqueue(new
                                                                                            OkHttpCallback<ResultJson>
                                                                                                    () {
                            @Override
                            protected void onResponseResult(OkHttpData<ResultJson> response) {
                                getPageHelper().hideLoading();
                                if (response.isSuccessful()) {
                                    // Reloading the owner's account refreshes the photo list with
                                    // the new entry.
                                    getModel(UserModel.class).ownerAccount(accountId);
                                    StatisticsUtils.onEvent(R.string.V100_homepage_master_background_image_success);
                                    ToastHelper.showText("上传成功");
                                } else {
                                    ToastHelper.showText(response.getErrorText());
                                }
                            }
                        });
                    } else {
                        // A null upload result hides the loading dialog and shows a failure toast
                        // without calling the server.
                        getPageHelper().hideLoading();
                        Toast.makeText(getContext(), "上传失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
    }

    /**
     * Album picks (100) are uploaded uncropped. Camera shots (101) are first sent to the cropper,
     * and the crop result is uploaded. A crop error only prints its stack trace.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            String filePath = ImagePicker.getPathFromIntent(getActivity(), data);
            if (!TextUtils.isEmpty(filePath)) {
                Uri rawUri = Uri.fromFile(new File(filePath));
                ImageLoader.prefetch(rawUri, false);
                uploadPhoto(filePath);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            String filePath = resultUri.getPath();
            ImageLoader.prefetch(resultUri, false);
            uploadPhoto(filePath);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            cropError.printStackTrace();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            startCrop(ImagePicker.cameraImagePath);
        }
    }

    /**
     * Inflated without a parent; the base class places the view.
     */
    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_mine_space, null, false);
    }

    @Override
    public void onDestroy() {
        // Both callbacks are created together in initCallbacks, so one null check covers both.
        if (userCallback != null) {
            userCallback.unregister();
            homeCallback.unregister();
        }
        // Drops a refresh still pending from onResume.
        getContainer().removeCallbacks(refreshTask);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume is skipped because initViewOnAnimEnd already loads the profile. Each
        // later resume loads at once and posts one more delayed load.
        if (firstResume) {
            firstResume = false;
        } else {
            loadUser();

            getContainer().postDelayed(refreshTask, DalvaTecApplication.refreshDelay);
        }
    }
}
