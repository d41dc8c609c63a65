/*
 * Shows one comment in the video detail list and handles its clicks. onBindView reads the bound
 * CommentInfo from getObject and fills the avatar, nickname, comment text, time line, divider and
 * like button. setLikeState later patches both the like button and that same object. Row and time
 * clicks ask the CommentCallback to open comment input for this comment. The like button toggles
 * through the shared HomeModel when a session exists, and the avatar opens the commenter's space.
 */
package com.zaltatro.dalvatec.home.holder;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.FormatUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.home.comment.CommentCallback;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.CommentInfo;
import com.zaltatro.dalvatec.utils.Navigator;
import com.dalvatec.utils.SpanBuilder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

public class ViewDetailItemViewHolder extends UltimateRecyclerviewViewHolder<CommentInfo> implements View.OnClickListener {

    /**
     * Supplies the comment input and the current video, whose publisher decides whether reply
     * targets are named.
     */
    private final CommentCallback listener;
    private final HomeModel model;

    /**
     * Divider inflated from viewStub on first need and kept, because a ViewStub can be inflated
     * only once.
     */
    private View hotLastView;
    @BindView(R.id.user_photo)
    SimpleDraweeView mPhotoView;
    @BindView(R.id.video_comment_like)
    TextView mLikeView;
    @BindView(R.id.video_comment)
    TextView mCommentView;
    @BindView(R.id.video_comment_time)
    TextView mCommentTimeView;
    @BindView(R.id.line)
    View mLineView;
    @BindView(R.id.video_comment_nickName)
    TextView mNickNameView;

    @BindView(R.id.newLine)
    ViewStub viewStub;

    public ViewDetailItemViewHolder(View itemView, CommentCallback listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
        model = ModelManager.getManager().getModel(getContext(), HomeModel.class);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showCommentInput(getObject());
            }
        });
        mLikeView.setOnClickListener(this);
        mPhotoView.setOnClickListener(this);
        mCommentTimeView.setOnClickListener(this);
    }

    /**
     * Also copies the new like state into the bound CommentInfo, so a later rebind shows the same
     * values.
     */
    public void setLikeState(CommentInfo comment) {
        mLikeView.setSelected(comment.is_like == 1);
        mLikeView.setText(String.valueOf(comment.like_cnt));
        getObject().is_like = comment.is_like;
        getObject().like_cnt = comment.like_cnt;
    }

    @Override
    public void onBindView(Object object) {
        super.onBindView(object);
        CommentInfo comment = getObject();
        CommentInfo.CommentUserInfo users = comment.from_user_info;
        // Without from_user_info, the avatar and nickname are cleared on this recycled holder.
        if (users != null) {
            mPhotoView.setImageURI(users.logo_image_addr);
            mNickNameView.setText("@" + users.nickname);
        } else {
            mPhotoView.setImageURI((Uri) null);
            mNickNameView.setText("");
        }
        SpanBuilder builder = SpanBuilder.create("");
        CommentInfo.CommentUserInfo to = comment.to_user_info;
        // The reply target is prefixed as a coloured @nickname only when it is not the video's
        // publisher; a reply to the publisher shows the bare content.
        if (to != null) {
            if (comment.to_account_id != listener.getVideo().publisher_id) {
                builder.append("@" + to.nickname).setColor(0xff7b7e9a).append(" ");
            }
        }
        builder.append(comment.content);
        SpannableStringBuilder stringBuilder = builder.build();
        mCommentView.setText(stringBuilder);
        // The time line is the relative creation time, then a space, then a separately sized and
        // coloured reply label.
        SpannableStringBuilder timeBuilder = SpanBuilder.create(DateUtils2.formatRelativeTime(comment.created_at))
                .append(" ").setTextSize(FormatUtils.dpToPx(15)).append("回复").setColor(0xff666666)
                .build();
        mCommentTimeView.setText(timeBuilder);
        // isHotLast swaps the ordinary line for the inflated divider; the else branch restores the
        // line because the holder is recycled.
        if (comment.isHotLast) {
            if (hotLastView == null) {
                hotLastView = viewStub.inflate();
            }
            hotLastView.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.GONE);
        } else {
            mLineView.setVisibility(View.VISIBLE);
            if (hotLastView != null) {
                hotLastView.setVisibility(View.GONE);
            }
        }
        mLikeView.setText(String.valueOf(comment.like_cnt));
        mLikeView.setSelected(comment.is_like == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_comment_like:
                if (!TextUtils.isEmpty(UserSession.getSessionId())) {
                    // The new like state is taken from the button's current selection and shown at
                    // once; logged-out users see no change.
                    boolean like = !mLikeView.isSelected();
                    model.commentLikeOperate(getObject(), like);
                    mLikeView.setSelected(like);
                }
                break;
            case R.id.video_comment_time:
                listener.showCommentInput(getObject());
                break;
            case R.id.user_photo:
                CommentInfo.CommentUserInfo users = getObject().from_user_info;
                // Ignored when the comment has no sender info, since the nickname comes from it.
                if (users != null) {
                    Navigator.startMineSpace(getContext(), getObject().from_account_id, users.nickname);
                }
                break;
        }
    }
}
