/*
 * Shows a user's short videos in a four-column pull-to-refresh grid and lets the user choose which
 * videos are featured. The grid is built once the enter animation ends. It is backed by the videos
 * list and loaded through HomeModel ten items per page for the user id from the arguments.
 * selectDelete toggles a selection mode. Entering it checks the currently featured videos and
 * counts them into checkedCount. Item clicks refuse a check at four and an uncheck at one, and
 * confirming sends the checked ids to setExcellentVideo and refreshes the grid. cancleDelete
 * leaves the mode without sending anything.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.linfaxin.recyclerview.builder.RecyclerViewBuilder;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.RecordLauncher;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.TemplateListController;
import com.zaltatro.dalvatec.home.entity.SimpleResult;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.utils.StringUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;

public class UserWorksFragment extends BaseDalvatecPageFragment  {
    /**
     * Set in onPause and consumed by onResume, so the grid reloads only after the page has
     * actually been paused.
     */
    private boolean paused;
    /**
     * Number of checked items while in selection mode; recounted from the excellent flags each
     * time the mode is entered.
     */
    private int checkedCount;
    /**
     * Selection mode flag, read by onItemBound and onItemClick to decide between checkboxes and
     * labels.
     */
    private boolean deleteMode;
    /**
     * 0 when the arguments or their "id" entry are missing.
     */
    private int userId;
    /**
     * Same list handed to the list controller and to the full video detail screen; the selection
     * flags live on its items.
     */
    private final ArrayList<VideoInfo> videos = new ArrayList<>();
    /**
     * Null until initViewOnAnimEnd builds the grid, which is why onResume checks it.
     */
    private PullRefreshLoadRecyclerViewFor5sing recyclerView;

    @Override
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {
        super.onBaseViewCreate(view, savedInstanceState);
        getBarHelper().setStatusBarColor(Color.WHITE);
    }

    @Override
    protected boolean isArgumentsValid(@Nullable Bundle arguments) {
        // Always accepts the arguments; the only effect is reading the user id.
        this.userId = arguments == null ? 0 : arguments.getInt("id",0);
        return true;
    }

    @OnClick(R.id.back)
    public void back(){
        popPageOrFinish();
    }

    @OnClick(R.id.cancel_delete)
    public void cancleDelete(){
        mSelectDeleteBtn.setText("设精选");
        mCancelDelete.setVisibility(View.GONE);
        mBack.setVisibility(View.VISIBLE);
        deleteMode = false;
        recyclerView.setCanOverTop(true);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        ButterKnife.bind(this,contentView);
        // The title depends on whether the shown user is the signed-in one.
        if (userId == UserSession.getUserId()){
            mTitleTv.setText("我的短视频");
        }else {
            mTitleTv.setText("Ta的短视频");
        }
        // four columns, each item sized from the screen width
        final int itemWidth = (ScreenUtils.getScreenWidth() - FormatUtils.dpToPx(35.0F)) / 4;
        // Builds the grid over the videos list with an item layout, a per-class template id, a
        // page size of 10, the user id as extra, four columns, and pull-to-refresh, load-more and
        // auto-refresh all enabled.
        recyclerView = ((RecyclerViewBuilder) ((RecyclerViewBuilder) ((RecyclerViewBuilder) new TemplateListController<>(this, getModel(HomeModel.class)).setDataList(videos).setAdapterFactory(new ItemCallback<VideoInfo>(R.layout.fragment_user_draftbox_item) {
                @Override
            public void onItemCreated(UltimateRecyclerviewViewHolder holder) {
                    // Sizing is done once per holder when it is created, not on every bind.
                    View view = holder.findViewByIdEfficient(R.id.draftbox_img);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = itemWidth;
                    // Height is 1.24 times the width; for example, a 1080 px screen at density 3
                    // gives (1080 - 105) / 4 = 243 px wide and 301 px high.
                    params.height = (int) (itemWidth * 1.24f);
                    view.requestLayout();
            }
                @Override
                public void onItemBound(final UltimateRecyclerviewViewHolder holder, final VideoInfo video, int position) {
                    SimpleDraweeView imageView = (SimpleDraweeView) holder.findViewByIdEfficient(R.id.draftbox_img);
                    CheckBox checkBox = (CheckBox) holder.findViewByIdEfficient(R.id.draftbox_checkbox);
                    ImageView label = (ImageView) holder.findViewByIdEfficient(R.id.label);
                    // Every branch sets the label and checkbox visibility, so a recycled holder
                    // never keeps the state of its previous item.
                    if (deleteMode) {
                        label.setVisibility(View.GONE);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(video.isChecked);
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When onClick runs, the CheckBox has already toggled, so
                                // isChecked is the new state; at four checked, a fifth check is
                                // undone and a toast explains the limit.
                                CheckBox checkBox = (CheckBox) v;
                                boolean isChecked = checkBox.isChecked();
                                if (checkedCount == 4 && isChecked){
                                    checkBox.setChecked(!isChecked);
                                    ToastHelper.showText("只能选择四个精选视频");
                                }else if (checkedCount == 1 && !isChecked){
                                    checkBox.setChecked(!isChecked);
                                    ToastHelper.showText("必须保留一个精选视频");
                                }else {
                                    // Accepted clicks store the state on the item and keep
                                    // checkedCount in step with it.
                                    video.isChecked = isChecked;
                                    if (isChecked){
                                        checkedCount ++;
                                    }else {
                                        checkedCount --;
                                    }
                                }
                            }
                        });
                    } else {
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setVisibility(View.GONE);
                        // default_video takes precedence over excellent when choosing the label
                        // image.
                        if (video.default_video == 1){
                            label.setVisibility(View.VISIBLE);
                            label.setImageResource(R.drawable.personalpage_lable_cover);
                        } else if (video.excellent == 1){
                            label.setVisibility(View.VISIBLE);
                            label.setImageResource(R.drawable.personalpage_video_lable_good);
                        }else {
                            label.setVisibility(View.GONE);
                        }
                    }
                    imageView.setImageURI(video.cover_url);
            }

            @Override
            public void onItemClick(UltimateRecyclerviewViewHolder holder) {
                // In selection mode a tap on the cell goes through the checkbox's click listener,
                // so the same limits apply.
                if (deleteMode){
                    CheckBox checkBox = (CheckBox) holder.findViewByIdEfficient(R.id.draftbox_checkbox);
                    checkBox.performClick();
                }else {
                    StatisticsUtils.onEvent(R.string.V100_my_video_list_click);
                    // Opens the detail screen with the whole list and the tapped position.
                    Navigator.showFullVideoDetail((BaseActivity) getActivity(), videos, holder.position);
                }
            }
        })
                .setTemplateId(UserWorksFragment.class.hashCode())
                .setPageSize(10)
                .setExtra(Integer.valueOf(userId))
                .buildRefreshAdapter()
                .setSpanCount(4)
                .setShowRefresh(true))
                .setShowLoadMore(true))
                .setAutoRefresh(true))
                .build();
        // Adds 10 dp below every item; for example, at density 3 the 5 dp padding is 15 px, so
        // each item gets a 30 px bottom offset.
        recyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = FormatUtils.dpToPx(5.0F);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = padding * 2;
            }
        });
    }



    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        // Inflated without a parent; the base fragment is responsible for placing the returned
        // view.
        View contentView = inflater.inflate(R.layout.fragment_user_works, null, false);
        return contentView;
    }

    /**
     * Bound by UserWorksFragment_ViewBinding when ButterKnife.bind runs in initViewOnAnimEnd, so
     * these views are null before then.
     */
    @BindView(R.id.select_delete)
    TextView mSelectDeleteBtn;

    @BindView(R.id.cancel_delete)
    View mCancelDelete;

    @BindView(R.id.back)
    View mBack;

    @BindView(R.id.title)
    TextView mTitleTv;

    @BindView(R.id.hint)
    View mHint;



    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume does nothing here. After a pause, the grid refreshes once and the flag
        // is cleared; if the grid is not built yet, the flag stays set.
        if (paused && recyclerView != null) {
            recyclerView.refresh();
            paused = false;
        }
    }

    @OnClick(R.id.select_delete)
    public void selectDelete() {
        // With an empty list, neither mode change nor request happens.
        if (videos.size() == 0){
            ToastHelper.showText("没有视频可以设置哦~赶快去拍几个吧");
            return;
        }
        if (!deleteMode) {
            StatisticsUtils.onEvent(R.string.V100_my_video_selection_click);

            // Checked state is seeded from the server's excellent flag and checkedCount is
            // recounted from it.
            checkedCount = 0;
            for (VideoInfo v : videos) {
                if (v.excellent == 1) {
                    v.isChecked = true;
                    checkedCount++;
                } else {
                    v.isChecked = false;
                }
            }
            deleteMode = true;
            recyclerView.getAdapter().notifyDataSetChanged();
            mSelectDeleteBtn.setText("确定");
            mCancelDelete.setVisibility(View.VISIBLE);
            mBack.setVisibility(View.GONE);
            // Over-top scrolling is disabled while selecting and turned back on by cancel or
            // confirm.
            recyclerView.setCanOverTop(false);
        } else {

            // Joins the checked ids with commas; for example, ids 12 and 34 build "12,34," and the
            // trailing comma is then removed, giving "12,34".
            StringBuilder stringBuilder = new StringBuilder();
            for (VideoInfo v : videos) {
                if (v.isChecked) {
                    stringBuilder.append(v.video_id).append(",");
                }
            }
            // With nothing checked, no request is sent and the page stays in selection mode.
            if (stringBuilder.length() > 0) {
                recyclerView.setCanOverTop(true);
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
                RequestMap params = new RequestMap();
                params.put("video_id", stringBuilder.toString());
                params.buildToken_datelineParams();
                // A tips overlay covers the grid until the response arrives.
                getPageHelper().showTipsOverView(R.id.recyclerview_template);
                getModel(HomeModel.class).getHomeServer().setExcellentVideo(params).enqueue(new OkHttpCallback<SimpleResult>() {
                    @Override
                    protected void onResponseResult(OkHttpData<SimpleResult> data) {
                        getPageHelper().removeTips();
                        deleteMode = false;
                        mSelectDeleteBtn.setText("设精选");
                        mCancelDelete.setVisibility(View.GONE);
                        mBack.setVisibility(View.VISIBLE);
                        recyclerView.refresh();
                    }
                });
            }
        }
    }


    @OnClick(R.id.iv_record)
    public void toRecord(){
        StatisticsUtils.onEvent(R.string.V100_my_video_record_click);
        if(UserSession.hasSession()) {
            RecordLauncher.chooseSongAndRecord(getActivity());
        } else {
            Navigator.startLoginActivity(ContextHolder.getAppContext());
        }
    }
}
