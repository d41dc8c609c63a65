/*
 * A vertically paged video feed: it holds a list of VideoInfo items, binds each page view from
 * that list, and starts the player of the page at currentPosition once paging comes to rest. Items
 * come either from a Parcelable list in the arguments (PAGE_INDEX -3) or from paged HomeModel
 * requests (PAGE_INDEX 0 or 1), and are refreshed or appended by pull and load-more. Pages lacking
 * detail or a play address trigger HomeModel requests, whose answers arrive in homeCallback, which
 * rebinds the page and goes on to playback. All playback is funnelled through playRunnable, posted
 * 300 ms late on the foreground handler, so swipes, page selection, resume and first binding share
 * a single pending start.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.recyclerview.XDalvaTecPromptView;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.NetworkUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.GifDialogs;
import com.zaltatro.dalvatec.dialog.ShareDetailDialog;
import com.zaltatro.dalvatec.dialog.ShareMoreDialog;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.home.dialog.CommentInputDialog;
import com.zaltatro.dalvatec.home.dialog.CommentPanelDialog;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.home.widget.PullOrRefreshVerticalViewPager;
import com.zaltatro.dalvatec.home.widget.VideoDetailCoverView;
import com.zaltatro.dalvatec.home.widget.VideoDetailPhotoView;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.CommentInfo;
import com.zaltatro.dalvatec.user.entity.UserRecommendInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own pager page listener, pull-refresh listener, load-more listener and click
 * listener for every control in every page view, so each handler works from currentPosition rather
 * than from the view clicked.
 */
public class FullVideoDetailFragment extends BaseDalvatecPageFragment implements
    ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    PullOrRefreshVerticalViewPager.LoadMoreListener
{

    private PullOrRefreshVerticalViewPager viewPager;
    /**
     * Argument PAGE_INDEX: -3 means the list was handed in, 0 and 1 select the server feed passed
     * to loadTemplateData, and it is also used as the player play tag.
     */
    private int pageIndex;
    private final ArrayList<VideoInfo> videoList = new ArrayList<>();
    private final int pageSize = 20;                                //每页加载条数
    /**
     * Next server page to request; reset to 0 before a refresh and increased only when a non-empty
     * page arrives.
     */
    private int pageNumber;
    private int currentPosition;                //当前展示的视频位置
    private CommentInputDialog commentDialog;
    /**
     * Read from IS_SHOW_SHARE; the share dialog opens on the first detail result for this callback
     * and then this drops to 0 so it opens once.
     */
    private int showShare; //1:展示分享弹窗

    /**
     * Receives HomeModel results; its own hashCode() is the request id sent with each request, so
     * the requestHash == hashCode() checks accept only answers to requests made through this
     * callback.
     */
    private final HomeInterface homeCallback = new HomeInterface.HomeCallBack(this) {
        @Override
        public void onCommentTotalChanged(int videoId, int total_comment) {
            // Updates only when the changed video is the one shown now, since only that page is
            // looked up.
            if (videoList.size() > 0 && videoList.get(currentPosition).video_id == videoId) {
                View itemView = viewPager.findViewWithTag(currentPosition);
                if (itemView != null) {
                    ItemHolder holder = (ItemHolder) itemView.getTag(R.id.tag_dalvatec);
                    // Counts of 1000 and up are shown divided by 1000 with one decimal and a W
                    // suffix: 2500 gives "2.5W", 999 stays "999".
                    if (total_comment / 1000 > 0) {
                        holder.commentCountView.setText(String
                            .format("%.1fW", total_comment / 1000F));
                    } else {
                        holder.commentCountView.setText(String.valueOf(total_comment));
                    }
                }
            }
        }

        @Override
        public void onRecommendFollow(int code, int posi, int videoid, UserRecommendInfo info) {
            if (info != null) {
                updateAttentionState(info.account_id, info.is_noticed);
            }
        }

        @Override
        public void onVideoListResult(int videoId, OkHttpData<ResultJson<VideoInfo>> response,
            int requestHash) {
            // A successful detail response replaces the list item, rebinds the page if it is on
            // screen, then passes the new play address to onPlayAddressResult to start playback.
            if (response.isSuccessful()) {
                final VideoInfo newInfo = response.getBody().getData();
                if (newInfo != null) {
                    int position = -1;
                    for (int i = 0, length = videoList.size(); i < length; ++i) {
                        VideoInfo item = videoList.get(i);
                        if (item.video_id == videoId) {
                            // The fresh object is stored before onPlayAddressResult runs, because
                            // that method checks identity (info == videoList.get(position)) and
                            // would skip playback if the old object were still in the list.
                            videoList.set(i, newInfo);
                            position = i;
                            break;
                        }
                    }
                    // Pages are found by their position tag, set last in bindVideoItem, so only a
                    // page currently attached to the pager is rebound.
                    if (requestHash == hashCode() && position != -1) {
                        View itemView = viewPager.findViewWithTag(position);
                        if (itemView != null) {
                            bindVideoItem(itemView, position);
                        }
                    }
                    
                    if (position != -1) {
                        onPlayAddressResult(requestHash, newInfo, newInfo.video_url, newInfo.cover_url);
                    }
                    // The share dialog waits for full detail so it is built from the fresh object
                    // rather than the partial list item.
                    if (showShare == 1 && requestHash == hashCode()) {
                        showShare = 0;
                        ShareDetailDialog.showDetail(getActivity(), newInfo);
                    }
                    
                    
                    return;
                }
            } else if (response.getServerCode() == 10026) {
                // Server code 10026 is handled only for the video shown now; the position is
                // captured so the confirm action removes the item that was shown when the dialog
                // opened.
                final int position = currentPosition;
                if (requestHash == hashCode() && videoList.get(position).video_id == videoId) {
                    DialogFactory.createMessageDialog()
                        .setPositiveButton("确定")
                        .setNegativeButton("取消")
                        .setSubtitle("该视频已经被用户删除了")
                        .setTracker(new EventTracker() {
                            @Override
                            public void onConfirm() {
                                // Removing the last item leaves nothing to page, so the page is
                                // closed instead of notifying an empty adapter.
                                videoList.remove(position);
                                if (videoList.isEmpty()) {
                                    popPageOrFinish();
                                } else {
                                    pagerAdapter.notifyDataSetChanged();
                                }
                            }
                        })
                        .create(getActivity())
                        .show();
                }
            }
        }
        
        @Override
        public void onPlayAddressResult(int requestHash, VideoInfo info, String url, String coverUri) {
            // An empty address cannot be played; the request is simply dropped.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            
            final int position = currentPosition;
            
            // The identity check skips results for a video that is no longer the current one or
            // has since been replaced in the list.
            if (requestHash == hashCode() && info == videoList.get(position)) {
                // 用户可能上下滑动了界面，所以需要判断当前位置
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    // 说明是静止状态 立刻播放视频
                    playVideoAt(info, position);
                } else {
                    // 延迟300ms后开始播放视频
                    schedulePlayback();
                }
            }
        }
        
        @Override
        public void onFollowResult(int accountId, boolean like) {
            if (like) {
                updateAttentionState(accountId, 1);
            }
        }
        
        @Override
        public void showVideoDetail(VideoInfo info) {
            // indexOf relies on VideoInfo equality, so the like count is refreshed only while the
            // passed object matches a list entry.
            int position = videoList.indexOf(info);
            if (position != -1) {
                View itemView = viewPager.findViewWithTag(position);
                if (itemView != null) {
                    ItemHolder holder = (ItemHolder) itemView.getTag(R.id.tag_dalvatec);
                    // 更新点赞数量
                    final int like_len = info.like_cnt;
                    if (like_len / 1000 > 0) {
                        holder.likeCountView.setText(String.format("%.1fW", like_len / 1000F));
                    } else {
                        holder.likeCountView.setText(String.valueOf(like_len));
                    }
                }
            }
        }
        
        @Override
        public void onUnfollowResult(int accountId, boolean success) {
            if (success) {
                updateAttentionState(accountId, 0);
            }
        }
        
        // A successful result adds one to the current video's stored total_comment before showing
        // it, so the count survives a later rebind of the page.
        @Override
        public void onCommentListResult(OkHttpData<ResultJson<CommentInfo>> body) {
            if (body.isSuccessful()) {
                View itemView = viewPager.findViewWithTag(currentPosition);
                if (itemView != null) {
                    ItemHolder holder = (ItemHolder) itemView.getTag(R.id.tag_dalvatec);
  
                    final VideoInfo info = videoList.get(currentPosition);
                    final int commentNum = info.total_comment + 1;
                    info.total_comment = commentNum;
                    if (commentNum / 1000 > 0) {
                        holder.commentCountView.setText(String.format("%.1fW", commentNum / 1000F));
                    } else {
                        holder.commentCountView.setText(String.valueOf(commentNum));
                    }
                }
            }
        }
    };
    
    /**
     * Empty, error and loading overlay; created in initViewOnAnimEnd, so handleFailure must not
     * run before that.
     */
    private XDalvaTecPromptView promptView;
    /**
     * Last state reported by the pager; playback is only started while it is SCROLL_STATE_IDLE.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Gate for playVideoAt, set by setPlayEnabled or forced on when the list came from arguments.
     */
    private boolean playEnabled;
    /**
     * Starts true so the first onResume does nothing; the first createDataItem schedules the
     * initial playback instead.
     */
    private boolean skipNextResume = true;
    
    /**
     * Single start point for playback of currentPosition: it fetches the play address when only
     * video_hash is known, otherwise plays right away.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            final int position = currentPosition;
            // Guards against a position past the end after the list shrank, and against starting
            // while the user is still dragging or settling.
            if (position >= videoList.size() || scrollState != ViewPager.SCROLL_STATE_IDLE) {
                // 滑动的时候 不要执行播放
                return;
            }
            
            final VideoInfo info = videoList.get(position);
            // With no address and no hash there is nothing to request, so nothing happens until a
            // detail result fills the item.
            if (TextUtils.isEmpty(info.video_url)) {
                if (!TextUtils.isEmpty(info.video_hash)) {
                    getModel(HomeModel.class).achievePlayAddress(homeCallback.hashCode(), info);
                }
            } else {
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    playVideoAt(info, position);
                } else {
                    getModelHandler().getForegroundHandler().postDelayed(this, 300);
                }
            }
        }
    };
    
    /**
     * Page views are recycled through viewPool; every view carries its ItemHolder under
     * R.id.tag_dalvatec and its position as its plain tag.
     */
    private final PullOrRefreshVerticalViewPager.RefreshPagerAdapter pagerAdapter =
        new PullOrRefreshVerticalViewPager.RefreshPagerAdapter() {
        private final LinkedList<View> viewPool = new LinkedList<>();
        private boolean firstBind = true;
        
        @Override
        public int getDataCount() {
            return videoList.size();
        }
        
        @Override
        public Object createDataItem(ViewGroup container, int position) {
            // Reuses a released view if one exists; only fresh inflations need initItemHolder,
            // since a pooled view keeps its holder tag.
            View itemView = viewPool.poll();
            if (itemView == null) {
                itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.fragment_full_video_detail_dalvatec, null);
                initItemHolder(itemView);
            }
            
            bindVideoItem(itemView, position);
            container.addView(itemView);
            // The first page created triggers playback once, because no page change or idle scroll
            // event precedes the first display.
            if (firstBind) {
                firstBind = false;
                schedulePlayback();
            }
            
            return itemView;
        }
        
        @Override
        public void destroyDataItem(ViewGroup container, int position, Object data) {
            View itemView = (View) data;
            // Clearing the plain tag stops findViewWithTag from returning this view for its old
            // position while it waits in the pool; the holder tag under R.id.tag_dalvatec is kept.
            itemView.setTag(null);
            container.removeView(itemView);
            viewPool.push(itemView);
        }
    };
    
    /**
     * Fills a page view from videoList[position]; when video_hash or nickname is missing it
     * requests the detail instead, and the onVideoListResult answer binds the view again.
     */
    @SuppressLint("SetTextI18n")
    private void bindVideoItem(View itemView, int position) {
        final VideoInfo info = videoList.get(position);
        if (TextUtils.isEmpty(info.video_hash) || TextUtils.isEmpty(info.nickname)) {
            // 说明还没有填充数据 需要去请求
            getModel(HomeModel.class).achieveViewDetail(homeCallback.hashCode(), info.video_id);
        } else {
            final ItemHolder holder = (ItemHolder) itemView.getTag(R.id.tag_dalvatec);
            // 点赞数量
            int video_like_cnt = info.like_cnt;
            if (video_like_cnt / 1000 > 0) {
                holder.likeCountView.setText(String.format("%.1fW", video_like_cnt / 1000F));
            } else {
                holder.likeCountView.setText(String.valueOf(video_like_cnt));
            }
            // Selected state mirrors like_status 1, and onClick reads that state to decide whether
            // the tap likes or unlikes.
            holder.likeCountView.setSelected(info.like_status == 1);
            
            // 评论数量
            int video_comment_cnt = info.total_comment;
            if (video_comment_cnt / 1000 > 0) {
                holder.commentCountView.setText(String.format("%.1fW", video_comment_cnt / 1000F));
            } else {
                holder.commentCountView.setText(String.valueOf(video_comment_cnt));
            }
            // 标题
            holder.descView.setText(info.content);
            
            // 音频
            if (info.audio_id == 0) {
                //音频id为0 表示原创
                holder.audioNameView.setText("原创音乐 - " + info.nickname);
            } else {
                // For audio_id other than 0 the line reads the audio name then the author name,
                // separated by " - ".
                holder.audioNameView.setText(info.audio_name + " - " + info.author_name);
            }
            
            // 用户昵称
            holder.userNameView.setText("@" + info.nickname);
            
            // 用户头像
            holder.avatarView.setImageURI(info.logo_image_addr);
            // The avatar shows as already followed both for followed publishers and for the
            // signed-in user's own videos.
            holder.avatarView.setIsAttention(info.is_noticed == 1 || info.publisher_id == UserSession
                .peekUserId());
            
            // 播放器绑定位置和封面
            holder.player.setPlayPosition(position);
            // The player gets its position, and playVideoAt compares it with PlayerManager to
            // resume rather than restart the same video.
            holder.player.setCoverUrl(info.video_frame);
            
            if (TextUtils.isEmpty(info.tag_name)) {
                holder.tagNameView.setVisibility(View.GONE);
            } else {
                holder.tagNameView.setVisibility(View.VISIBLE);
                holder.tagNameView.setText(info.tag_name);
            }
            if (TextUtils.isEmpty(info.label)) {
                holder.labelView.setVisibility(View.GONE);
            } else {
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setText(info.label);
            }
            // 视频封面
            final String urlCover = info.sizable_cover;
            // The sizable cover URL carries a {size} placeholder that is filled with 93; a null
            // cover leaves whatever image the recycled view had.
            if (urlCover != null) {
                holder.coverView.setImageURI(urlCover.replace("{size}", "93"));
            }
        }
        
        // 最后绑定tag
        itemView.setTag(position);
    }
    
    /**
     * Plays only when enabled and the page view is attached; if PlayerManager already holds this
     * fragment's tag and position it resumes, else it loads the URL and starts afresh, and in both
     * cases the cover animation starts.
     */
    private void playVideoAt(VideoInfo info, int position) {
        if (playEnabled) {
            View itemView = viewPager.findViewWithTag(position);
            if (itemView != null) {
                ItemHolder holder = (ItemHolder) itemView.getTag(R.id.tag_dalvatec);
                PlayerManager mgr = PlayerManager.instance();
                // The play tag is the pageIndex string, matching setPlayTag in initItemHolder, so
                // two of these fragments with different indexes do not resume each other's player.
                if (String.valueOf(pageIndex).equals(mgr.getPlayTag())
                    && mgr.getPlayPosition() == position) {
                    
                    PlayerManager.onResume();
                } else {
                    holder.player.setUrl(info.video_url);
                    holder.player.startPlayOrPrompt();
                }
                holder.coverView.startGif();
                
            }
        }
    }
    
    /**
     * 加载视频分页列表
     */
    private void loadVideoList(final boolean isRefresh) {
        // call() runs off the main thread and fetches page pageNumber of pageSize items;
        // runInForeground then applies the result on the main thread, clearing the list first when
        // isRefresh is true.
        getModelHandler().submitSimpleTask(new SimpleModelTask<List<VideoInfo>>() {
            OkHttpData response;
            
            @Override
            public List<VideoInfo> call() {
                final List<VideoInfo> list;
                // Only indexes 0 and 1 have a server feed; any other index returns an empty list,
                // which runInForeground treats as the end of paging.
                if (pageIndex == 0) {
                    response = getModel(HomeModel.class).loadTemplateData(0, pageNumber, pageSize,
                        null);
                } else if (pageIndex == 1) {
                    response = getModel(HomeModel.class).loadTemplateData(1, pageNumber, pageSize,
                        null);
                } else {
                    // Returning here leaves response null, which is harmless because an empty list
                    // never reaches handleFailure(response).
                    return new ArrayList<>();
                }
                
                // A failed response becomes null, which runInForeground routes to handleFailure
                // with that response.
                if (response.isSuccessful()) {
                    list = (List<VideoInfo>) response.getBody();
                } else {
                    list = null;
                }
                
                return list;
            }
            
            @Override
            public void runInForeground(List<VideoInfo> list) {
                // The refresh spinner is hidden whether the load succeeds or fails.
                if (isRefresh) {
                    viewPager.hideRefreshing();
                }
                
                if (list == null) {
                    // 服务端错误，或者网络错误
                    handleFailure(response);
                } else {
                    // The old items are dropped only after a successful response, so a failed
                    // refresh keeps the current list.
                    if (isRefresh) {
                        videoList.clear();
                    }
                    
                    final int length = list.size();
                    // An empty page ends paging: load-more is turned off until a later non-empty
                    // page turns it back on.
                    if (length == 0) {
                        // 分页到底
                        handleFailure(null);
                        viewPager.setLoadMoreEnabled(false);
                    } else {
                        if (promptView != null) {
                            promptView.hidePrompt();
                        }
                        viewPager.setLoadMoreEnabled(true);
                        // pageNumber advances only here, so a failed or empty load retries the
                        // same page next time.
                        ++pageNumber;
                        videoList.addAll(list);
                    }
                    
                }
                pagerAdapter.notifyDataSetChanged();
            }
            
            // A null argument means no more data; otherwise it is a failed response. With an empty
            // list the overlay shows the state, while with items already shown only a toast
            // appears.
            void handleFailure(OkHttpData d) {
                if (d == null) {
                    if (videoList.isEmpty()) {
                        View noView = promptView.getEmptyView();
                        View view = noView.findViewById(R.id.video_sync_phone);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    } else {
                        ToastHelper.showText("没有了哦~");
                    }
                } else {
                    final String msg = d.getErrorText();
                    if (videoList.isEmpty()) {
                        if (d.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
                            promptView.showNetworkError();
                        } else {
                            promptView.showServerError(msg);
                        }
                    } else if (msg != null) {
                        ToastHelper.showText(msg);
                    }
                }
            }
        });
    }
    
    /**
     * Releases the player and stops the cover animation of the page at position, if that page view
     * is still attached.
     */
    private void stopItemAt(int position) {
        View itemView = viewPager.findViewWithTag(position);
        if (itemView != null) {
            ItemHolder holder = (ItemHolder) itemView.getTag(R.id.tag_dalvatec);
            holder.player.release();
            holder.coverView.stopGif();
        }
    }
    
    /**
     * Removing before posting keeps at most one pending start, so rapid events collapse into one
     * playback 300 ms after the last of them.
     */
    public void schedulePlayback() {
        Handler handler = getModelHandler().getForegroundHandler();
        handler.removeCallbacks(playRunnable);
        handler.postDelayed(playRunnable, 300);
    }
    
    public void schedulePlaybackIfSelected() {
        if (currentPosition >= 0) {
            schedulePlayback();
        }
    }
    
    @Override
    public void onLoadMore() {
        loadVideoList(false);
    }
    
    /**
     * Only the first item published by accountId is updated, and only its page view is refreshed
     * if attached.
     */
    public void updateAttentionState(int accountId, int is_noticed) {
        int position = -1;
        for (int i = 0, length = videoList.size(); i < length; ++i) {
            VideoInfo item = videoList.get(i);
            if (item.publisher_id == accountId) {
                item.is_noticed = is_noticed;
                position = i;
                break;
            }
        }
        
        if (position != -1) {
            View itemView = viewPager.findViewWithTag(position);
            if (itemView != null) {
                ItemHolder holder = (ItemHolder) itemView.getTag(R.id.tag_dalvatec);
                holder.avatarView.setIsAttention(is_noticed == 1);
            }
        }
        
    }
    
    /**
     * View references for one page, built once per inflated view and kept on it under
     * R.id.tag_dalvatec across recycling.
     */
    private final class ItemHolder {
        // 点赞数量
        TextView likeCountView;
        // 评论数量
        TextView commentCountView;
        // 更多按钮
        ImageView moreButton;
        // 用户名称
        TextView userNameView;
        // 音频名称
        TextView audioNameView;
        // 视频标题描述
        TextView descView;
        // 用户头像
        VideoDetailPhotoView avatarView;
        // 视频封面
        VideoDetailCoverView coverView;
        //视频标签
        TextView tagNameView;
        //视频标注
        TextView labelView;
        // 视频播放器
        DalvaTecVideoPlayer player;
        
        void reset() {
            if (player != null) {
            }
        }
    }
    
    /**
     * Looks up every page control, routes the clickable ones to this fragment's onClick, loops the
     * player and tags it with pageIndex before storing the holder on the view.
     */
    public void initItemHolder(View view) {
        final ItemHolder holder = new ItemHolder();
        holder.player = (DalvaTecVideoPlayer) view.findViewById(R.id.video_play_dalvatec);
        holder.player.setLooping(true);
        holder.player.setPlayTag(String.valueOf(pageIndex));
        holder.likeCountView = (TextView) view.findViewById(R.id.video_attention_dalvatec);
        holder.likeCountView.setOnClickListener(this);
        holder.commentCountView = (TextView) view.findViewById(R.id.video_comment_dalvatec);
        holder.commentCountView.setOnClickListener(this);
        holder.moreButton = (ImageView) view.findViewById(R.id.video_more_dalvatec);
        holder.moreButton.setOnClickListener(this);
        holder.userNameView = (TextView) view.findViewById(R.id.video_user_name_dalvatec);
        holder.userNameView.setOnClickListener(this);
        holder.audioNameView = (TextView) view.findViewById(R.id.video_audio_name_dalvatec);
        holder.audioNameView.setOnClickListener(this);
        holder.descView = (TextView) view.findViewById(R.id.video_desc_dalvatec);
        holder.avatarView = (VideoDetailPhotoView) view.findViewById(R.id.video_user_photo_dalvatec);
        holder.avatarView.setOnClickListener(this);
        holder.coverView = (VideoDetailCoverView) view.findViewById(R.id.video_cover_dalvatec);
        holder.coverView.setOnClickListener(this);
        holder.tagNameView = (TextView) view.findViewById(R.id.video_tag_name);
        holder.labelView = (TextView) view.findViewById(R.id.video_label);
        
        
        holder.reset();
        view.setTag(R.id.tag_dalvatec, holder);
    }
    
    @Override
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {
        // With a list passed in, a title bar with back and comment-entry controls is inflated into
        // the container.
        if (pageIndex == -3) {
            View v = View
                .inflate(getContext(), R.layout.fragment_full_video_detail_page_dalvatec,
                    getContainer());
            v.findViewById(R.id.titlebar_left).setOnClickListener(this);
            v.findViewById(R.id.video_comment_text).setOnClickListener(this);
        }
        
        // The placeholder background shows until the first page view covers it.
        getContainer()
            .setBackgroundResource(R.drawable.homepage_recommended_img_video_default);//设置容器过渡背景
        super.onBaseViewCreate(view, savedInstanceState);
    }
    
    public void setPlayEnabled(boolean enabled) {
        playEnabled = enabled;
    }
    
    @Override
    protected boolean isArgumentsValid(Bundle args) {
        // Reads the paging and share flags; for index -3 the passed VIDEO_LIST seeds the list, and
        // an empty or missing list makes the arguments invalid.
        pageIndex = args.getInt("PAGE_INDEX", 0);
        showShare = args.getInt("IS_SHOW_SHARE", 0);
        if (pageIndex == -3) {
            final List<VideoInfo> list = args.getParcelableArrayList("VIDEO_LIST");
            if (list != null) {
                videoList.addAll(list);
            }
            return !videoList.isEmpty();
        }
        return true;
    }
    
    /**
     * Wires the pager after the enter animation, then either shows the passed list at VIDEO_POS
     * with pull refresh off, or starts the first server load.
     */
    @Override
    public void initViewOnAnimEnd(View view) {
        viewPager.setOnRefreshListener(this);
        viewPager.setOnLoadMoreListener(this);
        viewPager.getViewPager().addOnPageChangeListener(this);
        viewPager.getViewPager().setAdapter(pagerAdapter);
        
        // 空界面
        promptView = new XDalvaTecPromptView(getContext());
        promptView.setPromptClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty-data taps disable the tapped view; server and network retries show
                // loading, and a network retry while offline returns before reloading.
                switch (v.getId()) {
                    case R.id.prompt_emptyData:
                        v.setEnabled(false);
                        break;
                    
                    case R.id.prompt_server:
                    case R.id.prompt_network:
                        if (v.getId() != R.id.prompt_network || NetworkUtils.isNetworkAvailable()) {
                            promptView.showLoading();
                        } else {
                            return;
                        }
                        break;
                }
                // Any other prompt tap falls through to a full refresh.
                loadVideoList(true);
            }
        });
        promptView.setPromptLayout(R.id.prompt_emptyData, R.layout.fragment_home_attention_no_data_tips);
        
        getContainer().addView(promptView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 第一次加载数据
        
        if (pageIndex == -3) {
            // 说明是从其他界面过来了，不需要加载视频
            playEnabled = true;
            final int position = getArguments().getInt("VIDEO_POS", 0);
            viewPager.getViewPager().setCurrentItem(position);
            viewPager.setPullEnabled(false);
            
            // 隐藏loading界面
            promptView.hidePrompt();
        } else {
            loadVideoList(false);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            // Request code 2001 restarts paging from page 0 with the loading overlay shown.
            pageNumber = 0;
            promptView.showLoading();
            loadVideoList(true);
        }
    }
    
    /**
     * The pull-refresh pager is the fragment's whole content view; its inner ViewPager gets the
     * adapter later.
     */
    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        viewPager = new PullOrRefreshVerticalViewPager(getContext(), null);
        return viewPager;
    }
    
    @Override
    public void onClick(View v) {
        // Every action targets the video at currentPosition, the page on screen, whichever view
        // was clicked.
        final VideoInfo info = videoList.get(currentPosition);
        switch (v.getId()) {
            case R.id.video_attention_dalvatec:
                if(UserSession.requireSession()){
                    boolean like_status;
                    // The new like state is the opposite of the button's selected state; it is set
                    // at once, before any server answer.
                    if (!v.isSelected()) {
                        like_status = true;
                    } else {
                        like_status = false;
                    }
                    getModel(HomeModel.class)
                        .videoOperation(currentPosition, info, like_status, 0);
                    v.setSelected(like_status);
                    
                    if (like_status) {
                        GifDialogs.showLikeGif(getActivity());
                    }
                }
                break;
            
            case R.id.video_audio_name_dalvatec:
            case R.id.video_cover_dalvatec:
                // 跳转到视频详情页
                final SwipeFragment detailFragment = new SwipeFragment();
                // The detail page receives the whole list, not only the current video.
                FragmentArgsBuilder.of(detailFragment).withParcelableList("INFO", videoList).build();
                getPageFragmentHelper().pushPage(detailFragment);
                break;
            
            case R.id.video_user_name_dalvatec:
                // 跳转到个人空间
                Navigator.startMineSpace(getContext(), info.publisher_id, info.nickname);
                break;
            case R.id.video_more_dalvatec:
                //底部弹窗
                ShareMoreDialog.showDetail(getActivity(), info);
                break;
            
            case R.id.video_comment_dalvatec:
                Intent intent = new Intent(getContext(), CommentPanelDialog.class);
                intent.putExtra("INTENT_VIDEO_INFO", info);
                startActivity(intent);
                break;
            case R.id.video_comment_text:
                // The input dialog is created once and only for a signed-in user; once created it
                // is reused for every later tap.
                if (UserSession.requireSession() && commentDialog == null) {
                    commentDialog = new CommentInputDialog(getContext(), false);
                    commentDialog.setModel(getModel(HomeModel.class));
                }
                if (commentDialog != null) {
                    commentDialog.showForVideo(info);
                }
                break;
            case R.id.titlebar_left:
                // 设置返回
                popPageOrFinish();
                break;
            // Views with no id (View.NO_ID is -1) are dispatched on their Integer tag instead.
            case -1:
                switch (((Integer) v.getTag()).intValue()) {
                    case 65282:
                        // 关注
                        int uid = UserSession.getUserId();
                        // A user id of -1 means no signed-in user, so no request is sent.
                        if (uid != -1) {
                            getModel(HomeModel.class)
                                .attentionVideoAdd(uid, info.publisher_id, -1);
                        }
                        break;
                    
                    case 65297:
                        // 跳转到个人空间
                        Navigator.startMineSpace(getContext(), info.publisher_id, info.nickname);
                        break;
                    
                    default:
                        break;
                }
                break;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every player held by PlayerManager, not only this fragment's pages.
        PlayerManager.releaseAllVideos();
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // Reaching idle after a swipe is what usually starts the new page, through the 300 ms
        // delay.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            
            schedulePlayback();
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    
    }
    
    @Override
    public void onPageSelected(int position) {
        // Ignores reselection of the same page and positions past the list end; otherwise the old
        // page is stopped before the index moves.
        if (position < videoList.size() && currentPosition != position) {
            // 停止上一条视频的播放
            stopItemAt(currentPosition);
            currentPosition = position;
            schedulePlayback();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending start so a video cannot begin while the fragment is paused.
        getModelHandler().getForegroundHandler().removeCallbacks(playRunnable);
        
        // PlayerManager is paused only when this fragment is the top page.
        if (isTopLevel()) {
            PlayerManager.onPause();
        }
    }
    
    
    @Override
    public void onRefresh() {
        // 列表最在最上边，想要刷新
        pageNumber = 0;
        loadVideoList(true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The first resume is skipped; later ones re-queue playback of the current page after the
        // usual 300 ms delay.
        if (skipNextResume) {
            skipNextResume = false;
        } else if (isTopLevel()) {
            Handler handler = getModelHandler().getForegroundHandler();
            handler.removeCallbacks(playRunnable);
            handler.postDelayed(playRunnable, 300);
        }
    }
}
