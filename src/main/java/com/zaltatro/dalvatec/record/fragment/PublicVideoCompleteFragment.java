/*
 * Shows the page reached after a video is published and shares it to social platforms. The
 * arguments give the video id, a cover image URI and the shares the user chose beforehand.
 * initViewOnAnimEnd binds the views and launches those shares. When both weibo and WeChat circle
 * were chosen, the circle share waits for the next onResume. Each button handler creates a
 * BaseShareAction for one platform with the same id and URI, and back closes the recording page
 * before leaving.
 */
package com.zaltatro.dalvatec.record.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.record.video.model.MediaRecorderInterface;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseShareAction;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.record.entity.PublicSharedInfo;
import com.dalvatec.record.video.model.DalvaTecMediaPublicModel;
import com.dalvatec.utils.Logger;
import com.zaltatro.dalvatec.utils.Navigator;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class PublicVideoCompleteFragment extends BaseDalvatecPageFragment {

    public final String tag = "PublicVideoCompleteFragment";

    /**
     * Set when a WeChat circle share still has to follow the weibo share; it is cleared once
     * onResume sends it.
     */
    private boolean shareOnResume;
    private long videoId = -1;
    private PublicSharedInfo sharedInfo;
    private Uri picUri = Uri.parse("");
    private Handler handler = new Handler();


    public PublicVideoCompleteFragment() {

    }

    private void shareSina() {
        BaseShareAction action = new BaseShareAction(getActivity());
        action.shareWithUri(SHARE_MEDIA.SINA, videoId, picUri);
    }
    private void shareWeixinCircle() {
        BaseShareAction action = new BaseShareAction(getActivity());
        action.shareWithUri(SHARE_MEDIA.WEIXIN_CIRCLE, videoId, picUri);
    }

    /**
     * Reads video_id, pic_uri and shared_info from the bundle. getLong yields 0 when video_id is
     * absent, and only an id of 0 fails validation.
     */
    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        Logger.info(tag, "--handleArguments->" + arguments);
        if (arguments != null) {
            videoId = arguments.getLong("video_id");
            picUri = Uri.parse(arguments.getString("pic_uri"));
            sharedInfo = (PublicSharedInfo) arguments.getParcelable("shared_info");//获取分享的内容 目前有微博 和 微信朋友圈
        }
        Logger.info(tag, "--handleArguments mVideoId->" + videoId);
        return videoId!=0;
    }

    @OnClick(R.id.iv_fragment_media_back)
    public void back() {
        onBackIntercepted();
    }

    @OnClick(R.id.btn_fragment_video_public_complete_checklook)
    public void checkLook() {
        Logger.info(tag, "--checkLook mVideoId->" + videoId);
        // The id is narrowed to int for the detail page.
        Navigator.showVideoDetail((BaseActivity) getActivity(), (int) videoId, UserSession
                .getNickName(),UserSession.peekUserId());
    }

    /**
     * Always asks the caller to close its recording page first. Inside HomepageActivity the base
     * class then handles the back; anywhere else the whole activity finishes and the event counts
     * as consumed.
     */
    @Override
    public boolean onBackIntercepted() {
         ((MediaRecorderInterface)getModel(DalvaTecMediaPublicModel.class).getCaller()).closeRecordPage();// 如果是录制视频的页面, 则finish activity; 如果是首页, 就关闭对应的fragment
        if(getActivity() instanceof HomepageActivity){
            return super.onBackIntercepted();
        }else {
            finishActivity();
            return true;
        }
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        ButterKnife.bind(this,rootView);
        // Shares chosen beforehand fire once the page is shown. When both are chosen, weibo goes
        // first and the circle share is put off by setting shareOnResume.
        if (sharedInfo != null) {
            if (sharedInfo.shareSina && sharedInfo.shareWeixinCircle) {//微博和朋友圈
                shareSina();
                shareOnResume = true;//等待返回后onResume 再行处理
            } else if (sharedInfo.shareSina) {//微博
                shareSina();
            } else if (sharedInfo.shareWeixinCircle) {//朋友圈
                shareWeixinCircle();
            }
        }
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        // Inflates with an inflater taken from the fragment's context, not the one passed in, and
        // with no parent.
        LayoutInflater cloneInflater = LayoutInflater.from(getContext());
        View view = cloneInflater.inflate(R.layout.fragment_video_public_complete,
                null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the postponed circle share on the next resume and clears the flag, so it goes out
        // only once.
        if (shareOnResume) {
            shareWeixinCircle();
            shareOnResume = false;
        }
    }

    @OnClick(R.id.tv_fragment_video_public_complete_qq_share)
    public void shareQQ() {
        BaseShareAction action = new BaseShareAction(getActivity());
        action.shareWithUri(SHARE_MEDIA.QQ, videoId, picUri);
    }

    @OnClick(R.id.tv_fragment_video_public_complete_weixin_share)
    public void shareWechat() {
        BaseShareAction action = new BaseShareAction(getActivity());
        action.shareWithUri(SHARE_MEDIA.WEIXIN, videoId, picUri);
    }

    /**
     * Sends to the same platform as shareWeixinCircle; shareWeibo likewise matches shareSina.
     */
    @OnClick(R.id.tv_fragment_video_public_complete_weixin_friends_share)
    public void shareWechatFriends() {
        BaseShareAction action = new BaseShareAction(getActivity());
        action.shareWithUri(SHARE_MEDIA.WEIXIN_CIRCLE, videoId, picUri);
    }

    @OnClick(R.id.tv_fragment_video_public_complete_weibo_share)
    public void shareWeibo() {
        BaseShareAction action = new BaseShareAction(getActivity());
        action.shareWithUri(SHARE_MEDIA.SINA, videoId, picUri);
    }
}
