/*
 * Shows a user's videos as a grid of square covers, plus an add cell for the owner. Positions
 * inside the video list are type 0 and bind a cover and a label for default or excellent videos.
 * The position after them is type 1; tapping it starts recording when a session exists and opens
 * login otherwise. Cover taps go to this adapter's onClick, which opens the switchable video
 * details for the whole list at the tapped position and logs an owner or guest event.
 */
package com.zaltatro.dalvatec.user.adpter;

import android.app.Activity;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvatec.app_framework.PageHost;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.DeviceUtils;
import com.dalvatec.utils.RecordLauncher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> implements View.OnClickListener {
    /**
     * Gap sizes in pixels, used only in the cell width calculation.
     */
    public static final int horizontalSpacing = FormatUtils.dpToPx(5);
    public static final int verticalSpacing = FormatUtils.dpToPx(10);

    private List<VideoInfo> videos;
    /**
     * True when the list belongs to the viewing user. It decides whether the add cell appears and
     * which click event is logged.
     */
    private boolean isMaster;


    public VideoListAdapter(List<VideoInfo> videos, boolean isMaster) {
        this.videos = videos;
        this.isMaster = isMaster;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_video_list, parent, false);
        // At 1080 px with 5 dp equal to 15 px and 10 dp equal to 30 px, this gives (1080 - 45 -
        // 60) / 4 = 975 / 4, which integer division truncates to 243 px per side.
        final int width = (DeviceUtils.getScreenWidth() - horizontalSpacing * 3 - verticalSpacing * 2) / 4;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        view.setLayoutParams(layoutParams);

        VideoViewHolder videoViewHolder = new VideoViewHolder(view);
        // Every cover first gets the adapter as its listener. For the add cell, the lambda below
        // replaces it.
        videoViewHolder.coverView.setOnClickListener(this);
        // Keep the top of the cover visible when cropping
        PointF pointF = new PointF(0.5f, 0f);
        videoViewHolder.coverView.getHierarchy().setActualImageFocusPoint(pointF);
        if (viewType == 1) {
            videoViewHolder.coverView.setImageResource(R.drawable.personalpage_video_btn_add);
            videoViewHolder.coverView.setOnClickListener((v ) -> {
                    Log.e("z", "onclick");
                    if (UserSession.hasSession()) {
                        // Requires the parent's context to be an Activity for the cast.
                        RecordLauncher.chooseSongAndRecord((Activity) parent.getContext());
                    } else {
                        // Uses the application context instead of the parent's context.
                        Navigator.startLoginActivity(ContextHolder.getAppContext());
                    }
            });
        }
        return videoViewHolder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // The add cell skips binding, because its image and click handling were set at creation.
        if (viewType != 1) {
            VideoInfo videoInfo = videos.get(position);
            // The position tag is what onClick reads to pick the video.
            holder.coverView.setTag(position);
            holder.coverView.setImageURI(videoInfo.cover_url);
            // default_video is checked first, so a video that is both default and excellent shows
            // the cover label.
            if (videoInfo.default_video == 1) {
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setImageResource(R.drawable.personalpage_lable_cover);
            } else if (videoInfo.excellent == 1) {
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setImageResource(R.drawable.personalpage_video_lable_good);
            } else {
                // GONE hides the label for ordinary videos and clears any label left on a recycled
                // view.
                holder.labelView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        int size = videos.size();
        // The owner gets an extra "add" slot while below four videos
        if (size < 4 && isMaster) {
            // For example, three videos give four cells, while four or more give exactly one cell
            // per video.
            size++;
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        return position < videos.size() ? 0 : 1;
    }

    public void updateVideos(List<VideoInfo> videos, boolean isMaster) {
        this.videos = videos;
        this.isMaster = isMaster;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Integer pos = (Integer) v.getTag();
        // Ignores an untagged view, or a position beyond a list that updateVideos has since
        // shortened.
        if (pos != null && pos < videos.size()) {
            // The view's context must be a PageHost. The whole list is passed so the details page
            // can switch between videos.
            Navigator.showSwitchVideoDetails(((PageHost) v.getContext()), videos, true, pos);
            if (isMaster) {
                StatisticsUtils.onEvent(R.string.V100_homepage_master_video_list_click);
            } else {
                StatisticsUtils.onEvent(R.string.V100_homepage_guest_video_list_click_click);
            }
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView coverView;
        private final ImageView labelView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            coverView = (SimpleDraweeView) itemView.findViewById(R.id.img);
            labelView = (ImageView) itemView.findViewById(R.id.label);
        }
    }
}
