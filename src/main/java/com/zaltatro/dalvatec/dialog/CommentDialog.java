/*
 * Bottom-anchored comment bar that sends a typed comment on a video as a private message to the
 * video's owner. A caller fills the target Chat through showForVideo or showForFindVideo, and each
 * of those then shows the dialog. On show, the input takes focus and the keyboard opens, and the
 * send button runs sendComment. That method's callback saves the chat, posts an event and
 * dismisses on success, or opens a bind-phone or record prompt for two server codes. The count
 * given to setMessageCount lives in a static field shared by every instance, and hiding the soft
 * keyboard also dismisses the dialog.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalvatec.app_framework.PageHelper;
import com.dalvatec.app_framework.PageHost;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.RecordLauncher;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.event.EventMessage;
import com.zaltatro.dalvatec.event.EventPoster;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.home.entity.MessageCount;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.fragment.BindFragmentV130;
import com.zaltatro.dalvatec.message.entity.PostUploadMessage;
import com.zaltatro.dalvatec.message.entity.ReturnMessage;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.provider.message.MessageChatProviderUtils;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.InputMethodUtils;
import com.zaltatro.dalvatec.utils.KeyboardHeightObserver;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

public class CommentDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Kept for the record prompt, which casts it to Activity.
     */
    private final Context context;
    private EditText commentInput;
    private PageHelper pageHelper;
    /**
     * Target of the send, built fresh by each show method, so sendComment relies on one of them
     * having run first.
     */
    private Chat chat;
    private String savedText;
    /**
     * Static, so a count set through one dialog is the one every later dialog increments on
     * success.
     */
    public static MessageCount messageCount;
    /**
     * Null unless the context is a PageHost; both prompts check it before acting on their confirm.
     */
    private com.dalvatec.app_framework.FragmentHelper.PageFragmentHelper pageFragmentHelper;

    public CommentDialog(Context context) {
        super(context, R.style.CommentPanelDialog);
        this.context = context;
        Window window = getWindow();
        if (window != null) {
            // Pinned to the bottom, and ADJUST_RESIZE lets the window resize when the keyboard
            // opens, so the bar sits above it.
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The bar spans the whole screen width, and its height is fixed at 60 dp converted to
        // pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(),
                FormatUtils.dpToPx(60));
        this.setContentView(View.inflate(context, R.layout.dialog_comment, null), layoutParams);
        commentInput = (EditText) findViewById(R.id.video_comment_text);
        this.findViewById(R.id.video_comment_send).setOnClickListener(this);
        this.setOnShowListener(this);

        // PageHost supplies the loading dialog and page navigation; without it, sending shows no
        // loading indicator.
        if (context instanceof PageHost) {
            pageHelper = ((PageHost) context).getPageHelper();
            pageFragmentHelper = ((PageHost) context).getPageFragmentHelper();
        }

        // The cast requires an Activity context; any other Context throws ClassCastException here.
        KeyboardHeightObserver.attach((Activity) context, null, new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow) {
                //虚拟键盘隐藏的时候，同时隐藏dialog
                if (!isShow && CommentDialog.this.isShowing()) {
                    // If this callback fires again after dismiss() has hidden the keyboard, the
                    // isShowing check keeps it from dismissing a second time.
                    CommentDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Example: input "  nice  " is trimmed to "nice" and sent with the fixed prefix in front,
     * while input of only spaces trims to empty and shows a toast instead of sending.
     */
    private void sendComment() {
        final String pre = "[视频评论]";
        final String commentText = pre + commentInput.getText().toString().trim();
        if( TextUtils.isEmpty(commentInput.getText().toString().trim()) ){
            ToastHelper.showResource(R.string.video_details_comment_null);
        }else{
            PostUploadMessage postUploadMessage = new PostUploadMessage();
            // The message goes from the signed-in user to the video's owner and carries the video
            // id from the chat built by the show method.
            postUploadMessage.from_account_id = UserSession.peekUserId();
            postUploadMessage.to_account_id = chat.receiverUserInfo.userId;
            postUploadMessage.message = commentText;
            postUploadMessage.online_chat = 1;
            postUploadMessage.video_id = chat.content.videoId;
            postUploadMessage.type = 6;

            // The loading dialog is shown only with a PageHost, and the callback hides it first,
            // before any outcome is handled.
            if (pageHelper != null) {
                pageHelper.showLoadingDialog(true, true);
            }
            ModelManager.getManager().getModel(getContext(), IMModel.class).getImServer().sendPrivateMessage(postUploadMessage).enqueue(new OkHttpCallback<ReturnMessage>() {

                @Override
                protected void onResponseResult(OkHttpData<ReturnMessage> okHttpData) {

                    if (pageHelper != null) {
                        pageHelper.hideLoadingDialog();
                    }

                    ReturnMessage result = okHttpData.getBody();

                    // Success needs both a successful response and a success flag in the body's
                    // data; anything else falls to the server-code branches below.
                    if (okHttpData.isSuccessful() && result.data.isScucess()) {

                        ToastHelper.showText("发送成功，已通知对方");

                        String replacement = result.data.message_info.body.replacement;

                        // A non-empty replacement text from the server is stored in the local chat
                        // in place of the typed text; otherwise the prefixed comment is kept.
                        if (!TextUtils.isEmpty(replacement)) {
                            chat.message = replacement;
                        } else {
                            chat.message = commentText;
                        }
                        // The server sends these flags as ints, and only 1 maps to true.
                        chat.receiverUserInfo.is_fan = result.data.is_fan == 1;
                        chat.receiverUserInfo.is_notice = result.data.is_noticed == 1;
                        // The chat saved here is also the payload of the event posted next.
                        MessageChatProviderUtils.saveChat(chat);

                        EventMessage eventMessage = new EventMessage(7);
                        eventMessage.payload = chat;
                        EventPoster.postMessage(eventMessage);
                        //hide
                        commentInput.getText().clear();
                        // Clearing first means the next show starts with an empty input, since the
                        // same EditText is reused.
                        CommentDialog.this.dismiss();
                        // Null until setMessageCount is called; once set, the shared count goes up
                        // by one per successful send.
                        if (messageCount != null) {
                            messageCount.increase();
                        }
                        //开始统计
                        StatisticsUtils.onEvent(R.string.V134_select_comment_success);
                    } else if (okHttpData.getServerCode() == 10047) {
                        // Server code 10047 opens the phone-binding prompt and 10046 the recording
                        // prompt; any other failure shows the server's error text.
                        showBindPhoneDialog();
                    } else if (okHttpData.getServerCode() == 10046) {
                        showRecordDialog();
                    } else {
                        ToastHelper.showLongText(okHttpData.getErrorText());
                    }
                }
            });

        }
    }

    /**
     * On confirm, this prompt starts the song-choice and record flow on the hosting Activity and
     * logs a click; the flow starts only when a PageHost supplied pageFragmentHelper.
     */
    private void showRecordDialog() {
        DialogFactory.createMessageDialog()
                .setSubtitle("只有录制了视频，对方才会收到你的评论哦！")
                .setTracker(new EventTracker() {
                    @Override
                    public void onConfirm() {
                        if (pageFragmentHelper != null) {
                            RecordLauncher.chooseSongAndRecord((Activity) context);
                        }
                        StatisticsUtils.onEvent(R.string.V134_select_comment_record_click);
                    }
                })
                .setNegativeButton("去录制")
                .setPositiveButton("知道了")
                .create(getContext())
                .show();
    }

    /**
     * On confirm, this prompt pushes the phone-binding page through pageFragmentHelper and logs a
     * click.
     */
    private void showBindPhoneDialog() {
        DialogFactory.createMessageDialog()
                .setSubtitle("根据相关法律要求，评论需要绑定手机")
                .setTracker(new EventTracker() {
                    @Override
                    public void onConfirm() {
                        if (pageFragmentHelper != null) {
                            pageFragmentHelper.pushPage(new BindFragmentV130());
                        }
                        StatisticsUtils.onEvent(R.string.V134_select_comment_bind_phone_click);
                    }
                })
                .setNegativeButton("去绑定")
                .setPositiveButton("知道了")
                .create(getContext())
                .show();
    }

    /**
     * Builds the target chat from a FindVideoInfo and its current VideoInfo, then shows the
     * dialog; the full logo address is the avatar, with the thumbnail as fallback when it is
     * empty.
     */
    public void showForFindVideo(FindVideoInfo findVideoInfo) {
        this.chat = new Chat();
        chat.type = 6;
        chat.receiverUserInfo.userId = findVideoInfo.account_id;
        chat.receiverUserInfo.userName = findVideoInfo.nickname;
        chat.receiverUserInfo.userAvatar = findVideoInfo.logo_image_addr;
        if (TextUtils.isEmpty(chat.receiverUserInfo.userAvatar)) {
            chat.receiverUserInfo.userAvatar = findVideoInfo.logo_thumb_image_addr;
        }
        // A local millisecond timestamp taken when the dialog opens, not when the comment is sent.
        chat.created_at = System.currentTimeMillis();
        VideoInfo currVideo = findVideoInfo.getCurrVideoInfo();
        chat.content.videoHash = currVideo.video_hash;
        chat.content.videoId = currVideo.video_id;
        chat.content.coverUrl = currVideo.cover_url;
        // super.show() fires onShow, which focuses the input and opens the keyboard.
        super.show();
    }

    /**
     * Stores the count for all instances and writes the hint; e.g. 3 commentable of a 5 maximum
     * gives (3/5). A null argument throws when the hint reads it.
     */
    public void setMessageCount(MessageCount messageCount) {
        CommentDialog.messageCount = messageCount;
        commentInput.setHint(String.format("今日评论机会（%d/%d）", messageCount.getCommentableCount(), messageCount.video_comment_max_count));
    }

    /**
     * Same as showForFindVideo, but the owner data comes from the VideoInfo's account and the
     * avatar is always the thumbnail.
     */
    public void showForVideo(VideoInfo videoInfo) {
        this.chat = new Chat();
        chat.type = 6;
        chat.receiverUserInfo.userId = videoInfo.account.getAccount_id();
        chat.receiverUserInfo.userName = videoInfo.account.getNickname();
        chat.receiverUserInfo.userAvatar = videoInfo.account.getLogo_thumb_image_addr();
        chat.created_at = System.currentTimeMillis();
        chat.content.videoHash = videoInfo.video_hash;
        chat.content.videoId = videoInfo.video_id;
        chat.content.coverUrl = videoInfo.cover_url;
        super.show();
    }

    @Override
    public void dismiss() {
        // Every close goes through here, so the text is captured and the keyboard hidden before
        // the window closes.
        savedText = commentInput.getText().toString();
        InputMethodUtils.hideKeyboard(commentInput);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the send button is wired to this listener.
        switch (v.getId()) {
            case R.id.video_comment_send:
                sendComment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Runs once the window is visible; focusing the input before showing the keyboard gives
        // the keyboard a target.
        commentInput.setCursorVisible(true);
        commentInput.requestFocus();
        InputMethodUtils.showKeyboard(commentInput);
    }
}
