/*
 * Lists the current user's saved video drafts in a four-column grid, opens one for preview, and
 * supports bulk deletion. Drafts are read from DraftBoxDao into draftList on initViewOnAnimEnd and
 * on each later onResume; the grid adapter wraps that same list. The right title-bar button calls
 * exitEditMode, which toggles edit mode and sets every draft's animStatus. Check-box taps flip a
 * draft's isCheck flag, and updateSelectionState recounts to set the delete and select-all labels.
 * A deletion removes the DAO record, the draft directory and the list entry, then redraws the
 * grid.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.record.video.DraftBoxDao;
import com.dalvatec.record.video.entity.DraftBoxInfo;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.ClickableItemAdapter;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.recyclerview.b.GridRecyclerBuilder;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.JsonUtils;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.utils.FileUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftBoxFragment extends BaseDalvatecPageFragment implements View.OnClickListener {


    @BindView(R.id.recyclerview_draftbox)
    DalvaTecRecyclerView recyclerview_draftbox;
    @BindView(R.id.draftbox_bottom_layout)
    View draftbox_bottom_layout;
    @BindView(R.id.titlebar_left)
    TextView titlebar_left;
    @BindView(R.id.titlebar_right)
    TextView titlebar_right;
    @BindView(R.id.draftbox_bottom_all_select)
    TextView draftbox_bottom_all_select;
    @BindView(R.id.draftbox_bottom_delete)
    TextView draftbox_bottom_delete;


    /**
     * Holds what the builder returns; it stays null until initRecyclerView runs, which onResume
     * checks before loading.
     */
    private DalvaTecRecyclerView recyclerView;
    private List<DraftBoxInfo> draftList = new ArrayList<>();
    private boolean isEditMode;
    private boolean isAllSelected = false;

    /**
     * Timestamp for the one-second guard against opening a draft twice.
     */
    private long lastClickTime;

    /**
     * Replaces the list with a fresh query keyed by the user id as a string; an empty result shows
     * the no-data page and hides the right title-bar button, leaving nothing to edit.
     */
    private void loadDrafts() {
        draftList.clear();
        List<DraftBoxInfo> list = DraftBoxDao.queryByAudioId("" + UserSession.getUserId());
        draftList.addAll(list);
        if (draftList.isEmpty()) {
            recyclerview_draftbox.getAdapter().notifyDataSetChanged();
            showNoDataPage(recyclerview_draftbox.getId());
            titlebar_right.setVisibility(View.GONE);
        } else {
            titlebar_right.setVisibility(View.VISIBLE);
            recyclerview_draftbox.getAdapter().notifyDataSetChanged();
        }
    }

    private void initRecyclerView() {
        // Four columns, each a quarter of the screen less the 2.5dp side spacing on each side,
        // and 1.24 times as tall as wide.
        final int itemWidth = ScreenUtils.getScreenWidth() / 4 - 2 * FormatUtils.dpToPx(2.5f);

        // For example, 1080px at density 2 gives 270 - 10 = 260px wide and 322px tall.
        recyclerView = new GridRecyclerBuilder(recyclerview_draftbox)
                .setSpanCount(4)
                .setAdapter(new ClickableItemAdapter(draftList, new ItemCallback<DraftBoxInfo>(R.layout.fragment_user_draftbox_item) {
                    @Override
                    public void onItemCreated(UltimateRecyclerviewViewHolder holder) {
                        // Runs once per created holder, so the size is fixed when the view is
                        // made, not on every bind.
                        View draftbox_img = holder.findViewByIdEfficient(R.id.draftbox_img);
                        ViewGroup.LayoutParams layoutParams = draftbox_img.getLayoutParams();
                        layoutParams.width = itemWidth;
                        layoutParams.height = (int) (itemWidth * 1.24f);
                        draftbox_img.requestLayout();
                    }

                    @Override
                    public void onItemBound(UltimateRecyclerviewViewHolder holder, final DraftBoxInfo info, int position) {
                        SimpleDraweeView draftbox_img = (SimpleDraweeView) holder.itemView.findViewById(R.id.draftbox_img);
                        // The cover is decoded from the local file path in videoCover on each
                        // bind.
                        draftbox_img.setImageBitmap(BitmapFactory.decodeFile(info.videoCover));

                        final CheckBox draftbox_checkbox = (CheckBox) holder.itemView.findViewById(R.id.draftbox_checkbox);
                        if (isEditMode) {
                            draftbox_checkbox.setVisibility(View.VISIBLE);
                            draftbox_checkbox.setChecked(info.isCheck);
                            // A click listener, not a change listener, flips info.isCheck itself
                            // and then sets the box to match, so the bean stays the source of
                            // truth.
                            draftbox_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CheckBox checkBox = (CheckBox) v;
                                    info.isCheck = !info.isCheck;
                                    checkBox.setChecked(info.isCheck);
                                    updateSelectionState();
                                }
                            });
                        } else {
                            draftbox_checkbox.setVisibility(View.GONE);
                        }
                        // The tag carries the bound draft so onItemClick can recover it from the
                        // view.
                        holder.itemView.setTag(info);
                    }

                    @Override
                    public void onItemClick(UltimateRecyclerviewViewHolder holder) {
                        StatisticsUtils.onEvent(R.string.V100_draft_video_list_click);
                        CheckBox draftbox_checkbox = (CheckBox) holder.itemView.findViewById(R.id.draftbox_checkbox);
                        if (isEditMode) {
                            // performClick goes through the check box's own listener, so tapping
                            // the cell and tapping the box behave the same.
                            draftbox_checkbox.performClick();
                        } else {
                            DraftBoxInfo draftBox = (DraftBoxInfo) holder.itemView.getTag();
                            if(draftBox == null){
                                return;
                            }
                            // Drafts open at most once per second; a second tap within 1000ms is
                            // ignored.
                            if(System.currentTimeMillis() - lastClickTime > 1000){
                                lastClickTime = System.currentTimeMillis();
                                String path = draftBox.path;
                                File file = new File(path);
                                // If the draft file is missing, or its JSON does not pass
                                // MediaObject.check, the user sees a toast and the draft's record
                                // and directory are removed.
                                if(!file.exists()){
                                    ToastHelper.showLongText("该草稿已被意外删除");
                                    deleteDraft(draftBox);
                                    return;
                                }
                                String content = FileUtils.readFileText(path, "");
                                MediaObject obj = JsonUtils.fromJson(content, MediaObject.class);
                                if(!MediaObject.check(obj)){
                                    ToastHelper.showLongText("该草稿已被意外删除");
                                    deleteDraft(draftBox);
                                    return;
                                }
                                Navigator.startMediaPreview(getContext(), obj, 0);
                            }
                        }
                    }
                })).build();
        // The 2.5dp on each side is the amount subtracted twice from each quarter width in
        // itemWidth.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int sideSpacing = FormatUtils.dpToPx(2.5f);
            int bottomSpacing = FormatUtils.dpToPx(10f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                outRect.bottom = bottomSpacing;
                outRect.left = sideSpacing;
                outRect.right = sideSpacing;
            }
        });

    }

    /**
     * Flips isEditMode and swaps the title bar and bottom bar; every draft's animStatus becomes 1
     * when entering and 2 when leaving, set before the flag changes.
     */
    private void toggleEditMode() {
        if (isEditMode) {
            setAnimStatus(2);
            draftbox_bottom_layout.setVisibility(View.GONE);
            titlebar_left.setVisibility(View.VISIBLE);
            titlebar_right.setText("");
            titlebar_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_drafpage_del, 0, 0, 0);
            isEditMode = false;
        } else {
            StatisticsUtils.onEvent(R.string.V100_draft_delete_click);
            setAnimStatus(1);
            draftbox_bottom_layout.setVisibility(View.VISIBLE);
            titlebar_left.setVisibility(View.GONE);
            titlebar_right.setText("取消");
            titlebar_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            isEditMode = true;
        }

    }

    /**
     * Zero checked greys the delete button and makes it unclickable; the label always shows the
     * count, e.g. "删除(2)". All-selected needs every draft checked and a non-empty list, so an
     * empty list shows "全选".
     */
    private void updateSelectionState() {
        //1.删除按钮根据选择数改变颜色状态
        int selectedCount = 0;
        for (DraftBoxInfo draftBoxInfo : draftList) {
            if (draftBoxInfo.isCheck) selectedCount++;
        }
        if (selectedCount == 0) {
            draftbox_bottom_delete.setTextColor(getContext().getResources().getColor(R.color.textColor_light_white));
            draftbox_bottom_delete.setClickable(false);
        }else {
            draftbox_bottom_delete.setClickable(true);
            draftbox_bottom_delete.setTextColor(getContext().getResources().getColor(R.color.textColor_red));
        }
        draftbox_bottom_delete.setText("删除("+selectedCount+")");
        //2.取消全选和全选按钮状态
        if (selectedCount == draftList.size() && !draftList.isEmpty()) {
            isAllSelected = true;
            draftbox_bottom_all_select.setText("取消全选");
        } else {
            isAllSelected = false;
            draftbox_bottom_all_select.setText("全选");
        }
    }

    /**
     * For each checked draft it deletes the DAO record and the draft directory, then removes those
     * drafts in a second pass after the loop; if none are left, it leaves edit mode and shows the
     * no-data page.
     */
    private void deleteSelectedDrafts() {
        StatisticsUtils.onEvent(R.string.V100_draft_delete_confirm_click);
        synchronized (draftList) {
            List<DraftBoxInfo> delList = new ArrayList<>(0);
            for (DraftBoxInfo info : draftList) {
                if (info.isCheck) {
                    DraftBoxDao.deleteDraft(info);
                    //删除草稿换成目录
                    FileUtils.deleteDirByPath(AppDirectory.getManager().getDraftDir(info.key));
                    delList.add(info);
                }
            }
            draftList.removeAll(delList);
            //所有草稿都删除，离开编辑模式
            if (draftList.isEmpty()) {
                toggleEditMode();
                showNoDataPage(recyclerview_draftbox.getId());
                titlebar_right.setVisibility(View.GONE);
            } else {
                titlebar_right.setVisibility(View.VISIBLE);
            }
            recyclerview_draftbox.getAdapter().notifyDataSetChanged();
            draftbox_bottom_delete.setText("删除(0)");
        }
    }

    /**
     * Toggles edit mode in both directions; only when it has just turned edit mode on does it
     * clear every check, so each session starts with nothing selected and the labels at zero.
     */
    private void exitEditMode() {
        toggleEditMode();
        if (isEditMode) {
            setAllChecked(false);
        }
    }

    /**
     * Sets every draft's flag, redraws, and recounts so the labels match.
     */
    private void setAllChecked(boolean test) {
        for (DraftBoxInfo info : draftList) {
            info.isCheck=test;
        }
        recyclerview_draftbox.getAdapter().notifyDataSetChanged();
        updateSelectionState();
    }

    private void setAnimStatus(int status) {
        for (DraftBoxInfo info : draftList) {
            info.animStatus=status;
        }
        recyclerview_draftbox.getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes a single draft from storage and the list; used when a draft cannot be opened.
     */
    public void deleteDraft(DraftBoxInfo draftBoxInfo){
        DraftBoxDao.deleteDraft(draftBoxInfo);
        //删除草稿换成目录
        FileUtils.deleteDirByPath(AppDirectory.getManager().getDraftDir(draftBoxInfo.key));
        draftList.remove(draftBoxInfo);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected boolean isArgumentsValid(Bundle bundle) {
        return true;
    }

    /**
     * In edit mode, back only toggles the mode and consumes the event; otherwise it returns false.
     */
    @Override
    public boolean onBackIntercepted() {
        if (isEditMode) {
            exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        // The builder wraps the bound recyclerview_draftbox, and loadDrafts needs its adapter, so
        // the order is bind, build, then load.
        ButterKnife.bind(this, rootView);
        initRecyclerView();
        loadDrafts();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_draftbox, null);
    }

    @OnClick({R.id.titlebar_left, R.id.titlebar_right, R.id.draftbox_bottom_all_select, R.id.draftbox_bottom_delete})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                popPageOrFinish();
                break;
            case R.id.titlebar_right:
                exitEditMode();
                break;
            case R.id.draftbox_bottom_all_select:
                // The select-all button works as a toggle, based on whether every draft is
                // currently checked.
                if (isAllSelected) {
                    setAllChecked(false);
                } else {
                    setAllChecked(true);
                }
                break;
            case R.id.draftbox_bottom_delete:
                deleteSelectedDrafts();
                break;
            // Pushes a video player page, passing the view's tag string as key_video_url.
            case R.id.draftbox_img: {
                VideoPlayerFragment fragment = new VideoPlayerFragment();
                FragmentArgsBuilder.of(fragment)
                        .withString("key_video_url", (String) v.getTag())
                        .build();
                getPageFragmentHelper().pushPage(fragment);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips loading until the grid exists; after that, each resume reloads so drafts saved
        // elsewhere appear.
        if(recyclerView != null){
            loadDrafts();
        }
    }
}
