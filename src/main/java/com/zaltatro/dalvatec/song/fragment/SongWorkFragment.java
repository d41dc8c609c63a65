/*
 * Shows either a song or a topic with a three-column grid of its video works, chosen by the
 * show_type and audio_id arguments. isArgumentsValid fills requestParams, initViewOnAnimEnd builds
 * the grid through BaseTemplate and starts the first refresh, and songCallback takes each loaded
 * page, fills the shared videoList, builds the header once and binds it for the current type. The
 * song header plays the track through a SongPlayer made on first use, downloading it first through
 * SongTaskManager when its download is not finished. The record button does the same download
 * before it opens the recorder. onPause and onDestroy stop playback and detach download listeners,
 * so later download callbacks no longer reach this page.
 */
package com.zaltatro.dalvatec.song.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.freso.ImageDraweeView;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.song.DownloadListener;
import com.zaltatro.dalvatec.song.SongPlayer;
import com.zaltatro.dalvatec.song.entity.SongDownloadInfo;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.model.SongInterface;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.song.view.AudioPlayView;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.topic.TopicInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SongWorkFragment extends BaseDalvatecPageFragment {
    //参数类型：1为话题，2为歌曲
    private int showType = 2;
    //音频id
    private int audioId = -1;
    //作品数量
    private int workCount;
    //歌曲数据
    private SongInfo songInfo;
    //话题数据
    private TopicInfo topicInfo;
    //作品列表
    private final ArrayList<VideoInfo> videoList = new ArrayList<>();
    //播放
    private SongPlayer songPlayer;
    //请求参数
    private int[] requestParams = new int[2];
    //头部
    private View headerView;
    //列表
    private AbstractHolderAdapter adapter;
    private DalvaTecRecyclerView recyclerView;
    //录制按钮
    private View recordView;
    private AudioPlayView audioPlayView;

    /**
     * Handles each loaded page of works. On success it stores the totals and the song or topic and
     * replaces videoList's contents. A success with an empty list still rebinds the header and
     * then toasts a notice. On failure it shows the network or service error page, keyed by the
     * list's view id, and toasts the server's error text.
     */
    private final SongInterface songCallback = new SongInterface.SongCallback(this) {
        @Override
        public void onSongVideosLoaded(OkHttpData<String> httpData, int totalCount, SongInfo info,
                                       TopicInfo topic, List<VideoInfo> list) {
            // Refresh and loading indicators end before either branch, so neither a success nor a
            // failure leaves a spinner showing.
            recyclerView.finishRefresh();
            getPageHelper().hideLoading();
            // the list's loading page goes: the template hands this page no result of its own
            getPageHelper().removeTips();

            if (httpData.isSuccessful()) {
                workCount = totalCount;
                songInfo = info;
                topicInfo = topic;
                //添加作品数据
                videoList.clear();
                videoList.addAll(list);
                // The header is inflated and attached only on the first successful load; later
                // refreshes reuse it and only rebind its views.
                if (headerView == null) {
                    setupHeader();
                }
                if (showType == 2) {
                    bindSongHeader(headerView);
                    // Only song mode shows the record button, since recording needs a song to
                    // download.
                    recordView.setVisibility(View.VISIBLE);
                } else {
                    bindTopicHeader(headerView);
                }

                adapter.notifyDataSetChanged();

                if (list.size() == 0) {
                    ToastHelper.showText("获取不到视频数据");
                }
            } else {
                if (httpData.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
                    showNetworkErrorPage(recyclerView.getId());
                } else {
                    showServiceErrorPage(recyclerView.getId());
                }

                ToastHelper.showText(httpData.getErrorText());
            }
        }
    };

    /**
     * Switches the back button to the selector drawable and attaches the wrap-content topic
     * header.
     */
    private void setupTopicHeader() {
        ((ImageView) findViewById(R.id.back)).setImageResource(R.drawable.selector_base_title_back);
        headerView = View.inflate(getContext(), R.layout.fragment_song_work_topic_head, null);
        addTopicHeader(headerView);
    }

    /**
     * Inflates and attaches the song header, then wires a click on the cover that plays the song,
     * downloading it first when needed. audioPlayView shows the state: 3 while downloading, 2
     * while playing and 1 otherwise.
     */
    private void setupSongHeader() {
        headerView = View.inflate(getContext(), R.layout.fragment_song_work_head, null);
        addSongHeader(headerView);
        audioPlayView = (AudioPlayView) headerView.findViewById(R.id.song_cover_play);
        headerView.findViewById(R.id.user_song_cover).setOnClickListener(new View.OnClickListener() {
            private final DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onStatusChanged(int status) {
                    onFailed();
                    if (status == 200) {
                        playSong();
                    } else {
                        ToastHelper.showText("<" + songInfo.audio_name + ">" + "下载失败");
                    }
                }

                @Override
                public void onFailed() {
                    audioPlayView.setState(1);
                }
            };

            // The player is made on the first play with the foreground handler and a listener that
            // copies its play state into the view; each call toggles between play and pause.
            void playSong() {
                if (songPlayer == null) {
                    songPlayer = new SongPlayer(songInfo, getModelHandler().getForegroundHandler(),
                            new SongPlayer.PlayStateListener() {
                                @Override
                                public void onPlayStateChanged(boolean isPlaying) {
                                    audioPlayView.setState(isPlaying ? 2 : 1);
                                }
                            });
                }
                songPlayer.togglePlayback();
            }

            @Override
            public void onClick(View v) {
                // The stored status is synced before the check, so a finished download plays at
                // once. In that case the listener is set to null, so one left from an earlier
                // download is detached.
                SongDownloadInfo downloadInfo = songInfo.getDownloadInfo();
                downloadInfo.syncDownloadStatus();
                if (downloadInfo.isFinish()) {
                    downloadInfo.setDownloadListener(null);
                    playSong();
                } else {
                    //下载歌曲
                    audioPlayView.setState(3);
                    downloadInfo.setDownloadListener(downloadListener);
                    SongTaskManager.getInstance().startSongTask(songInfo);
                }
            }
        });
    }

    /**
     * Wraps the header in a CustomRelativeWrapper 210dp tall and sets it as the adapter's custom
     * header, which the grid's item decoration treats as adapter position 0.
     */
    private void addSongHeader(View headerView) {
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FormatUtils.dpToPx(220.0F)));
        UltimateRecyclerView.CustomRelativeWrapper wrapper = new UltimateRecyclerView.CustomRelativeWrapper(getContext());
        wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FormatUtils.dpToPx(210.0F)));
        wrapper.addView(this.headerView, new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FormatUtils.dpToPx(210.0F)));
        adapter.setCustomHeaderView(wrapper);
    }

    private void addTopicHeader(View headerView) {
        // The topic header takes its content's height, unlike the fixed-height song header.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        UltimateRecyclerView.CustomRelativeWrapper wrapper = new UltimateRecyclerView.CustomRelativeWrapper(getContext());
        wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapper.addView(this.headerView, new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.setCustomHeaderView(wrapper);
    }

    /**
     * Fills the topic header's views from topicInfo and does nothing until topicInfo has arrived;
     * tapping the user area opens a user space for the topic's hash.
     */
    private void bindTopicHeader(View headerView) {
        if (topicInfo != null) {
            SimpleDraweeView cover = (SimpleDraweeView) headerView.findViewById(R.id.user_cover);
            TextView name = (TextView) headerView.findViewById(R.id.user_name);
            TextView des = (TextView) headerView.findViewById(R.id.topic_des);
            TextView wCount = (TextView) headerView.findViewById(R.id.topic_works);
            ((TextView) headerView.findViewById(R.id.theme_song_title)).setText(String.valueOf(topicInfo.title));
            cover.setImageURI(topicInfo.imageUrl);
            name.setText(String.format(Locale.getDefault(), "@%s", topicInfo.description));
            des.setText(String.valueOf(topicInfo.url));
            wCount.setText(String.format(Locale.getDefault(), "作品：%d", topicInfo.count));

            headerView.findViewById(R.id.theme_song_user_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Integer.valueOf throws NumberFormatException when hash is not a decimal
                    // integer; the catch only logs it, so the tap then does nothing.
                    try {
                        Navigator.startMineSpace(getActivity(), Integer.valueOf(topicInfo.hash), topicInfo.description);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * sizable_cover is a URL template whose {size} placeholder is replaced for each view: 150 for
     * the blurred background, 93 for the cover. With no URL the background blurs the default music
     * drawable, and the cover is left unset when the URL is null.
     */
    private void bindSongHeader(View headerView) {
        if (songInfo != null) {
            SimpleDraweeView background = (SimpleDraweeView) headerView.findViewById(R.id.user_song_background);
            String url = songInfo.sizable_cover;
            if (TextUtils.isEmpty(url)) {
                ImageLoader.setBlurredImage(background,
                        EditTextUtils.resourceUri(R.drawable.recordpage_musiclibrary_img_music_default).toString());
            } else {
                ImageLoader.setBlurredImage(background, url.replace("{size}", "150"));
            }
            if (url != null) {
                ((SimpleDraweeView) headerView.findViewById(R.id.user_song_cover)).setImageURI(
                        url.replace("{size}", "93"));
            }
            ((TextView) headerView.findViewById(R.id.user_song_name)).setText(songInfo.audio_name);
            TextView tv_work_info = (TextView) headerView.findViewById(R.id.user_song_work_info);
            TextView tv_work_total = (TextView) headerView.findViewById(R.id.user_song_work_total);
            tv_work_info.setText(String.format(Locale.getDefault(), "演唱：%s", songInfo.author_name));
            tv_work_total.setText(String.format(Locale.getDefault(), "作品：%d", workCount));
        }
    }

    /**
     * Builds one grid cell, looking its views up once in initViews and filling them in bindData; a
     * tap opens the full-video detail over the whole videoList at this item's position.
     */
    private BaseViewHolder<VideoInfo> createItemHolder(ViewGroup viewGroup) {
        return new BaseViewHolder<VideoInfo>(viewGroup, R.layout.fragment_song_work_item) {
            private ImageDraweeView coverView;
            private ImageView rankView;

            @Override
            public void onItemClick() {
                Navigator.showFullVideoDetail((BaseActivity) getActivity(), videoList,
                        getItemPosition());
            }

            @Override
            protected void bindData() {
                VideoInfo info = getData();
                coverView.setImageURI(info.cover_url);
                // Only the first three items get a rank badge. The else branch hides it, which
                // also clears a badge left on a recycled holder.
                if (getItemPosition() < 3) {
                    rankView.setVisibility(View.VISIBLE);
                    switch (this.getItemPosition()) {
                        case 0:
                            rankView.setImageResource(R.drawable.foundpage_insidepage_no1);
                            break;
                        case 1:
                            rankView.setImageResource(R.drawable.foundpage_insidepage_no2);
                            break;
                        case 2:
                            rankView.setImageResource(R.drawable.foundpage_insidepage_no3);
                            break;
                    }
                } else {
                    this.rankView.setVisibility(View.GONE);
                }
            }

            @Override
            public void initViews() {
                // Each cell is a third of the screen wide and 1.25 times as tall; on a 1080px-wide
                // screen that is 360 by 450.
                int s1 = ScreenUtils.getScreenWidth() / 3;
                itemView.setLayoutParams(new RecyclerView.LayoutParams(s1, ((int) (s1 * 1.25f))));
                coverView = (ImageDraweeView) findView(R.id.song_cover);
                rankView = (ImageView) findView(R.id.user_work_rank);
            }
        };
    }

    /**
     * Builds the adapter over videoList and a three-column grid through BaseTemplate, which loads
     * from SongModel with requestParams. It starts at page 1 with refresh, load-more and empty
     * views turned on, and uses this class's hash code as its tag.
     */
    public void setupRecyclerView() {
        adapter = new AbstractHolderAdapter<VideoInfo>(videoList) {
            @Override
            protected BaseViewHolder<VideoInfo> createHolder(ViewGroup viewGroup) {
                return createItemHolder(viewGroup);
            }
        };
        recyclerView = new BaseTemplate<VideoInfo>(this, getModel(SongModel.class)) {

                            @Override
                            public void onRefreshResult(OkHttpData result) {
                            }
                        }.dataList(videoList).param(requestParams).pageIndex(1).tag(SongWorkFragment.class.hashCode()).createGridList()
                        .setAdapter(adapter).setSpanCount(3).setShowRefresh(true).setShowLoadMore
                        (true).setShowEmpty(true).build();
        // the first page loads when the page opens
        recyclerView.refresh();
        // Splits the spacing so every column gets the same total horizontal inset. With spacing at
        // 15px, column 0 gets left 15 and right 5, column 1 gets 10 and 10, and column 2 gets 5
        // and 15, which is 20 each. Only the first grid row gets top spacing, and every row gets
        // bottom spacing.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = FormatUtils.dpToPx(5.0F);
            int columns = 3;

            //跳过头部，按列均分间距
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The header sits at adapter position 0 and an unattached view reports -1, so
                // neither gets an offset; subtracting one turns the rest into grid indexes from 0.
                if (position > 0) {
                    position--;
                    int column = position % columns;
                    outRect.left = spacing - spacing * column / columns;
                    outRect.right = (column + 1) * spacing / columns;
                    if (position < columns) {
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing;
                }
            }
        });
    }

    public void setupHeader() {
        switch (showType) {
            case 1:
                setupTopicHeader();
                break;
            case 2:
                setupSongHeader();
                break;
        }
    }

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // A missing audio_id falls back to -1 and rejects the page; a missing show_type falls back
        // to song mode.
        audioId = arguments.getInt("audio_id", -1);
        showType = arguments.getInt("show_type", 2);
        requestParams[0] = showType;
        requestParams[1] = audioId;
        return audioId != -1;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        getBarHelper().setStatusBarOverlayView(null);
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
        setupRecyclerView();
        recordView = findViewById(R.id.user_work_record);
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until songInfo has loaded. A finished download resets the task
                // manager's request tag to 0 and opens the recorder or preview. Otherwise a tips
                // overlay covers the list while the song downloads, and the same step runs once
                // status 200 arrives.
                if (songInfo != null) {
                    SongDownloadInfo downloadInfo = songInfo.getDownloadInfo();
                    downloadInfo.syncDownloadStatus();
                    if (downloadInfo.isFinish()) {
                        SongTaskManager.getInstance().setRequestTag(0);
                        Navigator.startRecorderOrPreview(getContext(), songInfo);
                    } else {
                        //显示加载
                        getPageHelper().showTipsOverView(R.id.recyclerview_template);
                        //下载歌曲
                        downloadInfo.setDownloadListener(new DownloadListener() {
                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onStatusChanged(int status) {
                                // The overlay is removed on every status, so a failed download
                                // does not leave the list covered.
                                getPageHelper().removeTips();
                                if (status == 200) {
                                    SongTaskManager.getInstance().setRequestTag(0);
                                    Navigator.startRecorderOrPreview(getContext(), songInfo);
                                } else {
                                    ToastHelper.showText("<" + songInfo.audio_name + ">" + "下载失败");
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                        SongTaskManager.getInstance().startSongTask(songInfo);
                    }
                }
            }
        });
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_song_work, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (songPlayer != null) {
            songPlayer.release();
        }
        if (songInfo != null) {
            songInfo.getDownloadInfo().setDownloadListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (songPlayer != null && songPlayer.isPlaying()) {
            songPlayer.togglePlayback();
        }
        if (songInfo != null) {
            songInfo.getDownloadInfo().setDownloadListener(null);
        }
    }
}
