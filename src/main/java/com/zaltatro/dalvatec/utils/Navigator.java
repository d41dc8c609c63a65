/*
 * Gathers static entry points that open screens in one of two ways. One way starts an activity
 * with an Intent, adding FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, since only an
 * Activity can start another in its own task. The other builds a page fragment, fills its
 * arguments through FragmentArgsBuilder and pushes it onto the host's page stack via
 * getPageFragmentHelper. The extra and argument keys used here are what the target screens read,
 * so a key must change on both sides together.
 */
package com.zaltatro.dalvatec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.dalvatec.draft.ApiProvider;
import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.PageHost;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.RecordLauncher;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.find.entity.KugouJumpPageInfo;
import com.zaltatro.dalvatec.find.fragment.LovedFragment;
import com.zaltatro.dalvatec.home.HomepageActivity;
import com.zaltatro.dalvatec.home.SwitchPageVideoDetailsFragment;
import com.zaltatro.dalvatec.home.entity.PhoneInfo;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.home.fragment.FullVideoDetailFragment;
import com.zaltatro.dalvatec.home.fragment.ReportFragment;
import com.zaltatro.dalvatec.home.fragment.VideoDetailFragment;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.login.LoginActivity;
import com.zaltatro.dalvatec.login.TokenActivity;
import com.zaltatro.dalvatec.login.entity.KugouUserInfoToken;
import com.zaltatro.dalvatec.message.MessageShareMainActivity;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.fragment.MessageChatFragment;
import com.zaltatro.dalvatec.setting.fragment.BlackListFragment;
import com.zaltatro.dalvatec.song.SongActivity;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.user.ProtocolActivity;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.fragment.MineSpaceFragment;

import java.util.ArrayList;
import java.util.List;

public class Navigator {
    /**
     * Only delegates to RecordLauncher.chooseSongAndRecord with the activity; nothing else happens
     * here.
     */
    public static void clearSession(Activity activity) {
        RecordLauncher.chooseSongAndRecord(activity);
    }

    /**
     * Shows six report reasons. Choosing the first opens a report page carrying both ids, which
     * needs activity to be a BaseActivity or the cast throws ClassCastException. Each other choice
     * submits straight away through HomeModel with first argument 2 and no text.
     */
    public static void showReportDialog(final Activity activity, final int userId, final int videoId) {
        DialogFactory.createListDialog()
                .setItems(new String[]{"我有话说", "色情", "广告", "反动", "暴力", "低俗"})
                .setTracker(new EventTracker() {
                    @Override
                    public void onItemSelected(String eventID, int label) {
                        switch (label) {
                            case 0:
                                Bundle bundle = new Bundle();
                                bundle.putInt("report_user_id", userId);
                                bundle.putInt("report_video_id", videoId);
                                BaseActivity baseActivity = (BaseActivity) activity;
                                ReportFragment fragment = new ReportFragment();
                                fragment.setArguments(bundle);
                                baseActivity.getPageFragmentHelper().pushPage(fragment);
                                break;
                            case 1:
                                ModelManager.getManager().getModel(activity, HomeModel.class).
                                        submitReport(2, 1, userId, videoId, "");
                                break;
                            case 2:
                                ModelManager.getManager().getModel(activity, HomeModel.class).
                                        submitReport(2, 2, userId, videoId, "");
                                break;
                            case 3:
                                ModelManager.getManager().getModel(activity, HomeModel.class).
                                        submitReport(2, 4, userId, videoId, "");
                                break;
                            case 4:
                                ModelManager.getManager().getModel(activity, HomeModel.class).
                                        submitReport(2, 3, userId, videoId, "");
                                break;
                            case 5:
                                ModelManager.getManager().getModel(activity, HomeModel.class).
                                        submitReport(2, 5, userId, videoId, "");
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create(activity).show();
    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Adds CLEAR_TASK as well, unlike startLoginKeepingTask, which starts the login screen
        // with no extra flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The works page of a song (show type 2) or a topic (show type 1), by its id.
     */
    public static void startMusicLibrary(Context context, int classId, int showType) {
        Intent intent = new Intent(context, SongActivity.class);
        // The id goes under "audio_id" for both show types; the receiving screen tells song from
        // topic by "show_type".
        intent.putExtra("audio_id", classId);
        intent.putExtra("show_type", showType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startMineSpace(Context context, int userId, String tag) {
        // Only a BaseActivity can host the pushed page; for any other context nothing is shown.
        if (context instanceof BaseActivity) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", userId);
            BaseActivity baseActivity = (BaseActivity) context;
            MineSpaceFragment fragment = new MineSpaceFragment();
            fragment.setArguments(bundle);
            baseActivity.getPageFragmentHelper().pushPage(fragment);
        }
    }

    public static void startMediaPreview(Context context, MediaObject mediaObject, int page) {
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        // The cast selects the Parcelable overload of putExtra; a MediaObject that is not
        // Parcelable throws ClassCastException here.
        intent.putExtra("media_object", (Parcelable) mediaObject);
        intent.putExtra("preview_page", page);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startTopicActivity(Context context, Topic topic, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("bundle_topic", topic);
        // back to the page that asked (its onNewIntent takes the pick), closing the picker
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startHomepage(Context context) {
        startHomepage(context, null);
    }

    public static void startHomepage(Context context, KugouJumpPageInfo jumpPageInfo) {
        Intent intent = new Intent(context, HomepageActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The event is stored on its own under "jump_to_page" besides the whole object, so the
        // homepage can read it without unpacking "jump_info"; a null jumpPageInfo adds neither
        // extra.
        if (jumpPageInfo != null) {
            intent.putExtra("jump_to_page", jumpPageInfo.event);
            intent.putExtra("jump_info", jumpPageInfo);
        }
        context.startActivity(intent);
    }

    public static void startUserActivity(Context context, SearchUser user, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("bundle_at", user);
        // Same CLEAR_TOP and SINGLE_TOP pairing as startTopicActivity, so an existing instance of
        // cls in the task receives the chosen user instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Adds no clearing flag, so the current back stack stays under the login screen.
     */
    public static void startLoginKeepingTask(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startTokenActivity(Context context, KugouUserInfoToken token) {
        Intent intent = new Intent(context, TokenActivity.class);
        intent.putExtra("Kuogu_Token", token);
        // No task flag is added here, unlike the other launchers, so the caller is expected to
        // pass an Activity.
        context.startActivity(intent);
    }

    public static void startMessageShare(Context context, Chat chat, int shareLink) {
        Intent intent = new Intent(context, MessageShareMainActivity.class);
        // The mode extra is fixed at 2; only the link type and chat vary per call.
        intent.putExtra("tag_model", 2);
        intent.putExtra("tag_model_type", shareLink);
        intent.putExtra("tag_chat", chat);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Picks the target from the shared request tag. Tag 1 opens the preview with no login check.
     * Tag 0 opens the recorder only when logged in, else returns silently. Tags 2 and 3 first
     * finish the calling activity, then open the recorder if logged in. Any other tag finishes the
     * caller and opens nothing. Example: tag 2 while logged out finishes the caller and starts
     * nothing.
     */
    public static void startRecorderOrPreview(Context context, SongInfo songInfo) {
        int action = SongTaskManager.getInstance().getRequestTag();
        Intent intent;
        if (action == 1) {
            intent = new Intent(context, MediaPreviewActivity.class);
        } else if (action == 0) {
            if (!ApiProvider.isLoggedIn()) {
                return;
            }
            intent = new Intent(context, MediaRecorderActivity.class);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            if (action == 2 || action == 3) {
                if (!ApiProvider.isLoggedIn()) {
                    return;
                }
                intent = new Intent(context, MediaRecorderActivity.class);
            } else
                return;
        }
        // songInfo must be non-null on every path that reaches this line.
        intent.putExtra("songInfo", songInfo.getRecordSongInfo());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startProtocol(Context context, String protocolUrl) {
        // Defaults to no share option.
        startProtocol(context, protocolUrl, false);
    }

    public static void startProtocol(Context context, String protocolUrl, boolean isShare) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("protocol_url", protocolUrl);
        intent.putExtra("need_share", isShare);
        context.startActivity(intent);
    }

    public static void startHomepageWithContacts(Context context, ArrayList<PhoneInfo> list) {
        Intent intent = new Intent(context, HomepageActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A null list leaves the "contacts" extra out rather than storing null.
        if (list != null) {
            intent.putParcelableArrayListExtra("contacts", list);
        }
        context.startActivity(intent);
    }


    /**
     * Same flags as startLoginActivity, plus two extras the login screen reads for the
     * message-login path.
     */
    public static void startLoginForMessage(Context context, boolean toMessage, String phone) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("toMessageLogin", toMessage);
        intent.putExtra("MessageLoginPhone", phone);
        context.startActivity(intent);

    }

    /**
     * The activity hosts the page; the three arguments are all the detail page receives.
     */
    public static void showVideoDetail(BaseActivity activity,int videoId,String nickName,int userId){
        VideoDetailFragment fragment=new VideoDetailFragment();
        FragmentArgsBuilder.of(fragment)
                .withInt("video_id", videoId)
                .withInt("userId",userId)
                .withString("nickName",nickName)
                .build();
        activity.getPageFragmentHelper().pushPage(fragment);
    }

    public static void showChatPage(BaseActivity activity, int toUserId, String nickName,String headPath,String mobile){
        // Defaults isSayHi to false and both isFan and isNoticed to 1, so these overloads always
        // open the chat as between friends.
        showChatPage(activity,toUserId,nickName,headPath,mobile,false, 1, 1);
    }

    public static void showChatPage(BaseActivity activity, int toUserId, String nickName,String headPath,String mobile,boolean isSayHi){
        showChatPage(activity,toUserId,nickName,headPath,mobile,isSayHi, 1, 1);
    }

    /**
     * A fragment not yet added has a null tag, so the lookup uses the class name. An existing page
     * found under it is popped, or its activity finished, before the new chat page is pushed. This
     * keeps repeated calls from stacking chat pages.
     */
    public static void showChatPage(BaseActivity activity, int toUserId, String nickName,String headPath,String mobile,boolean isSayHi, int isFan, int isNoticed){
        MessageChatFragment fragment = new MessageChatFragment();
        String tag = fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getName();
        BasePageFragment baseFragment = activity.getPageFragmentHelper().findPageFragmentByTag(tag);
        if (baseFragment != null) {
            baseFragment.popPageOrFinish();
        }
        // 判断是否互关
        boolean isFriend = (isFan == 1)
                && (isNoticed == 1);
        // Both the derived friend flag and the raw isFan and isNoticed values are passed, so the
        // page receives both.
        FragmentArgsBuilder.of(fragment).withInt("_to_user_id", toUserId)
                .withString("_to_user_nickname", nickName)
                .withString("_to_user_avatar", headPath)
                .withString("_to_user_sip_name", mobile)
                .withBoolean("_to_say_hi", isSayHi)
                .withBoolean("_is_friend", isFriend)
                .withInt("_is_fan", isFan)
                .withInt("_is_noticed", isNoticed)
                .build();
        activity.getPageFragmentHelper().pushPage(fragment);
    }
    public static void showFullVideoDetail(BaseActivity activity, ArrayList<VideoInfo> list, int pos){
        // Defaults isShowShare to 0.
        showFullVideoDetail(activity,list,pos,0);
    }

    public static void showFullVideoDetail(BaseActivity activity, ArrayList<VideoInfo> list, int pos, int isShowShare){
        FullVideoDetailFragment fragment=new FullVideoDetailFragment();
        // PAGE_INDEX is always -3 here; the caller only picks the list, the starting position and
        // the share flag.
        FragmentArgsBuilder.of(fragment).withInt("PAGE_INDEX", -3)
                .withInt("VIDEO_POS", pos)
                .withInt("IS_SHOW_SHARE", isShowShare)
                .withParcelableList("VIDEO_LIST", list)
                .build();
        activity.getPageFragmentHelper().pushPage(fragment);
    }

    /**
     * The blacklist page needs no arguments.
     */
    public static void showBlackList(PageHost pageHost) {
        BlackListFragment blackListFragment=new BlackListFragment();
        pageHost.getPageFragmentHelper().pushPage(blackListFragment);
    }

    public static void showSwitchVideoDetails(PageHost pageHost, List<VideoInfo> videoInfos, boolean isFromGuest) {
        // Defaults the focus index to 0, the first video.
        showSwitchVideoDetails(pageHost,videoInfos,isFromGuest,0);
    }

    public static void showSwitchVideoDetails(PageHost pageHost, List<VideoInfo> videoInfos, boolean isFromGuest,int focus) {
        SwitchPageVideoDetailsFragment switchPageVideoDetailsFragment = new SwitchPageVideoDetailsFragment();

        // The caller's List is copied into a new ArrayList, so any List implementation can be
        // passed.
        FragmentArgsBuilder.of(switchPageVideoDetailsFragment)
                .withParcelableList("bundle_video", new ArrayList<>(videoInfos))
                .withInt("bundle_video_focus_index", focus)
                .withBoolean("bundle_form_guest", isFromGuest);
        pageHost.getPageFragmentHelper().pushPage(switchPageVideoDetailsFragment);
    }

    public static void showLovedPage(PageHost pageHost,int toUserId,String headPath,String nickName){
        // Defaults isFromChat to false.
        showLovedPage(pageHost, toUserId, headPath, nickName,false);
    }

    public static void showLovedPage(PageHost pageHost,int toUserId,String headPath,String nickName,boolean isFromChat){
        LovedFragment lovedFragment = new LovedFragment();
        FragmentArgsBuilder.of(lovedFragment).withInt("_to_user_id", toUserId)
                .withString("_to_user_avatar", headPath)
                .withString("_to_user_nickname", nickName)
                .withBoolean("_is_from_chat", isFromChat);
        pageHost.getPageFragmentHelper().pushPage(lovedFragment);
    }
}
