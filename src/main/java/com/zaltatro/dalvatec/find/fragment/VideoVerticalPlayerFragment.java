/*
 * Shows one page of a vertical video feed. It reads a FindVideoInfo and an index from its
 * arguments and binds four view delegates to the root view. It plays the video only after the
 * entry animation has ended, and only while the page's own visible hint is true and the parent
 * container reports this index as active. An empty play URL is fetched from the home server first.
 * Visibility changes come through setUserVisibleHint and the home callback's onFeedPageChanged,
 * and both push the combined visibility to the player and lyric delegates.
 */
package com.zaltatro.dalvatec.find.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BasePageFragment;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.find.delegate.RightPanelDelegate;
import com.zaltatro.dalvatec.find.delegate.SongLyricDelegate;
import com.zaltatro.dalvatec.find.delegate.UserCardDelegate;
import com.zaltatro.dalvatec.find.delegate.VideoPlayerDelegate;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.user.entity.VideoInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoVerticalPlayerFragment extends BasePageFragment implements
        VideoPlayerDelegate.UrlNullListener {

    /**
     * Comes from videoInfo.getCurrVideoInfo(); loadVideoUrl writes the fetched video_url and
     * cover_url back into this object.
     */
    private VideoInfo currentVideo;
    private FindVideoInfo videoInfo;
    private VideoPlayerDelegate playerDelegate;
    private SongLyricDelegate infoDelegate;
    /**
     * The page position passed to the container's isItemActive; Bundle.getInt returns 0 when the
     * key is absent.
     */
    private int videoIndex;
    private UserCardDelegate actionDelegate;
    private RightPanelDelegate panelDelegate;
    /**
     * Not cleared anywhere in this class, so once set it stays true for the fragment's life.
     */
    private boolean viewCreated;
    /**
     * Holds the last hint passed to setUserVisibleHint so that onFeedPageChanged can reapply it.
     */
    private boolean pendingVisibleHint;
    private final int videoRequestCode = 291;
    private final int commentRequestCode = 292;

    /**
     * Builds the delegates and binds them: the player delegate gets the cover from currentVideo,
     * the action and panel delegates get the whole FindVideoInfo, and the lyric delegate gets
     * currentVideo.
     */
    private void initDelegates(View view) {
        playerDelegate = new VideoPlayerDelegate(this, view);
        infoDelegate = new SongLyricDelegate(this, view);
        actionDelegate = new UserCardDelegate(this, view);
        panelDelegate = new RightPanelDelegate(this, view);
        playerDelegate.setCover(currentVideo);
        actionDelegate.bindData(videoInfo);
        panelDelegate.bindData(videoInfo);
        infoDelegate.bindData(currentVideo);
    }

    /**
     * A page counts as playable only when all three checks pass. Casting a null parent yields null
     * and so false, but a parent of another type throws ClassCastException.
     */
    private boolean isPageVisible() {
        VideoVerticalContainerFragment parentFragment = (VideoVerticalContainerFragment) getParentFragment();
        return getUserVisibleHint() && parentFragment != null && parentFragment.isItemActive(videoIndex);
    }

    /**
     * Without arguments or without "videoInfo", videoInfo and currentVideo stay null and
     * videoIndex stays 0.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            videoInfo = arguments.getParcelable("videoInfo");
            videoIndex = arguments.getInt("videoIndex");

            if (videoInfo != null) {
                currentVideo = videoInfo.getCurrVideoInfo();
            }

        }

    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        super.onBaseViewCreate(rootView, savedInstanceState);

        // Must run before initDelegates, because the delegates bind the fields that this call
        // fills.
        readArguments();

        initDelegates(rootView);
    }

    /**
     * Requests the play address by the video's hash and id. On success it reads the required
     * "data.url", which throws JSONException (printed, not rethrown) if missing, and the optional
     * "thumb_url", which falls back to the current cover.
     */
    private void loadVideoUrl() {
        getModel(HomeModel.class)
                .getHomeServer().getVideoPlayAddress(currentVideo.video_hash, currentVideo.video_id).enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResponseResult(OkHttpData<String> response) {
                if (response.isSuccessful()) {
                    String body = response.getBody();
                    try {
                        JSONObject data = new JSONObject(body).getJSONObject("data");
                        currentVideo.video_url = data.getString("url");
                        currentVideo.cover_url = data.optString("thumb_url", currentVideo.cover_url);
                        // The response is asynchronous, so the visibility and animation checks are
                        // repeated; a page swiped away meanwhile keeps the URL but does not play.
                        if (isPageVisible() && viewCreated && playerDelegate != null) {
                            playerDelegate.play(currentVideo.video_url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    int serverCode = response.getServerCode();
                    // For server codes other than the three listed, the fragment is handed to the
                    // player delegate through setContentDelegate; those three codes leave the
                    // player untouched.
                    if ((serverCode != 10026 && serverCode != 10000 && serverCode != 10006) && playerDelegate != null) {
                        playerDelegate.setContentDelegate(VideoVerticalPlayerFragment.this);
                    }

                }
            }
        });
    }

    /**
     * Called by the player delegate through UrlNullListener, and starts the same fetch that
     * startPlayVideo uses.
     */
    @Override
    public void onUrlNull() {
        loadVideoUrl();
    }

    /**
     * viewCreated becomes true only here, so startPlayVideo does nothing until the entry animation
     * ends; the page already showing (the first one, told so before it was added) plays now.
     */
    @Override
    public void initViewOnAnimEnd(View rootView) {
        viewCreated = true;
        startPlayVideo();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.babu_video_vertical_player_layout, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the delegates, then unregisters homeCallback and detaches it from the lifecycle
        // before dropping the reference, so no feed-page callback reaches this fragment
        // afterwards.
        if (playerDelegate != null) {
            playerDelegate.release();
        }
        infoDelegate.release();
        homeCallback.unregister();
        getLifecycle().removeObserver(homeCallback);
        homeCallback = null;
        if (actionDelegate != null) {
            actionDelegate.release();
        }
        actionDelegate = null;
        playerDelegate = null;
        Log.d("jdLee", "videovertical onDestroy " + hashCode());

    }

    @Override
    public void onPause() {
        super.onPause();

        if (playerDelegate != null) {
            playerDelegate.onPause();
        }
        if (infoDelegate != null) {
            infoDelegate.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (playerDelegate != null) {
            playerDelegate.onResume();
        }
        if (infoDelegate != null) {
            infoDelegate.resume();
        }

    }

    /**
     * Does nothing until the page is visible and the animation has ended. After that it either
     * fetches a missing URL, which then plays on success, or plays the known URL right away.
     */
    public void startPlayVideo() {
        Log.d("jdl", videoInfo == null ? "" : videoInfo.toString() + " startPlayVideo " + videoIndex + " isUserVisibleHint:" + isPageVisible() + " mViewCreate:" + viewCreated);
        if (isPageVisible() && viewCreated) {

            if (TextUtils.isEmpty(currentVideo.video_url)) {
                loadVideoUrl();
            } else {
                if (playerDelegate != null) {
                    playerDelegate.play(currentVideo.video_url);
                }
            }
        }


    }

    /**
     * onFeedPageChanged reapplies a true visible hint that arrived earlier, then resyncs both
     * delegates. Only true is replayed, and the flag is cleared afterwards.
     */
    private HomeInterface.HomeCallBack homeCallback = new HomeInterface.HomeCallBack(this) {
        @Override
        public void onFeedPageChanged() {
            if (pendingVisibleHint) {
                try {
                    VideoVerticalPlayerFragment.super.setUserVisibleHint(pendingVisibleHint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pendingVisibleHint = false;
            }
            // Recomputed after the replay, because the container's active item may have changed
            // even when no hint was pending.
            boolean isVisible = isPageVisible();
            if (infoDelegate != null) {
                infoDelegate.setVisible(isVisible);
            }
            if (playerDelegate != null) {
                playerDelegate.setUserVisibleHint(isVisible);
            }

            if (isVisible) {
                startPlayVideo();
            }

        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before super is called, so a true hint can still be replayed by onFeedPageChanged
        // even if super throws here.
        pendingVisibleHint = isVisibleToUser;
        // Any exception from the framework call is printed and swallowed, so the delegates below
        // are still updated.
        try {
            super.setUserVisibleHint(isVisibleToUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isVisible = isPageVisible();
        if (playerDelegate != null) {
            playerDelegate.setUserVisibleHint(isVisible);
        }
        if (infoDelegate != null) {
            infoDelegate.setVisible(isVisible);
        }

        if (isVisible) {
            startPlayVideo();
        }
    }
}
