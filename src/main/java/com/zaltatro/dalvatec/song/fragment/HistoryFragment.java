/*
 * Shows the history song list, loaded through BaseTemplate and SongModel, with an edit mode for
 * deleting songs. The title bar's right button toggles edit mode and stores the current mode as a
 * Boolean in its view tag, which the holders, the back handling and the toggle all read. In edit
 * mode, row taps flip each song's check flag, while selectedCount tracks how many are set and
 * drives the delete button and select-all labels. Delete removes the checked songs from the list,
 * hands them to SongModel, and leaves edit mode.
 */
package com.zaltatro.dalvatec.song.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import android.support.v4.content.ContextCompat;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.holder.SongItemHolder;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryFragment extends BaseDalvatecPageFragment {

    private TextView editToggleButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    private View bottomBar;

    /**
     * Shared with the adapter and BaseTemplate, so removals here change what the list shows after
     * notifyDataSetChanged.
     */
    private final ArrayList<SongInfo> songs = new ArrayList<>();
    private final BaseListAdapter adapter = new AbstractHolderAdapter<SongInfo>(songs) {

        @Override
        protected BaseViewHolder<SongInfo> createHolder(ViewGroup parent) {
            return new HistorySongHolder(parent, R.layout.fragment_song_history_item);
        }
    };

    private Drawable deleteIcon;
    /**
     * Number of songs with check set; the select and deselect methods keep it in step rather than
     * recounting.
     */
    private int selectedCount;

    /**
     * Clears every flag, so the count drops to 0 and the delete button shows 0 and turns
     * unselected.
     */
    public void deselectAll() {
        for (SongInfo song : songs) {
            song.check = false;
        }
        selectedCount = 0;
        deleteButton.setText(String.format(Locale.getDefault(), "删除(%d)", selectedCount));
        deleteButton.setSelected(false);
        selectAllButton.setText(R.string.song_history_all);
        adapter.notifyDataSetChanged();
    }

    public void selectAll() {
        for (SongInfo song : songs) {
            song.check = true;
        }
        // Every song is now checked, so the count equals the list size, which is what the
        // select-all click tests.
        selectedCount = songs.size();
        deleteButton.setText(String.format(Locale.getDefault(), "删除(%d)", selectedCount));
        deleteButton.setSelected(true);
        selectAllButton.setText(R.string.song_history_unAll);
        adapter.notifyDataSetChanged();
    }

    public void enterEditMode() {
        bottomBar.setVisibility(View.VISIBLE);
        editToggleButton.setText(R.string.song_history_cancel);
        editToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        editToggleButton.setTag(true);
        // Each edit session starts with nothing selected, since exitEditMode leaves the check
        // flags as they were.
        deselectAll();
    }

    public void exitEditMode() {
        bottomBar.setVisibility(View.GONE);
        editToggleButton.setText(null);
        editToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, deleteIcon, null);
        editToggleButton.setTag(false);
        // Rebinding hides the check boxes and shows the record views again, because the holders
        // read the tag just set to false.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isArgumentsValid(Bundle params) {
        return true;
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_song_history, null);
    }

    public void selectItem(int pos) {
        songs.get(pos).check = true;
        // Assumes the row was unchecked; the holder only calls this when the flag was false.
        // Reaching the list size, for example 4 of 4, switches the select-all label to its undo
        // text.
        selectedCount++;
        deleteButton.setText(String.format(Locale.getDefault(), "删除(%d)", selectedCount));
        deleteButton.setSelected(selectedCount != 0);
        if (selectedCount == songs.size()) {
            selectAllButton.setText(R.string.song_history_unAll);
        }
    }

    public void deselectItem(int pos) {
        // Tested before the decrement so that leaving a full selection restores the select-all
        // label: with 4 of 4 selected, the label resets and the count becomes 3.
        if (selectedCount == songs.size()) {
            selectAllButton.setText(R.string.song_history_all);
        }
        songs.get(pos).check = false;
        selectedCount--;
        deleteButton.setText(String.format(Locale.getDefault(), "删除(%d)", selectedCount));
        deleteButton.setSelected(selectedCount != 0);
    }

    @Override
    public boolean onBackIntercepted() {
        boolean result;
        // In edit mode, back only leaves edit mode and is consumed; otherwise the base class
        // decides.
        if ((Boolean) editToggleButton.getTag()) {
            exitEditMode();
            result = true;
        } else {
            result = super.onBackIntercepted();
        }
        return result;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        bottomBar = findViewById(R.id.song_history_bottom);
        deleteButton = (TextView) findViewById(R.id.song_history_selectCount);
        selectAllButton = (TextView) findViewById(R.id.song_history_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When all songs are selected the click undoes the selection; on an empty list 0
                // equals 0, so the click clears instead of selecting.
                if (selectedCount == songs.size()) {
                    deselectAll();
                } else {
                    selectAll();
                }
            }
        });

        findViewById(R.id.song_history_selectCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SongInfo> needDelete = new ArrayList<>();
                // Walking from the end keeps remove(i) from shifting songs not yet visited;
                // needDelete therefore holds them in reverse list order.
                for (int i = songs.size() - 1; i >= 0; i--) {
                    if (songs.get(i).check) {
                        needDelete.add(songs.remove(i));
                    }
                }

                // The model is only asked to delete when at least one song was checked.
                if (needDelete.size() > 0) {
                    getModel(SongModel.class).deleteLocalSongInfo(needDelete);
                }
                // Also refreshes the adapter so the removed rows disappear.
                exitEditMode();
            }
        });

        editToggleButton = (TextView) TitleBarHelper.with(this)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPageOrFinish();
                    }
                })
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean shouldEnter = !((Boolean) editToggleButton.getTag());
                        if (shouldEnter) {
                            enterEditMode();
                        } else {
                            exitEditMode();
                        }
                    }
                })
                .build()
                .getRightView();

        // Must be set before any row binds or back is pressed, since those read and unbox this
        // tag; the list load below starts only after this.
        editToggleButton.setTag(false);

        editToggleButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = editToggleButton.getWidth();
                // Waits for the first layout with a real width, then swaps the button text for the
                // delete icon and removes itself so it runs once.
                if (width > 0) {
                    editToggleButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    editToggleButton.setText(null);
                    // Stored so exitEditMode can put the same icon back.
                    deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.selector_drafpage_del);
                    editToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, deleteIcon, null);
                }
            }
        });

        // Binds the songs list and the adapter to SongModel; pull-to-refresh is off, and the first
        // load starts through startLoadMore.
        new BaseTemplate<>(this, getModel(SongModel.class))
                .tag(HistoryFragment.class.hashCode())
                .dataList(songs)
                .createLinearList()
                .setAdapter(adapter)
                .setShowEmpty(true)
                .setShowRefresh(false)
                .setShowLoadMore(true)
                .build()
                .startLoadMore();
    }

    private final class HistorySongHolder extends SongItemHolder {

        private final View checkView;
        private final View recordView2;

        public HistorySongHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            checkView = findView(R.id.song_history_check);
            recordView2 = findView(R.id.song_record);
        }

        @Override
        public void triggerClick() {
            // In edit mode a tap toggles this row's selection instead of the normal item action,
            // and only the check view is updated, without rebinding.
            if ((Boolean) editToggleButton.getTag()) {
                boolean isChange = !getData().check;
                if (isChange) {
                    selectItem(getItemPosition());
                } else {
                    deselectItem(getItemPosition());
                }
                checkView.setSelected(isChange);
            } else {
                super.triggerClick();
            }
        }

        @Override
        protected void bindData() {
            super.bindData();
            boolean isEditMode = (Boolean) editToggleButton.getTag();
            checkView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            // Edit mode shows the check box in place of the record view.
            recordView2.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
            checkView.setSelected(getData().check);
        }
    }
}
