/*
 * Shows one video's detail page: a header with the video, a list of hot and new comments, and an
 * input for posting comments or replies. initViewOnAnimEnd binds the views, builds a refreshable
 * list over the shared comments list, and asks the home model for the video detail. Results come
 * back through homeCallback, which fills the top bar, the header and the comments. The comment
 * input's tag holds the comment being replied to, or null for a top-level comment, and sendComment
 * reads it to pick the request. videoInfo stays null until a successful result arrives, so
 * posting, replying and following do nothing before then.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.app_framework.BaseApplication;
import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.TypedItemAdapter;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.home.comment.CommentCallback;
import com.zaltatro.dalvatec.home.entity.CommentListInfo;
import com.zaltatro.dalvatec.home.holder.ViewDetailHeadViewHolder;
import com.zaltatro.dalvatec.home.holder.ViewDetailItemViewHolder;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.CommentInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailFragment extends BaseDalvatecPageFragment implements CommentCallback {

  @BindView(R.id.user_photo)
  SimpleDraweeView mPhotoView;

  @BindView(R.id.user_video_background)
  SimpleDraweeView mBackgroundView;

  @BindView(R.id.user_name)
  TextView mNickNameView;

  @BindView(R.id.video_attention)
  TextView mAttentionView;

  @BindView(R.id.video_comment_text)
  EditText mCommentTextView;

  private DalvaTecRecyclerView recyclerView;
  private ViewDetailHeadViewHolder headerHolder;
  private UltimateRecyclerviewViewHolder footerHolder;
  private VideoInfo videoInfo;
  /**
   * Text saved when the input's parent layout grows downward; showCommentInput puts it back when
   * the input is reopened for the same target.
   */
  private String commentDraft;

  /**
   * -1 means no id was passed, and isArgumentsValid rejects it.
   */
  private int videoId = -1;
  /**
   * Shared with the adapter and with the list template through dataList. A comment at list index i
   * sits at adapter position i + 1 because the header takes position 0.
   */
  private final List<CommentInfo> comments = new ArrayList<>();
  private final TypedItemAdapter<CommentInfo> commentAdapter = new TypedItemAdapter<CommentInfo>(comments) {

    private final int itemType = 100;
    private final int headerType = 101;
    private final int footerType = 102;

    // one header and one footer around the comments
    @Override
    public int getAdapterItemCount() {
      // For example, 3 comments give 5 positions: header at 0, comments at 1 to 3, footer at 4.
      return super.getAdapterItemCount() + 2;
    }

    @Override
    protected int resolveViewType(int position) {
      if (position == 0) {
        return headerType;
      } else if (position > comments.size()) {
        return footerType;
      }
      return itemType;
    }

    @Override
    protected UltimateRecyclerviewViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
      UltimateRecyclerviewViewHolder holder = null;
      switch (viewType) {
        case itemType:
          holder = new ViewDetailItemViewHolder(inflater.inflate(R.layout.fragment_video_detail_item, null), VideoDetailFragment.this);
          break;
        case headerType:
          // The header and footer holders are single instances created in initViewOnAnimEnd, so
          // they must exist before the adapter creates holders.
          holder = headerHolder;
          break;
        case footerType:
          holder = footerHolder;
          break;
      }
      return holder;
    }

    @Override
    protected void bindItem(UltimateRecyclerviewViewHolder holder, int position) {
      if (holder instanceof ViewDetailItemViewHolder) {
        // Subtracts one to skip the header; position 1 binds comments.get(0).
        holder.onBindView(getItem(position - 1));
      }
    }
  };

  private void sendComment() {
    String comment = mCommentTextView.getText().toString().trim();
    if (TextUtils.isEmpty(comment)) {
      ToastHelper.showText("评论不能为空");
      return;
    }
    if (videoInfo != null) {
      // The tag is set by showCommentInput.
      CommentInfo parent = (CommentInfo) mCommentTextView.getTag();
      if (parent == null) {
        // A top-level comment is addressed to the video's publisher with a last argument of 0. A
        // reply uses the parent comment's author and video id with 1.
        getModel(HomeModel.class).sendComment(String.valueOf(videoInfo.publisher_id),
            videoInfo.video_id, comment, 0);
      } else {
        String key = String.valueOf(parent.from_account_id);
        int videoId = parent.video_id;
        getModel(HomeModel.class).sendComment(key, videoId, comment, 1);
      }
      // The text is cleared and the keyboard hidden only when a request was sent; with no video
      // loaded the typed text stays.
      mCommentTextView.getText().clear();
      getPageHelper().hideSoftInput(mCommentTextView);
    }
  }

  public void refreshAttentionButton() {
    if (videoInfo == null) {
      return;
    }
    // is_noticed of 1 means followed; both the selected state and the label follow it.
    mAttentionView.setSelected(videoInfo.is_noticed == 1);
    mAttentionView.setText(videoInfo.is_noticed == 1 ? "已关注" : "关注");
  }

  private final HomeInterface homeCallback = new HomeInterface.HomeCallBack(this) {
    @Override
    public void showVideoDetail(VideoInfo video) {
      // Results for other videos are ignored.
      if (video.video_id == videoId) {
        headerHolder.updateStatus(video);
      }
    }

    @Override
    public void onUnfollowResult(int account_id, boolean success) {
      // attention() has already flipped is_noticed before the request. These results set the final
      // value, which stays the new value on success and goes back to the old one on failure.
      if (videoInfo.publisher_id == account_id) {
        if (success) {
          videoInfo.is_noticed = 0;
        } else {
          videoInfo.is_noticed = 1;
        }
        refreshAttentionButton();
      }
    }

    @Override
    public void onFollowResult(int accountId, boolean success) {
      if (videoInfo.publisher_id == accountId) {
        if (success) {
          videoInfo.is_noticed = 1;
        } else {
          videoInfo.is_noticed = 0;
          refreshAttentionButton();
        }
      }
    }

    @Override
    public void onVideoPageResult(int video_id, OkHttpData<ResultJson<VideoInfo>> body) {
      // Results for other video ids are ignored, as the same callback may receive them.
      if (videoId == video_id) {
        recyclerView.finishRefresh();

        if (body.isSuccessful()) {
          videoInfo = body.getBody().getData();
          if (videoInfo != null) {
            // All old comment rows, from position 1 after the header, are removed before new ones
            // go in, so a refresh replaces the list instead of adding to it.
            int removeCount = comments.size();
            comments.clear();
            if (removeCount > 0) {
              commentAdapter.notifyItemRangeRemoved(1, removeCount);
            }
            recyclerView.setRefreshing(true);
            refreshAttentionButton();
            mPhotoView.setImageURI(videoInfo.logo_image_addr);
            mNickNameView.setText(videoInfo.nickname);
            ImageLoader.setBlurredImage(mBackgroundView, videoInfo.cover_url);
            headerHolder.bindVideo(videoInfo);
            VideoInfo.CommentList commentList = videoInfo.comment_list;
            if (commentList != null) {
              CommentListInfo listInfo = commentList.hot_comment;
              CommentListInfo listInfo2;
              List<CommentInfo> infoList;
              if (listInfo != null) {
                infoList = listInfo.comment;
                if (infoList != null && infoList.size() > 0) {
                  // Marks the last hot comment so onCommentListResult can place a new comment
                  // right after it.
                  infoList.get(infoList.size() - 1).isHotLast = true;
                  // Hot comments go in first and new comments after them, so the list order is
                  // hot, then new.
                  commentAdapter.insert(infoList);
                }
              }

              listInfo2 = commentList.new_comment;
              if (listInfo2 != null) {
                infoList = listInfo2.comment;
                if (infoList != null && infoList.size() > 0) {
                  commentAdapter.insert(infoList);
                }
              }
            }
          }
          recyclerView.finishLoading();
        } else {
          // The error page shown depends on whether the failure came from the network or from the
          // server.
          if (body.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
            showNetworkErrorPage(recyclerView.getId());
          } else {
            showServiceErrorPage(recyclerView.getId());
          }
          ToastHelper.showText(body.getErrorText());
        }
      }
    }

    @Override
    public void onCommentAdded(CommentInfo info) {
      // The adapter position is the list index plus one for the header. The holder is null when
      // the row is off screen, and that row gets bound when it scrolls into view.
      int index = comments.indexOf(info);
      if (index != -1) {
        ViewDetailItemViewHolder holder = (ViewDetailItemViewHolder) recyclerView.findViewHolderAt(index + 1);
        if (holder != null) {
          holder.onBindView(info);
        }
      }
    }

    @Override
    public void onCommentListResult(OkHttpData<ResultJson<CommentInfo>> body) {
      if (body.isSuccessful()) {
        ToastHelper.showText("评论成功");
        CommentInfo commentInfo = body.getBody().getData();
        if (commentInfo != null) {
          // a new comment goes right after the last hot comment
          int index = 0;
          // Looks at no more than the first five comments. For example, with hot comments at
          // indexes 0 to 2 and the marker on 2, index becomes 3 and the adapter row is 4. If no
          // marker is found, index stays 0 and the comment goes to the top.
          for (int i = 0; i < Math.min(comments.size(), 5); i++) {
            boolean b = comments.get(i).isHotLast;
            if (b) {
              index = i + 1;
              break;
            }
          }
          comments.add(index, commentInfo);
          commentAdapter.notifyItemInserted(index + 1);
          if (videoInfo != null) {
            // Each posted comment adds one to videoInfo.total_comment, which is then shown.
            videoInfo.total_comment = videoInfo.total_comment + 1;
            headerHolder.showCommentCount(videoInfo.total_comment);
          }
        }
      } else {
        ToastHelper.showText(body.getErrorText());
      }
    }
  };

  @Override
  protected boolean isArgumentsValid(Bundle arguments) {
    // A missing video_id gives -1, which makes the arguments invalid.
    videoId = arguments.getInt("video_id", -1);
    return videoId != -1;
  }

  @Override
  public View onBaseCreateView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.fragment_video_detail, null);
  }


  @OnClick(R.id.titlebar_left)
  public void back() {
    popPageOrFinish();
  }

  @Override
  protected boolean onPreTouch(MotionEvent ev) {
    // When the input has focus, a touch down outside its parent hides the keyboard and consumes
    // the event. mCommentTextView is null until the views are bound.
    if (mCommentTextView != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
      if (mCommentTextView.isFocused()) {
        ViewParent parent = mCommentTextView.getParent();
        if (parent != null && !EditTextUtils.isTouchInView((View) parent, ev.getRawX(), ev.getRawY())) {
          getPageHelper().hideSoftInput(mCommentTextView);
          return true;
        }
      }
    }
    return super.onPreTouch(ev);
  }

  @OnClick(R.id.video_comment_send)
  public void commentClick() {
    // The first tap opens the input, and a tap while it has focus sends.
    boolean isCommentIputFocused = mCommentTextView.isFocused();
    if (isCommentIputFocused) {
      sendComment();
    } else {
      showCommentInput(null);
    }
  }

  @Override
  public VideoInfo getVideo() {
    return videoInfo;
  }

  @Override
  public void initViewOnAnimEnd(View contentView) {
    // Views are bound here, after the entry animation, rather than in onBaseCreateView, so bound
    // fields are null until then.
    ButterKnife.bind(this, contentView);
    Bundle bundle = getArguments();
    mNickNameView.setText(bundle.getString("nickName"));
    headerHolder = new ViewDetailHeadViewHolder(View.inflate(getActivity(), R.layout.fragment_video_detail_header, null));
    View footerView = new View(getContext());
    // The footer is an empty 50 dp spacer below the last comment.
    footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FormatUtils.dpToPx(50.0F)));
    footerHolder = new UltimateRecyclerviewViewHolder(footerView);
    // The template pages through the comments of videoId, ten per page starting at page 1, filling
    // the shared comments list and feeding commentAdapter.
    recyclerView = new BaseTemplate<VideoInfo>(this, getModel(HomeModel.class)) {
      @Override
      public void onRefreshResult(OkHttpData body) {

      }
    }.tag(VideoDetailFragment.class.hashCode())
        .param(videoId)
        .pageIndex(1)
        .pageSize(10)
        .dataList(comments)
        .createLinearList()
        .setAdapter(commentAdapter)
        .setShowLoadMore(true)
        .setShowRefresh(true)
        .build();
    recyclerView.setRefreshing(false);
    // The request is keyed by the callback's hash code, and its result arrives in
    // onVideoPageResult.
    getModel(HomeModel.class).achieveViewDetail(homeCallback.hashCode(), videoId);

    ViewGroup viewGroup = (ViewGroup) mCommentTextView.getParent();
    if (viewGroup != null) {
      viewGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
          // When the parent's bottom edge moves down, the input's text is saved as the draft, the
          // cursor is hidden and focus is cleared, which ends the editing state.
          if (bottom > oldBottom) {
            commentDraft = mCommentTextView.getText().toString();
            mCommentTextView.setHint("不要吝啬你的评论哦");
            mCommentTextView.setCursorVisible(false);
            mCommentTextView.clearFocus();
          }
        }
      });
    }

    mCommentTextView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // A touch down on an unfocused input goes through showCommentInput and is consumed, so
          // the input only gains focus after that method's checks.
          if (!mCommentTextView.isFocused()) {
            showCommentInput(null);
            return true;
          }
        }
        return false;
      }
    });

    mCommentTextView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter never inserts a line break: it sends on key down and consumes key up as well.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            sendComment();
          }
          return true;
        }
        return false;
      }
    });

    // Runs after the entry animation. A to_comment argument opens a reply and takes priority over
    // show_comment. showCommentInput needs videoInfo, so nothing opens if the detail has not
    // loaded by then.
    mCommentTextView.postDelayed(new Runnable() {
      @Override
      public void run() {
        Bundle bundle = getArguments();
        CommentInfo commentInfo = bundle.getParcelable("to_comment");
        if (commentInfo != null) {
          showCommentInput(commentInfo);
        } else if (bundle.getBoolean("show_comment", false)) {
          showCommentInput(null);
        }
      }
    }, BaseApplication.animationDuration);
  }

  @Override
  public void showCommentInput(CommentInfo info) {
    // Needs a loaded video and a non-empty session id.
    if (videoInfo != null && !TextUtils.isEmpty(UserSession.getSessionId())) {
      // The tag is compared by identity, so null matches null for top-level comments. For example,
      // after replying to comment A and closing, reopening for A restores the draft, while
      // switching to B clears it.
      if (mCommentTextView.getTag() == info) {
        mCommentTextView.setText(commentDraft);
      } else {
        mCommentTextView.getText().clear();
      }
      mCommentTextView.setTag(info);
      mCommentTextView.setHint(null);
      if (info != null) {
        CommentInfo.CommentUserInfo userInfo = info.from_user_info;
        if (userInfo != null) {
          // The hint names the nickname of the comment's author.
          mCommentTextView.setHint(String.format("回复%s :", userInfo.nickname));
        }
      }
      mCommentTextView.setCursorVisible(true);
      mCommentTextView.requestFocus();
      getPageHelper().showSoftInput(mCommentTextView);
    }
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (headerHolder != null) {
      // The header's animator is cancelled whenever the page pauses.
      headerHolder.cancelAnimator();
    }
  }

  @OnClick(R.id.video_attention)
  public void attention(TextView view) {
    int userId = UserSession.getUserId();
    // A user id of -1 makes the tap do nothing.
    if (userId != -1) {
      if (videoInfo != null) {
        // Flips the follow state and the button before the request. onFollowResult and
        // onUnfollowResult then set the final value.
        if (videoInfo.is_noticed == 0) {
          videoInfo.is_noticed = 1;
          getModel(HomeModel.class).attentionVideoAdd(userId, videoInfo.publisher_id, -1);
        } else {
          videoInfo.is_noticed = 0;
          getModel(HomeModel.class).attentionVideoCancel(userId, videoInfo.publisher_id);
        }
        refreshAttentionButton();
      }
    }
  }

  @OnClick(R.id.relative_user_photo)
  public void userPhotoClick() {
    // Before the detail loads, the userId and nickName arguments are used instead.
    if (videoInfo == null) {
      Bundle bundle = getArguments();
      Navigator.startMineSpace(getContext(), bundle.getInt("userId"), bundle.getString("nickName"));
    } else {
      Navigator.startMineSpace(getContext(), videoInfo.publisher_id, videoInfo.nickname);
    }
  }
}
