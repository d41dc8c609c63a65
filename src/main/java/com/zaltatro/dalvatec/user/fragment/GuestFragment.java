/*
 * Shows a user's profile page: a header with avatar, name, signature and like, follow and fan
 * counts above a three-column grid of that user's videos. isArgumentsValid fixes the user id and
 * whether the page belongs to the signed-in user, which picks the header layout and whether the
 * name opens profile editing or a follow button appears. initViewOnAnimEnd builds the paged grid
 * over the shared videos list and starts a refresh. userCallback.onUserInfoLoaded refills that
 * list, stores userData and builds or rebinds the header. A later profile-edit result is copied
 * into userData and rebinds the header in place.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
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
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.dialog.UserDialog;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.entity.SimpleUserInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.dalvatec.utils.SpanBuilder;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.zaltatro.dalvatec.view.TitleBarView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements the click listener so the title bar's left and right buttons are handled in onClick.
 */
public class GuestFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

    private DalvaTecRecyclerView recyclerView;
    /**
     * Set in isArgumentsValid; true when the signed-in user's id equals userId.
     */
    private boolean isSelf;
    /**
     * -1 marks a missing argument, which makes isArgumentsValid reject the page.
     */
    private int userId;
    private String userName;
    private TitleBarView titleBar;
    /**
     * Latest profile from a successful load; null until then, and read by the header binding and
     * its click handlers.
     */
    private ResultUserInfo.data userData;
    /**
     * Created once by setupHeader; while null, the header has not yet been added to the adapter.
     */
    private BaseViewHolder<ResultUserInfo.data> headerHolder;
    /**
     * The one list behind both videoAdapter and the BaseTemplate dataList; it is cleared and
     * refilled in place so both keep seeing the same object.
     */
    final ArrayList<VideoInfo> videos = new ArrayList<>();
    /**
     * Unregistered in onDestroy.
     */
    private final UserInterface.UserCallback userCallback = new UserInterface.UserCallback(this) {

        @Override
        public void onUserInfoEdited(OkHttpData<ResultJson<SimpleUserInfo>> response) {
            // Edits are applied only on the user's own page.
            if (response.isSuccessful() && isSelf) {
                ResultJson<SimpleUserInfo> body = response.getBody();
                if (body != null && body.getData() != null) {
                    SimpleUserInfo data = body.getData();
                    // Copies field by field into the existing object instead of replacing it, so
                    // counts, follow flags and the video list from the last load are kept.
                    if (userData != null) {
                        userData.setNickname(data.nickname);
                        userData.setLocation(data.location);
                        userData.setLocation_name(data.location_name);
                        userData.setBirthday(data.birthday);
                        userData.setDescription(data.description);
                        userData.setGender(data.gender);
                        userData.setLogo_image_addr(data.logo_image_addr);
                        userData.setLogo_thumb_image_addr(data.logo_thumb_image_addr);
                        // Rebinding position 0 pushes the edited values into the header views.
                        if (headerHolder != null) {
                            headerHolder.bindData(0, userData);
                        }
                    }
                }
            }
        }

        @Override
        public void onUserInfoLoaded(OkHttpData<ResultUserInfo> response) {
            // The refresh indicator and tips page are cleared before the success check, so they go
            // away on failures too.
            recyclerView.finishRefresh();
            Log.d("GuestFragment", "hideTipsPage");
            hideTipsPage();
            // isAdded stops a result that arrives after the fragment is detached from building the
            // header without a context.
            if (response.isSuccessful() && isAdded()) {
                ResultUserInfo body = response.getBody();
                if (body == null) {
                    return;
                }
                videos.size();
                // Cleared and refilled rather than reassigned, because the adapter and the list
                // template hold this same list.
                videos.clear();
                userData = body.getData();
                if (userData != null) {
                    List<VideoInfo> list = userData.getVideo_list();
                    if (list != null) {
                        // The has-data flag is only raised here; an empty list leaves it as it
                        // was.
                        if (list.size() > 0) {
                            recyclerView.setHasData(true);
                        }
                        videos.addAll(list);
                    }
                    // The header is built or rebound only when the response carries user data.
                    setupHeader();
                }
                // Runs even when userData is null, so a body without data leaves the grid empty.
                videoAdapter.notifyDataSetChanged();
                recyclerView.updateState();

            } else if (response.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
                showNetworkErrorPage(recyclerView.getId());
            } else {
                showServiceErrorPage(recyclerView.getId());
            }
        }
    };

    /**
     * First call inflates the header, wraps it and registers it with the adapter; every later call
     * only rebinds it with the current userData.
     */
    private void setupHeader() {
        if (headerHolder == null) {
            UltimateRecyclerView.CustomRelativeWrapper headerView = new UltimateRecyclerView.CustomRelativeWrapper(getContext());
            // The own-page layout has the editable name; the other-user layout has the follow
            // button.
            int headerId = isSelf ? R.layout.fragment_user_page_header_dalvatec : R.layout.fragment_person_page_header_dalvatec;
            // With attachToRoot true the inflater returns the wrapper itself, so the holder's
            // itemView is headerView and findView searches inside it.
            headerHolder = new BaseViewHolder<ResultUserInfo.data>(LayoutInflater.from(getContext()).inflate(headerId, headerView, true)) {
                private GifImageView backgroundView;
                private SimpleDraweeView iconView;
                private TextView nameText;
                private TextView idText;
                private TextView descText;
                private TextView likeText;
                private TextView followButton;
                private TextView followText;
                private TextView fansText;

                @Override
                protected void bindData() {
                    ResultUserInfo.data userData = getData();
                    // The full-size avatar is preferred; the thumbnail is used when the full
                    // address is empty.
                    String iconUrl = TextUtils.isEmpty(GuestFragment.this.userData.getLogo_image_addr())
                            ? GuestFragment.this.userData.getLogo_thumb_image_addr()
                            : GuestFragment.this.userData.getLogo_image_addr();

                    if (iconUrl != null) {
                        iconView.setImageURI(iconUrl);
                    }
                    nameText.setText(userData.getNickname());
                    String sign = userData.getDescription();
                    // An empty signature shows a hint string instead of blank text.
                    if (TextUtils.isEmpty(sign)) {
                        descText.setText(R.string.homepage_user_signHint);
                    } else {
                        descText.setText(sign);
                    }
                    // Prints the account number, e.g. 12345 becomes "ID:12345".
                    idText.setText(String.format("ID:%d", userData.getAccount_id()));

                    setLikeCount(userData.getLike_cnt());

                    setFansCount(userData.getFans_count());

                    setFollowCount(userData.getAttention_count());

                    // followButton is only looked up on another user's page, so this block is
                    // skipped on the own page.
                    if (followButton != null) {
                        SearchUser user = (SearchUser) followButton.getTag();
                        // The label comes from the SearchUser tag: is_noticed 1 with is_fan 1
                        // shows the mutual-follow label, is_noticed 1 alone the followed label,
                        // anything else the follow label.
                        boolean isFollowed = user.is_noticed == 1;
                        if (isFollowed) {
                            if (user.is_fan == 1) {
                                followButton.setText("互关");
                            } else {
                                followButton.setText("已关注");
                            }
                        } else {
                            followButton.setText("十 关注");
                        }
                    }
                }

                // Pushes the list page with this page's userId; listType 0 comes from the follow
                // count and 1 from the fan count.
                private void openFansFocus(int listType) {
                    FansFocusFragment fragment = new FansFocusFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", userId);
                    bundle.putInt("list_type_param", listType);
                    fragment.setArguments(bundle);
                    getPageFragmentHelper().pushPage(fragment);
                }

                // The three count setters share one style: the formatted number at 15dp in the
                // title_dark colour, followed by a plain label.
                private void setFollowCount(int followCount) {
                    SpannableStringBuilder followBuilder = SpanBuilder.create(formatCount(followCount))
                            .setTextSize(FormatUtils.dpToPx(15.0F))
                            .setColor(getResources().getColor(R.color.title_dark))
                            .append(" 关注").build();
                    followText.setText(followBuilder);
                }

                private void setFansCount(int fansCount) {
                    SpannableStringBuilder fansBuilder = SpanBuilder.create(formatCount(fansCount))
                            .setTextSize(FormatUtils.dpToPx(15.0F))
                            .setColor(getResources().getColor(R.color.title_dark))
                            .append(" 粉丝").build();
                    fansText.setText(fansBuilder);
                }

                private void setLikeCount(int likeCount) {
                    SpannableStringBuilder likeBuilder = SpanBuilder.create(formatCount(likeCount))
                            .setTextSize(FormatUtils.dpToPx(15.0F))
                            .setColor(getResources().getColor(R.color.title_dark))
                            .append(" 获赞").build();
                    likeText.setText(likeBuilder);
                }

                // Counts of ten thousand and more are shown in units of "W" (ten thousand)
                private String formatCount(int count) {
                    // Integer division tests the threshold: 9999 gives 0 and prints "9999"; 123456
                    // gives 12 and prints 12.3456 as "12.3W".
                    return count / 10000 > 0 ? String.format("%.1fW", count / 10000.0F) : String.valueOf(count);
                }

                @Override
                public void initViews() {
                    // Full width, height from content, matching the RelativeLayout wrapper the
                    // header sits in.
                    itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));

                    backgroundView = (GifImageView) findView(R.id.user_background);

                    iconView = (SimpleDraweeView) findView(R.id.user_icon);
                    nameText = (TextView) findView(R.id.user_name);
                    idText = (TextView) findView(R.id.user_id);
                    descText = (TextView) findView(R.id.user_desc);
                    likeText = (TextView) findView(R.id.user_playNum);
                    followText = (TextView) findView(R.id.user_followNum);
                    fansText = (TextView) findView(R.id.user_fansNum);

                    // Waits for the first layout that gives the header a non-zero width, then
                    // sizes the background to the whole header; removing the listener first stops
                    // it resizing on every later layout pass.
                    itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int layoutWidth = itemView.getWidth();
                            if (layoutWidth != 0) {
                                itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
                                params.width = layoutWidth;
                                params.height = itemView.getHeight();
                                backgroundView.requestLayout();
                            }
                        }
                    });

                    // One listener serves every header view and dispatches on the clicked view's
                    // id.
                    View.OnClickListener listener = new View.OnClickListener() {

                        // Created on the first like-count tap and reused afterwards.
                        public UserDialog actionDialog;

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.user_playNum:
                                    if (actionDialog == null) {
                                        actionDialog = new UserDialog(getActivity());
                                    }
                                    // The showing check keeps repeated taps from reopening the
                                    // dialog while it is up.
                                    if (!actionDialog.isShowing()) {
                                        actionDialog.show(userData.getLike_cnt(), userData.getNickname());
                                    }
                                    break;
                                case R.id.user_icon:
                                    UserBigIconFragment fragment = new UserBigIconFragment();
                                    // Same avatar choice as in bindData: full image unless empty,
                                    // else the thumbnail.
                                    String iconUrl = TextUtils.isEmpty(userData.getLogo_image_addr())
                                            ? userData.getLogo_thumb_image_addr()
                                            : userData.getLogo_image_addr();
                                    FragmentArgsBuilder.of(fragment).withString("key_user_big_icon", iconUrl).build();
                                    getPageFragmentHelper().pushPage(fragment);
                                    break;
                                case R.id.user_followNum:
                                    openFansFocus(0);
                                    break;
                                case R.id.user_fansNum:
                                    openFansFocus(1);
                                    break;
                                // Only reachable on the own page, since the name gets this
                                // listener only when isSelf is true.
                                case R.id.user_name:
                                    EditProfileFragment profileFragment = new EditProfileFragment();
                                    FragmentArgsBuilder.of(profileFragment).withParcelable("user", userData).build();
                                    getPageFragmentHelper().pushPage(profileFragment);
                                    break;

                                case R.id.user_follow:
                                    // Nothing happens unless requireSession returns true.
                                    if (UserSession.requireSession()) {
                                        SearchUser user = (SearchUser) followButton.getTag();
                                        // The tag's account_id is the page's userId, so this
                                        // blocks following oneself.
                                        if (UserSession.getUserId() == user.account_id) {
                                            ToastHelper.showLongText("自己不能关注自己哦~");
                                            return;
                                        }
                                        // The button's look changes before the request is sent,
                                        // and the tag's SearchUser is handed to the model call
                                        // with the same tag the list template uses.
                                        boolean isFollowed = user.is_noticed == 1;
                                        if (isFollowed) {
                                            followButton.setText("十 关注");
                                            followButton.setTextColor(Color.parseColor("#FF3E77"));
                                            followButton.setBackgroundResource(R.drawable.bg_btn_red_bound_radius);
                                            getModel(HomeModel.class).attentionCancel(GuestFragment.class.hashCode(), 0, 0, UserSession.getUserId(), user);
                                        } else {
                                            followButton.setText("已关注");
                                            followButton.setTextColor(Color.parseColor("#666666"));
                                            followButton.setBackgroundResource(R.drawable.bg_btn_grey_radius);
                                            getModel(HomeModel.class).attentionAdd(GuestFragment.class.hashCode(), 0, 0, UserSession.getUserId(), user);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    // The own page gets an edit icon on the name; other pages get the follow
                    // button.
                    if (isSelf) {
                        nameText.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                getResources().getDrawable(R.drawable.personalpage_btn_edit),
                                null);
                        nameText.setOnClickListener(listener);
                    } else {
                        followButton = (TextView) findView(R.id.user_follow);
                        followButton.setOnClickListener(listener);
                        // The tag holds the follow flags from userData and the page's userId;
                        // bindData and the click handler both read it. setupHeader is only reached
                        // from onUserInfoLoaded with a non-null userData.
                        SearchUser searchUser = new SearchUser();
                        searchUser.is_fan = userData.getIs_fan();
                        searchUser.is_noticed = userData.getIs_noticed();
                        searchUser.account_id = userId;
                        followButton.setTag(searchUser);
                    }
                    iconView.setOnClickListener(listener);
                    likeText.setOnClickListener(listener);
                    followText.setOnClickListener(listener);
                    fansText.setOnClickListener(listener);
                }
            };
            // Decided once, when the header is created: the no-data tip shows only if the video
            // list is empty at that moment.
            headerHolder.itemView.findViewById(R.id.user_no_data_tips).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
            videoAdapter.setCustomHeaderView(headerView);
        }
        // Rebinds on every call, including the first, so a fresh header is filled straight away.
        if (userData != null) {
            headerHolder.bindData(0, userData);
        }
    }

    /**
     * Field initialisers run in order, so videos already exists when the adapter is created over
     * it.
     */
    private final AbstractHolderAdapter<VideoInfo> videoAdapter = new PosterItemAdapter(videos);

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // A missing user id reads as -1; isSelf is worked out here, before any view is built.
        userId = arguments.getInt("user_id_tag", -1);
        userName = arguments.getString("user_name_tag");
        isSelf = UserSession.peekUserId() == userId;
        return userId != -1;
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        // This fragment receives the title bar clicks; only the own page swaps the right icon for
        // a share icon.
        titleBar = TitleBarHelper.with(this)
                .setOnClickListener(this)
                .build();
        if (isSelf) {
            ImageView rightView = (ImageView) titleBar.getRightView();
            rightView.setImageResource(R.drawable.personalpage_btn_share);
        }

        // Configures paging from page 1 in steps of 20 with userId as the request parameter,
        // filling videos in a three-column grid with refresh, load-more and empty views;
        // onRefreshResult does nothing.
        recyclerView = new BaseTemplate<VideoInfo>(this, getModel(UserModel.class)) {

            @Override
            public void onRefreshResult(OkHttpData response) {
                // no-op
            }
        }.tag(GuestFragment.class.hashCode())
                .pageIndex(1)
                .pageSize(20)
                .param(userId)
                .dataList(videos)
                .createGridList()
                .setSpanCount(3)
                .setAdapter(videoAdapter)
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .setShowEmpty(true)
                .build();
        // Starts the first load as soon as the list is built.
        recyclerView.refresh();

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = FormatUtils.dpToPx(5.0F);
            int spanCount = 3;

            // Position 0 is the header; the rest share the spacing evenly across the grid columns
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adapter position 0 is the header and gets no offsets; the check also skips a
                // view with no adapter position.
                int position = parent.getChildAdapterPosition(view);
                if (position > 0) {
                    --position;
                    int column = position % spanCount;
                    // Example with spacing 15px: column 0 gets left 15, right 5; column 1 left 10,
                    // right 10; column 2 left 5, right 15, so every gap between cells and both
                    // outer edges come to 15px.
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;
                    // Only the first row of items gets top spacing; later rows rely on the bottom
                    // spacing of the row above.
                    if (position < spanCount) {
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing;
                }
            }
        });
    }


    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        // Inflated without a parent; the base fragment places the returned view.
        return inflater.inflate(R.layout.fragment_user_guest_page, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                // The left button closes this page, or the activity if no page is left to pop.
                popPageOrFinish();
                break;
            case R.id.titlebar_right:
                // The right button only reports that data is still loading when userData is null.
                if (userData == null) {
                    ToastHelper.showText("正在加载用户数据...");
                }
                break;

        }
    }


    @Override
    public void onDestroy() {
        // Unregisters the callback before the fragment is torn down, so a late response no longer
        // reaches it.
        userCallback.unregister();
        super.onDestroy();
    }
}
