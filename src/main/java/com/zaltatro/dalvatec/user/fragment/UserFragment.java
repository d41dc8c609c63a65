/*
 * Shows the signed-in user's own profile page: avatar, name, description, like, fan and follow
 * counts, plus entry points into other pages. When the page animation ends, views are bound, click
 * listeners attached, callbacks created and the profile requested. The value stored in
 * PreferenceStore under "userId" decides between a login prompt and a UserModel request. UserModel
 * answers through the UserCallback, which fills the views and caches the profile in userInfo; a
 * LoginCallback clears that cache and reloads when login data is cleared. Every click goes through
 * onClick, which sends users without a session to the login screen first.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.UserDialog;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.setting.fragment.MySettingFragment;
import com.zaltatro.dalvatec.user.entity.NewFanNum;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.dalvatec.utils.Logger;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

/**
 * @Description: 我 页面
 */
public class UserFragment extends BaseDalvatecPageFragment implements View.OnClickListener {
    /**
     * View references filled by bindViews; they stay null until initViewOnAnimEnd runs, so the
     * count setters and the callbacks depend on that step having happened.
     */
    private SimpleDraweeView photoView;
    private TextView videoNumText, fansNumText, newFanNumText, followNumText;
    private TextView nameText, descText;
    private View fansNumLayout;
    /**
     * Created lazily on the first tap of the like count, then reused for later taps.
     */
    private UserDialog likeDialog;
    /**
     * Last successfully loaded profile; null before the first response and after login data is
     * cleared, and the homepage and like-dialog clicks do nothing while it is null.
     */
    private ResultUserInfo.data userInfo;

    @Override
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {
        super.onBaseViewCreate(view, savedInstanceState);
        getBarHelper().setStatusBarColor(-1);
    }

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        // The page needs no arguments, so any bundle is accepted.
        return true;
    }

    /**
     * Builds a two-line label with the number on the first line and a caption on the second; the
     * size and color spans cover only the caption. For example, count 42 gives "42\n获赞": s1 is 3
     * after "42\n", the buffer ends at 5, so the spans cover indices 3 to 5 and the number keeps
     * the default style.
     */
    public void setLikeCount(int count) {
        SpannableStringBuilder buffer = new SpannableStringBuilder();
        buffer.append(count + "\n");
        int s1 = buffer.length();
        buffer.append("获赞");
        // The true flag makes 11 a dip value rather than pixels.
        buffer.setSpan(new AbsoluteSizeSpan(11, true), s1, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buffer.setSpan(new ForegroundColorSpan(0xff666666), s1, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        videoNumText.setText(buffer);
    }

    /**
     * Plain number with no caption; onNewFanCount later overwrites this with its abbreviated form.
     */
    public void setFansCount(int count) {
        fansNumText.setText(String.valueOf(count));
    }

    /**
     * Same two-line layout and spans as setLikeCount, with a different caption.
     */
    public void setFollowCount(int count) {
        SpannableStringBuilder buffer = new SpannableStringBuilder();
        buffer.append(count + "\n");
        int s1 = buffer.length();

        buffer.append("关注");

        buffer.setSpan(new AbsoluteSizeSpan(11, true), s1, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buffer.setSpan(new ForegroundColorSpan(0xff666666), s1, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        followNumText.setText(buffer);
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        // bindViews must come first, because initCallbacks' handlers and loadUserInfo write
        // straight into the bound views.
        bindViews();
        bindClickListeners();
        initCallbacks();
        loadUserInfo();
    }

    /**
     * Each of these ids routes to onClick below; user_videoNum gets its listener in bindViews
     * instead.
     */
    private void bindClickListeners() {
        findViewById(R.id.my_setting).setOnClickListener(this);
        findViewById(R.id.user_colection).setOnClickListener(this);
        findViewById(R.id.user_draft).setOnClickListener(this);
        findViewById(R.id.user_followNum).setOnClickListener(this);
        findViewById(R.id.relative).setOnClickListener(this);
        findViewById(R.id.user_photo).setOnClickListener(this);
        findViewById(R.id.user_works).setOnClickListener(this);
        findViewById(R.id.find).setOnClickListener(this);
        findViewById(R.id.user_fansNum_rl).setOnClickListener(this);
        findViewById(R.id.user_video).setOnClickListener(this);
        findViewById(R.id.user_gifs).setOnClickListener(this);
        findViewById(R.id.user_myLikesNum).setOnClickListener(this);
        findViewById(R.id.babu_video_record).setOnClickListener(this);
    }

    private void bindViews() {
        photoView = (SimpleDraweeView) findViewById(R.id.user_photo);
        videoNumText = (TextView) findViewById(R.id.user_videoNum);
        videoNumText.setOnClickListener(this);
        fansNumText = (TextView) findViewById(R.id.user_fansNum);
        newFanNumText = (TextView) findViewById(R.id.new_fan_num);
        fansNumLayout = findViewById(R.id.user_fansNum_rl);
        followNumText = (TextView) findViewById(R.id.user_followNum);
        nameText = (TextView) findViewById(R.id.user_name);
        descText = (TextView) findViewById(R.id.user_desc);
    }

    /**
     * Both callbacks are built in initCallbacks and kept in fields for the life of the fragment.
     */
    private LoginInterface loginCallback;
    private UserInterface userCallback;

    private void initCallbacks() {
        // When login data is cleared, the cached profile is dropped and loadUserInfo runs again,
        // which zeroes the counts and shows the login prompt if "userId" is no longer stored.
        loginCallback = new LoginInterface.LoginCallback(this) {
            @Override
            public void onLoginDataCleared() {
                userInfo = null;
                loadUserInfo();
            }
        };

        userCallback = new UserInterface.UserCallback(this) {
            @Override
            public void onOwnUserInfoLoaded(OkHttpData<ResultUserInfo> data) {
                // A null result is ignored. A failed response shows its error text as a toast. A
                // successful response whose body or data is null leaves the views as loadUserInfo
                // reset them.
                if (data == null) {
                    return;
                }
                if (data.isSuccessful()) {
                    ResultUserInfo resultUserInfo = data.getBody();
                    if (resultUserInfo != null) {
                        userInfo = resultUserInfo.getData();
                        if (userInfo != null) {
                            nameText.setText(userInfo.getNickname());
                            // A null or empty description is replaced by a fixed placeholder line.
                            if (TextUtils.isEmpty(userInfo.getDescription())) {
                                descText.setText("本宝宝不愿介绍自己~");
                            } else {
                                descText.setText(userInfo.getDescription());
                            }
                            setLikeCount(userInfo.getLike_cnt());
                            setFollowCount(userInfo.getAttention_count());
                            // The full-size avatar address is preferred; the thumbnail address is
                            // used only when it is empty.
                            if (!TextUtils.isEmpty(userInfo.getLogo_image_addr())) {
                                photoView.setImageURI(userInfo.getLogo_image_addr());
                            } else {
                                photoView.setImageURI(userInfo.getLogo_thumb_image_addr());
                            }
                        }
                    }
                } else {
                    ToastHelper.showText(data.getErrorText());
                }
            }

            @Override
            public void onNewFanCount(NewFanNum count) {
                if (count.total_new > 0) {
                    newFanNumText.setVisibility(View.VISIBLE);
                } else {
                    newFanNumText.setVisibility(View.GONE);
                }
                if (count.total_new > 999) {
                    newFanNumText.setText("999+");
                } else {
                    newFanNumText.setText(String.valueOf(count.total_new));
                }
                // Totals above 9999 are shown in units of ten thousand with one decimal and a W
                // suffix: 12345 becomes 12345 / 10000f = 1.2345, formatted as "1.2W"; 9999 itself
                // is shown as is.
                String text1 = count.total_count > 9999 ? String.format("%.1fW", count.total_count / 10000f) : String.valueOf(count.total_count);
                fansNumText.setText(text1);
            }
        };
    }

    /**
     * Clears counts and avatar first so a previous user's values don't remain. A missing "userId"
     * (default -1) shows the login prompt; otherwise UserModel is asked for the own account, and
     * the answer lands in onOwnUserInfoLoaded.
     */
    private void loadUserInfo() {
        setLikeCount(0);
        setFansCount(0);
        setFollowCount(0);
        // The cast picks the String overload of setImageURI, since a bare null would be ambiguous
        // between overloads.
        photoView.setImageURI((String) null);

        int userId = PreferenceStore.getInt("userId", -1);
        if (userId == -1) {
            nameText.setText("登录");
            descText.setText("立即登录查看我的主页，让朋友们可以找我");
        } else {
            getModel(UserModel.class).ownerAccount(userId);
        }
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        // Inflated without a parent; the base fragment attaches the returned view.
        return inflater.inflate(R.layout.fragment_user, null);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // No case below runs without a session; the tap opens login instead, whatever the view.
        boolean hasSession = UserSession.hasSession();
        if (!hasSession) {
            Navigator.startLoginActivity(getContext());
        } else {
            switch (id) {
                case R.id.my_setting: {
                    StatisticsUtils.onEvent(R.string.V100_me_settings_click);
                    getPageFragmentHelper().pushPage(new MySettingFragment());
                }
                break;
                case R.id.user_colection: {
                    if (UserSession.hasSession()) {
                        getPageFragmentHelper().pushPage(new CollectionFragment());
                    } else {
                        Navigator.startLoginActivity(ContextHolder.getAppContext());
                    }
                }
                break;
                case R.id.user_draft: {
                    StatisticsUtils.onEvent(R.string.V100_me_drafts_click);
                    getPageFragmentHelper().pushPage(new DraftBoxFragment());
                }
                break;
                case R.id.user_followNum: {
                    // FansFocusFragment takes the user id and a list type; this entry passes 0,
                    // while the fans layout passes 1.
                    FansFocusFragment focusFragment = new FansFocusFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", UserSession.getUserId());
                    bundle.putInt("list_type_param", 0);
                    focusFragment.setArguments(bundle);
                    getPageFragmentHelper().pushPage(focusFragment);
                }
                break;
                // The header row and the avatar both open the personal space, but only once a
                // profile has loaded; the id is re-read from PreferenceStore, and -1 falls back to
                // login.
                case R.id.relative:
                case R.id.user_photo: {
                    if (userInfo != null) {
                        StatisticsUtils.onEvent(R.string.V100_me_homepage_click);
                        int userId = PreferenceStore.getInt("userId", -1);
                        if (userId == -1) {
                            //未登录
                            Navigator.startLoginActivity(getContext());
                        } else {
                            Log.e("z", "toPage");
                            Navigator.startMineSpace(getContext(), userId, userInfo.getNickname());
                        }
                    }
                }
                break;
                case R.id.user_works:
                case R.id.user_video: {
                    // The works page receives the user id under "id"; the gifs page below uses its
                    // own key, which UserGifsFragment requires in isArgumentsValid.
                    UserWorksFragment fragment = new UserWorksFragment();
                    FragmentArgsBuilder.of(fragment).withInt("id", UserSession.getUserId()).build();
                    getPageFragmentHelper().pushPage(fragment);
                }
                break;
                case R.id.user_gifs: {
                    UserGifsFragment userGifsFragment = new UserGifsFragment();
                    FragmentArgsBuilder.of(userGifsFragment).withInt("gif_user_gifs_user_id", UserSession.getUserId()).build();
                    getPageFragmentHelper().pushPage(userGifsFragment);
                }
                break;
                case R.id.user_fansNum_rl: {
                    Logger.debug("cjy", "----UserProvider:" + UserSession.getUserId());
                    StatisticsUtils.onEvent(R.string.V100_me_people_like_me_click);
                    FansFocusFragment focusFragment = new FansFocusFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", UserSession.getUserId());
                    bundle.putInt("list_type_param", 1);
                    focusFragment.setArguments(bundle);
                    getPageFragmentHelper().pushPage(focusFragment);
                }
                break;
                case R.id.user_myLikesNum: {
                    // Passes the same arguments as the follow-count entry, then logs its own
                    // statistics event after pushing the page.
                    FansFocusFragment focusFragment = new FansFocusFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", UserSession.getUserId());
                    bundle.putInt("list_type_param", 0);
                    focusFragment.setArguments(bundle);
                    getPageFragmentHelper().pushPage(focusFragment);

                    StatisticsUtils.onEvent(R.string.V134_me_like_list_click);
                }
                break;
                case R.id.user_videoNum: {
                    // The dialog opens only when it is not already showing and a profile has
                    // loaded, showing the like count and nickname from userInfo.
                    if (likeDialog == null) {
                        likeDialog = new UserDialog(getActivity());
                    }
                    if (!likeDialog.isShowing() && userInfo != null) {
                        likeDialog.show(userInfo.getLike_cnt(), userInfo.getNickname());
                    }
                }
                break;
                case R.id.babu_video_record:
                    // This entry opens no page here; it hands the activity to
                    // Navigator.clearSession.
                    Navigator.clearSession(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        if (!hide) {
            int userId = PreferenceStore.getInt("userId", -1);
            if (userId == -1) {
                setLikeCount(0);
                setFansCount(0);
                setFollowCount(0);
                nameText.setText("登录");
                descText.setText("立即登录查看我的主页，让朋友们可以找我");
            } else {
                getModel(UserModel.class).ownerAccount(userId);
            }
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the new-fan badge and fan total are re-queried each time the
        // page returns; the answer arrives in onNewFanCount.
        super.onResume();
        Log.e("z", "user onResume");
        //查询是否有新的粉丝
        getModel(UserModel.class).getNewFansNum(UserSession.getUserId());
    }
}
