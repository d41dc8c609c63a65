/*
 * Bottom-docked input bar for posting a comment on a video or a reply to a comment. The host sets
 * a HomeModel with setModel, then opens the bar with showForVideo for a top-level comment or
 * showInput for a reply; the reply target rides on the EditText tag. On send, the trimmed text
 * goes to HomeModel.sendComment. Any dismissal stores the current text as a draft, which showInput
 * restores only when reopened for the same target.
 */
package com.zaltatro.dalvatec.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.CommentInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.InputMethodUtils;
import com.zaltatro.dalvatec.utils.ScreenUtils;

public class CommentInputDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {
    private HomeModel homeModel;

    private EditText commentInput;
    private String draft;

    private VideoInfo video;

    /**
     * highlight switches to a white background with hint-coloured text; the bar is screen width by
     * 60 dp.
     */
    public CommentInputDialog(Context context, boolean highlight) {
        super(context, R.style.CommonSelectorDialog);
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(), FormatUtils.dpToPx(60.0F));

        View contentView = View.inflate(context, R.layout.full_video_comment_input_dalvatec, null);
        this.setContentView(contentView, params);

        commentInput = (EditText) findViewById(R.id.video_comment_text);
        if (highlight) {
            contentView.setBackgroundColor(Color.WHITE);
            findViewById(R.id.linearLayout).setBackgroundResource(R.drawable.video_comment_input_bg);
            int hintColor = context.getResources().getColor(R.color.textColor_hint);
            commentInput.setTextColor(hintColor);
            commentInput.setHintTextColor(hintColor);
        }

        findViewById(R.id.video_comment_send).setOnClickListener(this);
        setOnShowListener(this);
    }


    /**
     * A null tag sends kind 0 to the video's publisher, so showForVideo must have set video first;
     * a tag sends kind 1 to the replied comment's author, on that comment's video.
     */
    private void sendComment() {
        String content = commentInput.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            // 输入为空   提示
            ToastHelper.showResource(R.string.video_details_comment_null);
        } else {
            // tag 为被回复的评论，为空时评论视频
            CommentInfo original = (CommentInfo) commentInput.getTag();
            // With no model nothing is sent, yet the text is still cleared and the bar closed.
            if (homeModel != null) {
                if (original == null) {
                    homeModel.sendComment(
                            String.valueOf(video.publisher_id),
                            video.video_id,
                            content,
                            0);
                } else {
                    homeModel.sendComment(
                            String.valueOf(original.from_account_id),
                            original.video_id,
                            content,
                            1);
                }
            }

            // Clear before dismiss, since dismiss saves the field as the draft; this leaves an
            // empty draft after a send.
            commentInput.getText().clear();
            this.dismiss();
        }
    }


    public void setModel(HomeModel homeModel) {
        this.homeModel = homeModel;
    }

    public void showInput(CommentInfo original) {
        if (UserSession.requireSession()) {
            // Reference comparison: reopening for the same comment, or for the video again,
            // restores the draft. E.g. a half-typed reply to A comes back for A but is cleared
            // when opening for B.
            if (commentInput.getTag() == original) {
                commentInput.setText(draft);
            } else {
                commentInput.getText().clear();
            }
            commentInput.setTag(original);
            if (original == null) {
                commentInput.setHint(R.string.video_details_comment_input_hint);
            } else {
                CommentInfo.CommentUserInfo fromUserInfo = original.from_user_info;
                // Without author info, the hint set by the previous opening stays.
                if (fromUserInfo != null) {
                    commentInput.setHint(String.format("回复%s :", fromUserInfo.nickname));
                }
            }
        }

        super.show();
    }

    public void showForVideo(VideoInfo video) {
        this.video = video;
        showInput(null);
    }


    @Override
    public void dismiss() {
        // Saved on every dismissal, whether sent or closed; showInput decides whether to restore
        // it.
        draft = commentInput.getText().toString();
        InputMethodUtils.hideKeyboard(commentInput);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.video_comment_send:
                sendComment();
                break;

        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Runs once the window is showing, so the field can take focus before the keyboard is
        // asked for.
        commentInput.setCursorVisible(true);
        commentInput.requestFocus();
        InputMethodUtils.showKeyboard(commentInput);
    }

}
