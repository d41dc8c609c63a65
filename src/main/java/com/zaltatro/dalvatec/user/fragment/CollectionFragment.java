/*
 * Shows the user's collected videos as a paged two-column grid and lets them remove collections
 * one at a time or in bulk. initViewOnAnimEnd binds the views and then builds the grid through
 * BaseTemplate, with UserModel as its data source filling the shared collectList. The item
 * callbacks read isEditMode to decide whether a cell shows a check box or opens the video.
 * selectDelete turns edit mode on, and cancleDelete or the back key turns it off. selectAll,
 * deleteAll and the check boxes all write each bean's isChecked flag and then call
 * updateDeleteButton to recount. Removals edit collectList directly, notify the adapter and ask
 * UserModel to cancel the matching collections.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.recyclerview.b.GridRecyclerBuilder;
import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.freso.ImageDraweeView;
import com.zaltatro.dalvatec.user.entity.CollectInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表fragment
 */
public class CollectionFragment extends BaseDalvatecPageFragment {

    /**
     * Set by initRecyclerView from the builder; the handlers that call getAdapter rely on
     * initViewOnAnimEnd having run first.
     */
    private DalvaTecRecyclerView recyclerView;

    /**
     * True while the bulk-delete controls are shown; onItemBound and onItemClick branch on it, so
     * every change is followed by notifyDataSetChanged to redraw the check boxes.
     */
    private boolean isEditMode;

    @BindView(R.id.select_delete)
    View         mSelectDeleteBtn;
    @BindView(R.id.cancel_delete)
    View         mCancelDelete;
    @BindView(R.id.collection_bottom)
    View         mCollectionBottom;
    @BindView(R.id.delete_all)
    TextView     mDeleteAll;

    /**
     * The same list instance is handed to the builder through dataList, so pages the grid loads
     * and removals made here are both seen by the adapter; each bean's isChecked flag, not the
     * CheckBox, holds the selection.
     */
    private List<CollectInfo.DataBean.CollectListBean> collectList = new ArrayList<>();

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {

        TitleBarHelper.with(this);

        // Two columns across the screen less the 10dp of total side spacing; for example 1080px at
        // density 2 gives (1080 - 20) / 2 = 530px.
        final int itemWidth = (ScreenUtils.getScreenWidth() - FormatUtils.dpToPx(10f)) / 2;

        // The casts bring the chain back to GridRecyclerBuilder after the setShow* calls so build
        // can follow; the tag is the class hash, the same value later passed to cancelCollect.
        recyclerView = ((GridRecyclerBuilder) ((GridRecyclerBuilder) ((GridRecyclerBuilder) new BaseTemplate<>(this, getModel(UserModel.class))
                .dataCallback(new ItemCallback<CollectInfo.DataBean.CollectListBean>(R.layout.fragment_home_page_item) {
                    @Override
                    public void onItemCreated(UltimateRecyclerviewViewHolder holder) {
                        // Runs once per created holder, so the sizing is not repeated on
                        // rebinding; the cover is itemWidth wide and 1.24 times as tall, e.g.
                        // 530px by 657px.
                        View coverView = holder.findViewByIdEfficient(R.id.video_cover);

                        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
                        layoutParams.width = itemWidth;
                        layoutParams.height = (int)(itemWidth * 1.24f);
                        coverView.requestLayout();

                        View viewPlayNum = holder.findViewByIdEfficient(R.id.user_playNum);
                        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) viewPlayNum.getLayoutParams();
                        // Places the play count at half the cell width (265px for a 530px cell),
                        // although the view is then hidden.
                        layoutParams1.leftMargin = (int) (0.5f * itemWidth);
                        viewPlayNum.requestLayout();
                        viewPlayNum.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onItemBound(final UltimateRecyclerviewViewHolder holder, final CollectInfo.DataBean.CollectListBean bean,
                            final int position) {

                        ImageDraweeView coverView = (ImageDraweeView) holder.findViewByIdEfficient(R.id.video_cover);
                        TextView tvFileName = (TextView) holder.findViewByIdEfficient(R.id.video_fileName);
                        TextView tvUserPraise = (TextView) holder.findViewByIdEfficient(R.id.user_praise);
                        final CheckBox btnChecked = (CheckBox) holder.findViewByIdEfficient(R.id.check_btn);
                        // The check box and its listener exist only in edit mode; the listener
                        // writes back to the bean bound at this position and recounts the
                        // selection.
                        if (isEditMode) {
                            btnChecked.setVisibility(View.VISIBLE);
                            // 复用的条目可能还带着上一个数据的监听，先移除
                            btnChecked.setOnCheckedChangeListener(null);
                            // The state is restored while no listener is attached, so rebinding
                            // does not fire updateDeleteButton or write to a bean.
                            btnChecked.setChecked(bean.isChecked);
                            btnChecked.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            bean.isChecked = isChecked;
                                            updateDeleteButton();
                                        }
                                    });
                        } else {
                            // Outside edit mode the selection is cleared both on screen and in the
                            // bean, so no stale check survives into the next edit session.
                            btnChecked.setVisibility(View.GONE);
                            btnChecked.setChecked(false);
                            bean.isChecked = false;
                        }

                        coverView.setImageURI(bean.cover_url);
                        // A song_id of 0 labels the item as original music with the uploader's
                        // nickname; any other id shows "audio name - author name".
                        if (bean.song_id == 0) {
                            tvFileName.setText("原创音乐 - " + bean.nickname);
                        } else {
                            tvFileName.setText(bean.audio_name + " - " + bean.author_name);
                        }
                        tvUserPraise.setText(String.valueOf(bean.like_cnt));
                    }

                    @Override
                    public void onItemClick(final UltimateRecyclerviewViewHolder holder) {
                        CollectInfo.DataBean.CollectListBean bean = (CollectInfo.DataBean.CollectListBean) holder.getObject();
                        // In edit mode a tap toggles the check box, whose listener then updates
                        // the bean and the delete count.
                        if (isEditMode) {
                            final CheckBox btnChecked = (CheckBox) holder.findViewByIdEfficient(R.id.check_btn);
                            btnChecked.setChecked(!btnChecked.isChecked());
                        } else {
                            // Status values other than 0 and 1 lead to a dialog saying the video
                            // was deleted, offering to cancel the collection; 0 or 1 opens the
                            // full-screen detail with a one-item list carrying only video_id,
                            // starting at index 0.
                            if (bean.status != 1 && bean.status != 0) {
                                showCancelCollectDialog(holder.position, bean.video_id);
                            } else {
                                ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
                                VideoInfo videoInfo = new VideoInfo();
                                videoInfo.video_id = bean.video_id;

                                videoInfoList.add(videoInfo);
                                Navigator.showFullVideoDetail((BaseActivity) getActivity(),videoInfoList,0);
                            }
                        }
                    }
                }).tag(CollectionFragment.class.hashCode()).pageSize(20)
                .dataList(collectList)
                .createGridList()
                .setSpanCount(2)
                .setShowLoadMore(true))
                .setShowRefresh(true))
                .setShowEmpty(true))
                .build();
        // Starts loading the first page of 20 items into collectList.
        recyclerView.refresh();
        // Each cell gets 5dp left and right and 10dp below, so adjacent cells sit 10dp apart and
        // the outer edges 5dp, which matches the 10dp subtracted when computing itemWidth.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = FormatUtils.dpToPx(5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                outRect.bottom = spacing * 2;
                outRect.right = spacing;
                outRect.left = spacing;
            }
        });
    }

    /**
     * Recounts from collectList instead of keeping a counter, so every path that changes the flags
     * gets the same result; none checked gives a grey plain label, otherwise a darker label with
     * the count, e.g. three checked gives "删除(3)".
     */
    private void updateDeleteButton() {
        List<CollectInfo.DataBean.CollectListBean> checks = new ArrayList<>();
        for (CollectInfo.DataBean.CollectListBean data : collectList) {
            if (data.isChecked) {
                checks.add(data);
            }
        }

        if (checks.isEmpty()) {
            mDeleteAll.setTextColor(Color.parseColor("#DDDDDD"));
            mDeleteAll.setText("删除");
        } else {
            mDeleteAll.setTextColor(Color.parseColor("#666666"));
            mDeleteAll.setText("删除(" + checks.size() + ")");
        }
    }

    /**
     * position is the holder position at the time of the click; on confirm, that index is removed
     * from collectList and the whole grid is redrawn.
     */
    private void showCancelCollectDialog(final int position, final int video_id) {
        DialogFactory.createMessageDialog()
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .setSubtitle("视频已经被用户删除了，点击确定取消收藏。")
                .setTracker(new EventTracker() {
                    @Override
                    public void onConfirm() {
                        getModel(UserModel.class)
                                .cancelCollect(CollectionFragment.class.hashCode(),position,video_id);
                        collectList.remove(position);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }).create(getActivity())
                .show();
    }

    @Override
    protected boolean isArgumentsValid(Bundle bundle) {
        return true;
    }

    /**
     * Leaves edit mode by clearing every flag, resetting the delete label, redrawing so the check
     * boxes hide, and restoring the select button while hiding the cancel button and the bottom
     * bar.
     */
    @OnClick(R.id.cancel_delete)
    public void cancleDelete() {
        isEditMode = false;
        for (CollectInfo.DataBean.CollectListBean data : collectList) {
            data.isChecked = false;
        }
        updateDeleteButton();
        recyclerView.getAdapter().notifyDataSetChanged();
        mSelectDeleteBtn.setVisibility(View.VISIBLE);
        mCancelDelete.setVisibility(View.GONE);
        mCollectionBottom.setVisibility(View.GONE);
    }

    /**
     * Collects the checked beans, removes them locally and sends all of their video_ids in one
     * cancelCollect call; edit mode stays on afterwards.
     */
    @OnClick(R.id.delete_all)
    public void deleteAll() {
        if (collectList.isEmpty()) {
            return;
        }

        List<Integer> video_ids = new ArrayList<>();
        List<CollectInfo.DataBean.CollectListBean> toDelete = new ArrayList<>();
        for (CollectInfo.DataBean.CollectListBean data : collectList) {
            if (data.isChecked) {
                video_ids.add(data.video_id);
                toDelete.add(data);
            }
        }

        // Removing through the separate toDelete list avoids changing collectList while the loop
        // above is iterating it.
        collectList.removeAll(toDelete);
        getModel(UserModel.class).cancelCollect(video_ids);
        recyclerView.getAdapter().notifyDataSetChanged();
        updateDeleteButton();
    }

    /**
     * A back press during edit mode only leaves edit mode and consumes the event.
     */
    @Override
    public boolean onBackIntercepted() {
        if (isEditMode) {
            cancleDelete();
            return true;
        }
        return super.onBackIntercepted();
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        // Binds the @BindView fields and the @OnClick handlers before the grid exists, since
        // updateDeleteButton and the mode buttons use these views.
        ButterKnife.bind(this, rootView);

        initRecyclerView();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_collection, null);
    }

    /**
     * Marks every loaded bean as checked without changing the mode, then redraws and recounts.
     */
    @OnClick(R.id.select_all)
    public void selectAll() {
        for (CollectInfo.DataBean.CollectListBean data : collectList) {
            data.isChecked = true;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        updateDeleteButton();
    }

    /**
     * Switches the toolbar and bottom bar into delete mode and redraws so every cell shows its
     * check box.
     */
    @OnClick(R.id.select_delete)
    public void selectDelete() {
        mSelectDeleteBtn.setVisibility(View.GONE);
        mCancelDelete.setVisibility(View.VISIBLE);
        mCollectionBottom.setVisibility(View.VISIBLE);
        isEditMode = true;
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
