/*
 * Activity shown as a bottom sheet, 60% of screen height, that lists a video's comments and lets
 * the user post or reply. onCreate takes the VideoInfo from the intent extra and finishes if it is
 * missing. initViewOnAnimEnd binds views and loads the paged list. Posting goes through a shared
 * CommentInputDialog and HomeModel, and homeCallback handles the results by inserting the new row
 * and raising commentTotal. finish returns that total to the caller as TOTAL_NUM.
 */
package com.zaltatro.dalvatec.home.dialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.home.comment.CommentCallback;
import com.zaltatro.dalvatec.home.fragment.VideoDetailFragment;
import com.zaltatro.dalvatec.home.holder.ViewDetailItemViewHolder;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.CommentInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论弹出框
 */

public class CommentPanelDialog extends BaseDalvatecActivity implements View.OnClickListener, CommentCallback {

    /**
     * Read from the intent in onCreate; a null value ends the activity there.
     */
    private VideoInfo video;
    private DalvaTecRecyclerView recyclerView;
    /**
     * Given to both the adapter and the paging template; local inserts go here before the adapter
     * is notified.
     */
    private final List<CommentInfo> comments = new ArrayList<>();
    /**
     * Created lazily by whichever path opens it first, so that path's highlight choice (false from
     * a row, true from the bottom bar) then applies to both.
     */
    private CommentInputDialog inputDialog;
    private TextView commentCountView;
    /**
     * The video's comment total as this panel knows it: the server's count once a page loads,
     * plus one for each comment posted here.
     */
    private int commentTotal;

    private final HomeInterface homeCallback = new HomeInterface.HomeCallBack(this) {

        // Ignores counts for other videos; for this one the server count overwrites the local
        // total, so earlier +1 bumps are replaced, not added to.
        @Override
        public void onCommentTotalChanged(int videoId, int counts) {
            if (videoId == video.video_id) {
                commentCountView.setText(String.format("评论 %d", counts));
                video.total_comment = counts;
                commentTotal = counts;

            }

        }

        @Override
        public void onCommentAdded(CommentInfo comment) {
            // indexOf finds the row by CommentInfo.equals; only a row with a live holder is
            // rebound, and other rows pick up the data when they are next bound.
            int index = comments.indexOf(comment);
            if (index != -1) {
                ViewDetailItemViewHolder holder = (ViewDetailItemViewHolder) recyclerView.findViewHolderAt(index);
                if (holder != null) {
                    holder.onBindView(comment);
                }
            }

        }

        @Override
        public void onCommentListResult(OkHttpData<ResultJson<CommentInfo>> result) {
            // Handles the outcome of posting: success inserts the returned CommentInfo, and
            // failure toasts the server's error text.
            if (result.isSuccessful()) {
                ToastHelper.showText("评论成功");
                CommentInfo commentInfo = result.getBody().getData();
                if (commentInfo != null) {
                    // 插在前几条中最后一条热门评论之后，没有时插在最前
                    int index = 0;
                    // E.g. flags [false, true, false] put the new comment at 2; a flag only at
                    // position 6, or an empty list, gives 0; the first flagged row within the
                    // first five wins.
                    final int range = Math.min(comments.size(), 5);
                    for (int i = 0; i < range; i++) {
                        if (comments.get(i).isHotLast) {
                            index = i + 1;
                            break;
                        }
                    }

                    comments.add(index, commentInfo);
                    // Notify only after the list insert so the adapter sees the new size; the
                    // no-data page of an empty first page goes.
                    adapter.notifyItemInserted(index);
                    getTipsPageOperation().hideTipsPage();

                    // The panel's own total, not video.total_comment, which the feed may raise too.
                    commentCountView.setText(String.format("评论 %d", ++commentTotal));
                }
            } else {
                ToastHelper.showText(result.getErrorText());
            }

        }
    };
    /**
     * Rows are ViewDetailItemViewHolder instances built with this activity as their
     * CommentCallback, so a row can open the reply input and read the video.
     */
    private final BaseListAdapter adapter = new BaseListAdapter<CommentInfo, UltimateRecyclerviewViewHolder<CommentInfo>>(comments) {

        public UltimateRecyclerviewViewHolder<CommentInfo> createHolder(ViewGroup parent) {
            return new ViewDetailItemViewHolder(View.inflate(CommentPanelDialog.this, R.layout.fragment_video_detail_item, null), CommentPanelDialog.this);
        }

        @Override
        public void bindHolder(UltimateRecyclerviewViewHolder<CommentInfo> holder, CommentInfo videoInfo, int position) {
            holder.onBindView(videoInfo);
            // Stores the bound position on the holder; after an insert, rows below keep their old
            // position until rebound.
            holder.position = position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return createHolder(parent);
        }
    };


    /**
     * Seeds commentTotal from the video so the header has a count before the server answers; the
     * list pages 10 at a time from index 0, with the video id as the request parameter.
     */
    private void loadComments() {
        commentTotal = video.total_comment;
        commentCountView.setText(String.format("评论 %d", commentTotal));
        recyclerView = new BaseTemplate<CommentInfo>(this, getModel(HomeModel.class))
                .tag(VideoDetailFragment.class.hashCode())
                .pageIndex(0)
                .param(video.video_id)
                .pageSize(10)
                .dataList(comments)
                .createLinearList()
                .setAdapter(adapter)
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .build();
        // the first page loads when the panel opens
        recyclerView.refresh();

    }

    private void bindClickListeners() {
        findViewById(R.id.small_close).setOnClickListener(this);// 关闭
        findViewById(R.id.video_comment_text).setOnClickListener(this); // 评论
    }

    private void bindViews() {
        commentCountView = (TextView) findViewById(R.id.user_video_comment_num);
    }

    @Override
    public void showCommentInput(CommentInfo comment) {
        // Opened from a row, so no video is passed; the dialog's video stays whatever showForVideo
        // last set, and a top-level send relies on it.
        if (inputDialog == null) {
            inputDialog = new CommentInputDialog(this, false);
            inputDialog.setModel(getModel(HomeModel.class));
        }
        inputDialog.showInput(comment);
    }

    @Override
    public VideoInfo getVideo() {
        return video;
    }

    /**
     * Also reached from onCreate when video is missing; then RESULT_OK is returned with no
     * TOTAL_NUM extra, so callers must treat the extra as optional.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        if (video != null) {
            intent.putExtra("TOTAL_NUM", commentTotal);
        }
        setResult(RESULT_OK, intent);
        super.finish();
        overridePendingTransition(0, R.anim.apps_buttom_out);
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        // bindViews must run before loadComments, which writes to commentCountView.
        bindViews();
        bindClickListeners();
        loadComments();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        // E.g. a 1920-pixel-tall screen gives a 1152-pixel panel; the cast truncates any fraction.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenHeight() * 0.6f));
        View contentView = View.inflate(this, R.layout.full_video_comment_dalvatec, null);
        contentView.setLayoutParams(params);
        return contentView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.small_close:
                this.finish();
                break;

            case R.id.video_comment_text:
                // Login is checked here as well as in showInput, so without a session this path
                // never creates the dialog.
                if (UserSession.requireSession()) {
                    if (inputDialog == null) {
                        inputDialog = new CommentInputDialog(this, true);
                        inputDialog.setModel(getModel(HomeModel.class));
                    }
                    inputDialog.showForVideo(video);
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a Parcelable VideoInfo under INTENT_VIDEO_INFO.
        video = getIntent().getParcelableExtra("INTENT_VIDEO_INFO");
        if (video == null) {
            ToastHelper.showText("DalvatecVideoInfo Null！！");
            this.finish();
        } else {

            Window window = this.getWindow();
            // 无论 acitivity theme 如何 。 这个window 的位置重力都是底部！
            window.setGravity(Gravity.BOTTOM);
            overridePendingTransition(R.anim.apps_buttom_in, 0);

            if (Build.VERSION.SDK_INT >= 21) {// 安卓 5.0 以上 着色状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (Build.VERSION.SDK_INT >= 19) {// 安卓4.4以上 透明状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
