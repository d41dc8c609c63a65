/*
 * Share sheet for an emotion image. Choosing the MORE channel opens the in-app message share with
 * a Chat carrying the emotion, and any other channel shares the image URL through BaseShareAction.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseShareAction;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class EmotionShareDialog extends ShareBaseDialog {
    private final String emotionHash;
    private final String emotionUrl;
    private int emotionKey;
    private final BaseShareAction shareAction;

    public EmotionShareDialog(Context context,String emotionHash,String emotionUrl,int emotionKey) {
        super(context);
        this.emotionHash = emotionHash;
        this.emotionUrl = emotionUrl;
        this.emotionKey = emotionKey;
        // The cast requires an Activity context; any other Context throws ClassCastException.
        this.shareAction = new BaseShareAction(((Activity) context));
    }

    public static void showEmotionShare(Context context,String emotionHash,String emotionUrl,int emotionKey){
        new EmotionShareDialog(context,emotionHash,emotionUrl,emotionKey).show();
    }

    @Override
    void onShare(SHARE_MEDIA share_media) {
        // MORE is not sent out through BaseShareAction; it hands the emotion's hash, URL and key
        // to the in-app share screen instead.
        if (share_media == SHARE_MEDIA.MORE){
            StatisticsUtils.onEvent(R.string.V110_post_phiz_share_chat_click);
            Chat message = new Chat();
            message.emotion.hash_str = emotionHash;
            message.emotion.url = emotionUrl;
            message.emotion.key = emotionKey;
            Navigator.startMessageShare(getContext(),message,0);
        }else{
            shareAction.shareImage(share_media, emotionUrl);
        }
        // Logged after either branch, so it counts every channel choice, not only external shares.
        StatisticsUtils.onEvent(R.string.V110_post_phiz_share_success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.shared_message).setVisibility(View.VISIBLE);
        // Only these two channels are offered, the shared-message entry is made visible, and no
        // cancel button is shown.
        setShareChannels(SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN_CIRCLE);
        setShowCancel(false);
    }

}
