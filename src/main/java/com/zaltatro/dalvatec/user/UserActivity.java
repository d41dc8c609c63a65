/*
 * Shows a user's profile page: a header with avatar, name, counts and, for other users, a follow
 * button, above a three-column grid of that user's videos. initViewOnAnimEnd reads the user from
 * the intent, decides whether it is the signed-in user, then builds and refreshes the grid list
 * over videoList and videoAdapter. When onUserInfoLoaded gets a successful reply, it refills
 * videoList in place, stores userData and calls setupHeader, which builds the header on its first
 * call and rebinds it on every call. onUserInfoEdited patches userData for the signed-in user and
 * rebinds the header. videoList is the one list instance shared by the adapter and the list
 * template, and the header reads userData both when it binds and when it handles clicks.
 */
package com.zaltatro.dalvatec.user;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.entity.SimpleUserInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.fragment.PosterItemAdapter;
import com.zaltatro.dalvatec.user.fragment.EditProfileFragment;
import com.zaltatro.dalvatec.user.fragment.FansFocusFragment;
import com.zaltatro.dalvatec.user.fragment.GuestFragment;
import com.zaltatro.dalvatec.user.fragment.UserBigIconFragment;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.dalvatec.utils.SpanBuilder;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.zaltatro.dalvatec.view.TitleBarView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class UserActivity extends BaseDalvatecActivity implements View.OnClickListener {
    private DalvaTecRecyclerView recyclerView;
    private TitleBarView titleBar;
    /**
     * Stays null until setupHeader first runs. From then on it is the single header instance,
     * which later loads and edits only rebind.
     */
    private BaseViewHolder<ResultUserInfo.data> headerHolder;
    /**
     * Chooses the header layout, and whether the name opens the edit page or a follow button is
     * wired. It also decides whether profile edits are applied.
     */
    private boolean isSelf;
    private int userId;
    /**
     * Null until a successful load whose body has data. The title bar's right button and the
     * header's click handlers read it.
     */
    private ResultUserInfo.data userData;
    /**
     * Cleared and refilled in place, never reassigned, because the adapter and the list template
     * hold this same reference.
     */
    final ArrayList<VideoInfo> videoList = new ArrayList();

    /**
     * Must run only after userData is set: the header's initViews reads userData for the follow
     * tag, and bindData reads its logo fields. onUserInfoLoaded calls this only when userData is
     * non-null.
     */
    private void setupHeader() {
        if (this.headerHolder == null) {
            UltimateRecyclerView.CustomRelativeWrapper headerContainer = new UltimateRecyclerView.CustomRelativeWrapper(this);
            final int layoutRes = this.isSelf ? R.layout.fragment_user_page_header_dalvatec : R.layout.fragment_person_page_header_dalvatec;
            // With attachToRoot true, inflate returns headerContainer itself. So itemView is the
            // wrapper that is later handed to the adapter as its header.
            this.headerHolder = new BaseViewHolder<ResultUserInfo.data>(LayoutInflater.from(this).inflate(layoutRes, headerContainer, true)) {
                private GifImageView backgroundView;
                private TextView descView;
                private TextView fansNumView;
                private TextView followButton;
                private TextView followNumView;
                private SimpleDraweeView iconView;
                private TextView idView;
                private TextView nameView;
                private TextView playNumView;

                // type 0 is opened from the follow count and type 1 from the fan count. The page
                // also gets the profile's userId.
                private void openFansFocus(int type) {
                    FansFocusFragment fragment = new FansFocusFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", UserActivity.this.userId);
                    bundle.putInt("list_type_param", type);
                    fragment.setArguments(bundle);
                    UserActivity.this.getPageFragmentHelper().pushPage(fragment);
                }

                // Counts of ten thousand or more are shown in units of 10,000 ("W").
                private String formatCount(int num) {
                    // Integer division is above zero only for 10000 and up. 12345 gives 1.2345,
                    // shown as "1.2W", while 9999 stays "9999". 99999 rounds up to "10.0W". The
                    // decimal sign follows the default locale, because String.format is used
                    // without one.
                    if (num / 10000 > 0) {
                        return String.format("%.1fW", num / 10000.0f);
                    }
                    return String.valueOf(num);
                }

                // All three count setters build the same styled text: the formatted number at 15
                // dp in title_dark, then a label. Only the target view and the label differ.
                private void setLikeCount(int num) {
                    CharSequence numStr = SpanBuilder.create(formatCount(num)).setTextSize(FormatUtils.dpToPx(15.0f)).setColor(UserActivity.this.getResources().getColor(R.color.title_dark)).append(" 获赞").build();
                    this.playNumView.setText(numStr);
                }

                private void setFansCount(int num) {
                    CharSequence numStr = SpanBuilder.create(formatCount(num)).setTextSize(FormatUtils.dpToPx(15.0f)).setColor(UserActivity.this.getResources().getColor(R.color.title_dark)).append(" 粉丝").build();
                    this.fansNumView.setText(numStr);
                }

                private void setFollowCount(int num) {
                    CharSequence numStr = SpanBuilder.create(formatCount(num)).setTextSize(FormatUtils.dpToPx(15.0f)).setColor(UserActivity.this.getResources().getColor(R.color.title_dark)).append(" 关注").build();
                    this.followNumView.setText(numStr);
                }

                // The avatar comes from the activity's userData rather than from getData(), but
                // both call sites pass userData, so they are the same object. The full logo is
                // preferred, and the thumbnail is used when the full one is empty.
                @Override
                protected void bindData() {
                    String iconUrl;
                    ResultUserInfo.data data = getData();
                    if (TextUtils.isEmpty(UserActivity.this.userData.getLogo_image_addr())) {
                        iconUrl = UserActivity.this.userData.getLogo_thumb_image_addr();
                    } else {
                        iconUrl = UserActivity.this.userData.getLogo_image_addr();
                    }
                    // When both logo fields are empty, the thumbnail value is null, the image is
                    // left unchanged, and whatever was shown before stays.
                    if (iconUrl != null) {
                        this.iconView.setImageURI(iconUrl);
                    }
                    this.nameView.setText(data.getNickname());

                    String desc = data.getDescription();
                    if (TextUtils.isEmpty(desc)) {
                        this.descView.setText(R.string.homepage_user_signHint);
                    } else {
                        this.descView.setText(desc);
                    }
                    this.idView.setText(String.format("ID:%d", data.getAccount_id()));
                    setLikeCount(data.getLike_cnt());
                    setFansCount(data.getFans_count());
                    setFollowCount(data.getAttention_count());
                    // followButton exists only on another user's header, so the signed-in user's
                    // own header skips this block.
                    if (this.followButton != null) {
                        boolean status;
                        // The tag is the SearchUser built in initViews. Followed with is_fan 1
                        // shows the mutual label, followed alone shows the followed label, and
                        // anything else shows the follow label.
                        SearchUser user = (SearchUser) this.followButton.getTag();
                        if (user.is_noticed == 1) {
                            status = true;
                        } else {
                            status = false;
                        }
                        if (status) {
                            if (user.is_fan == 1) {
                                this.followButton.setText("互关");
                            } else {
                                this.followButton.setText("已关注");
                            }
                        } else {
                            this.followButton.setText("十 关注");
                        }
                    }
                }

                @Override
                public void initViews() {
                    // One listener is shared by every clickable header view and dispatches on the
                    // view id.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        // Created on the first like-count click and reused afterwards. The
                        // isShowing check keeps a second click from showing it again while it is
                        // open.
                        public com.zaltatro.dalvatec.dialog.UserDialog likeCountDialog;

                        @Override
                        public void onClick(View v) {
                            boolean status;
                            switch (v.getId()) {
                                case R.id.user_icon:
                                    UserBigIconFragment bigIcon = new UserBigIconFragment();
                                    // Passes the same URL choice as bindData: the full logo, or
                                    // the thumbnail when that is empty.
                                    FragmentArgsBuilder.of(bigIcon).withString("key_user_big_icon",
                                            TextUtils.isEmpty(UserActivity.this.userData.getLogo_image_addr()) ? UserActivity.this.userData.getLogo_thumb_image_addr() : UserActivity.this.userData.getLogo_image_addr())
                                            .build();
                                    UserActivity.this.getPageFragmentHelper().pushPage(bigIcon);
                                    break;
                                case R.id.user_name:
                                    EditProfileFragment pageEdit = new EditProfileFragment();
                                    FragmentArgsBuilder.of(pageEdit).withParcelable("user", UserActivity.this.userData).build();
                                    UserActivity.this.getPageFragmentHelper().pushPage(pageEdit);
                                    break;
                                case R.id.user_playNum:
                                    if (this.likeCountDialog == null) {
                                        this.likeCountDialog = new com.zaltatro.dalvatec.dialog.UserDialog(UserActivity.this);
                                    }
                                    if (!this.likeCountDialog.isShowing()) {
                                        this.likeCountDialog.show(UserActivity.this.userData.getLike_cnt(), UserActivity.this.userData.getNickname());
                                        break;
                                    }
                                    break;
                                // Does nothing unless requireSession returns true. The self check
                                // compares the session id with the account_id stored in the
                                // button's tag.
                                case R.id.user_follow:
                                    if (UserSession.requireSession()) {
                                        SearchUser data = (SearchUser) followButton.getTag();
                                        if (UserSession.getUserId() == data.account_id) {
                                            ToastHelper.showLongText("自己不能关注自己哦~");
                                            break;
                                        }
                                        if (data.is_noticed == 1) {
                                            status = true;
                                        } else {
                                            status = false;
                                        }
                                        // The button flips to its new look before the request is
                                        // sent. Following, it shows the follow label in red and
                                        // calls attentionCancel. Otherwise it shows the followed
                                        // label in grey and calls attentionAdd. Both calls use
                                        // GuestFragment's hash code as their tag, the same tag the
                                        // video list uses.
                                        if (status) {
                                            followButton.setText("十 关注");
                                            followButton.setTextColor(Color.parseColor("#FF3E77"));
                                            followButton.setBackgroundResource(R.drawable.bg_btn_red_bound_radius);
                                            UserActivity.this.getModel(HomeModel.class).attentionCancel(GuestFragment.class.hashCode(), 0, 0, UserSession.getUserId(), data);
                                            break;
                                        }
                                        followButton.setText("已关注");
                                        followButton.setTextColor(Color.parseColor("#666666"));
                                        followButton.setBackgroundResource(R.drawable.bg_btn_grey_radius);
                                        UserActivity.this.getModel(HomeModel.class).attentionAdd(GuestFragment.class.hashCode(), 0, 0, UserSession.getUserId(), data);
                                        break;
                                    }
                                    break;
                                case R.id.user_followNum:
                                    openFansFocus(0);
                                    break;
                                case R.id.user_fansNum:
                                    openFansFocus(1);
                                    break;
                            }
                        }
                    };
                    // Full width, height from the content.
                    itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    this.backgroundView = (GifImageView) findView(R.id.user_background);
                    this.iconView = (SimpleDraweeView) findView(R.id.user_icon);
                    this.nameView = (TextView) findView(R.id.user_name);
                    this.idView = (TextView) findView(R.id.user_id);
                    this.descView = (TextView) findView(R.id.user_desc);
                    this.playNumView = (TextView) findView(R.id.user_playNum);
                    this.followNumView = (TextView) findView(R.id.user_followNum);
                    this.fansNumView = (TextView) findView(R.id.user_fansNum);
                    // Width is 0 until the first layout pass has measured the header, so the
                    // listener keeps waiting until then. It then removes itself, so later changes
                    // to the header's height do not resize the background.
                    itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Once the header has been measured, stretch the background over it.
                            int w = itemView.getWidth();
                            if (w != 0) {
                                itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                ViewGroup.LayoutParams lp = backgroundView.getLayoutParams();
                                lp.width = w;
                                lp.height = itemView.getHeight();
                                backgroundView.requestLayout();
                            }
                        }
                    });
                    // Only the signed-in user's name gets the edit icon and a click handler.
                    // Everyone else gets a follow button whose tag copies is_fan and is_noticed
                    // from userData and takes account_id from userId.
                    if (UserActivity.this.isSelf) {
                        this.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, UserActivity.this.getResources().getDrawable(R.drawable.personalpage_btn_edit), null);
                        this.nameView.setOnClickListener(clickListener);
                    } else {
                        this.followButton = (TextView) findView(R.id.user_follow);
                        this.followButton.setOnClickListener(clickListener);
                        SearchUser user = new SearchUser();
                        user.is_fan = UserActivity.this.userData.getIs_fan();
                        user.is_noticed = UserActivity.this.userData.getIs_noticed();
                        user.account_id = UserActivity.this.userId;
                        this.followButton.setTag(user);
                    }
                    this.iconView.setOnClickListener(clickListener);
                    this.playNumView.setOnClickListener(clickListener);
                    this.followNumView.setOnClickListener(clickListener);
                    this.fansNumView.setOnClickListener(clickListener);
                }
            };
            // This runs only when the header is first created.
            // onUserInfoLoaded fills videoList before calling setupHeader, so the tip reflects the
            // first load.
            this.headerHolder.itemView.findViewById(R.id.user_no_data_tips).setVisibility(this.videoList.isEmpty() ? View.VISIBLE : View.GONE);
            // Attached only on the first call, because this block runs only while headerHolder is
            // null.
            this.videoAdapter.setCustomHeaderView(headerContainer);
        }
        // On every call, including the first, the header is rebound with the current userData.
        if (this.userData != null) {
            this.headerHolder.bindData(0, this.userData);
        }
    }

    /**
     * The intent must carry a SearchUser under "bundle_at". Without it, reading account_id fails.
     */
    @Override
    public void initViewOnAnimEnd(View topView) {
        // Navigator.startUserActivity passes the user under "bundle_at".
        SearchUser user = (SearchUser) getIntent().getSerializableExtra("bundle_at");
        this.userId = user.account_id;
        // Comparing with the session's user id marks the page as the signed-in user's own. That
        // decides the header layout, the share icon and whether edits apply.
        this.isSelf = this.userId == UserSession.getUserId();
        this.titleBar = TitleBarHelper.with(this).setOnClickListener(this).build();
        if (this.isSelf) {
            ((ImageView) this.titleBar.getRightView()).setImageResource(R.drawable.personalpage_btn_share);
        }
        // The template gets an empty onRefreshResult. It loads pages of 20 from page 1 for this
        // userId into videoList, shown three per row through videoAdapter, with pull-to-refresh,
        // load-more and an empty view.
        this.recyclerView = new BaseTemplate<VideoInfo>(this, this.getModel(UserModel.class)) {
            @Override
            public void onRefreshResult(OkHttpData okHttpData) {
            }
        }.tag(GuestFragment.class.hashCode()).pageIndex(1).pageSize(20).param(this.userId).dataList(this.videoList).createGridList().setSpanCount(3).setAdapter(this.videoAdapter).setShowRefresh(true).setShowLoadMore(true).setShowEmpty(true).build();
        // Starts the first load right after the list is built.
        this.recyclerView.refresh();
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = FormatUtils.dpToPx(5.0f);
            int spanCount = 3;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 is the header; grid items start at 1.
                int pos = parent.getChildAdapterPosition(view);
                if (pos > 0) {
                    // With spacing 15 px, the columns get left/right insets of 15/5, 10/10 and
                    // 5/15. Every cell gives up 20 px, so the cells stay equal in width, and each
                    // gap between neighbours is 5+10 = 15 px.
                    int column = (pos - 1) % this.spanCount;
                    outRect.left = this.spacing - (this.spacing * column / this.spanCount);
                    outRect.right = ((column + 1) * this.spacing) / this.spanCount;
                    // Only the first row, positions 1 to 3, gets a top inset. Every row gets a
                    // bottom inset, so rows are one spacing apart.
                    if (pos - 1 < this.spanCount) {
                        outRect.top = this.spacing;
                    }
                    outRect.bottom = this.spacing;
                }
            }
        });
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_user_guest_page, null);
    }

    /**
     * The left button closes the page. The right button only shows a toast while userData is null
     * and does nothing once data has loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                return;
            case R.id.titlebar_right:
                if (this.userData == null) {
                    ToastHelper.showText("正在加载用户数据...");
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private final UserInterface userCallback = new UserInterface.UserCallback(this) {
        @Override
        public void onUserInfoEdited(OkHttpData<ResultJson<SimpleUserInfo>> data) {
            // Only a successful edit on the signed-in user's own page is applied.
            if (data.isSuccessful() && UserActivity.this.isSelf) {
                ResultJson<SimpleUserInfo> json = data.getBody();
                if (json != null && json.getData() != null) {
                    SimpleUserInfo simple = json.getData();
                    // Patches the loaded userData in place, so fields not in SimpleUserInfo, such
                    // as counts, follow flags and the video list, keep their loaded values. A
                    // reply that arrives before the first load is dropped.
                    if (UserActivity.this.userData != null) {
                        UserActivity.this.userData.setNickname(simple.nickname);
                        UserActivity.this.userData.setLocation(simple.location);
                        UserActivity.this.userData.setLocation_name(simple.location_name);
                        UserActivity.this.userData.setBirthday(simple.birthday);
                        UserActivity.this.userData.setDescription(simple.description);
                        UserActivity.this.userData.setGender(simple.gender);
                        UserActivity.this.userData.setLogo_image_addr(simple.logo_image_addr);
                        UserActivity.this.userData.setLogo_thumb_image_addr(simple.logo_thumb_image_addr);
                        if (UserActivity.this.headerHolder != null) {
                            UserActivity.this.headerHolder.bindData(0, UserActivity.this.userData);
                        }
                    }
                }
            }
        }

        @Override
        public void onUserInfoLoaded(OkHttpData<ResultUserInfo> data) {
            // Loading is finished whatever the outcome, so the refresh indicator and the loading
            // page never stay up after a reply.
            UserActivity.this.recyclerView.finishLoading();
            // This also runs on failure, before any error page is chosen.
            UserActivity.this.getTipsPageOperation().hideTipsPage();
            if (data.isSuccessful()) {
                List<VideoInfo> list;
                ResultUserInfo result = data.getBody();
                // A successful reply with no body leaves the list, the header and userData
                // unchanged.
                if (result != null) {
                    UserActivity.this.videoList.size();
                    // Cleared even when the body holds no data. notifyDataSetChanged below then
                    // shows an empty grid, and userData becomes null.
                    UserActivity.this.videoList.clear();
                    UserActivity.this.userData = result.getData();
                    if (UserActivity.this.userData != null) {
                        list = UserActivity.this.userData.getVideo_list();
                        if (list != null) {
                            // Only a non-empty list sets the flag; this method never sets it back
                            // to false.
                            if (list.size() > 0) {
                                UserActivity.this.recyclerView.setHasData(true);
                            }
                            UserActivity.this.videoList.addAll(list);
                        }
                        UserActivity.this.setupHeader();
                    }
                    UserActivity.this.videoAdapter.notifyDataSetChanged();
                    UserActivity.this.recyclerView.updateState();
                }
            } else if (data.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
                UserActivity.this.getTipsPageOperation().showNetworkErrorPage(UserActivity.this.recyclerView.getId());
            } else {
                UserActivity.this.getTipsPageOperation().showServiceErrorPage(UserActivity.this.recyclerView.getId());
            }
        }
    };
    /**
     * Field initializers run in source order, so videoList already exists when this adapter is
     * built. The adapter holds that same list.
     */
    private final AbstractHolderAdapter<VideoInfo> videoAdapter = new PosterItemAdapter(this.videoList);
}
