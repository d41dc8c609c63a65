/*
 * Lays out emotions as horizontal pages of grids with a row of dots under them. setData puts a
 * delete item first, cuts the list into pages of ten, rebuilds the dots and gives the
 * RecyclerViewPager a new adapter. Each page becomes an EmotionGridView. Page changes from the
 * pager move the selected dot, but only while the view is attached to a window. The click listener
 * is handed to the adapter when setData runs, so setOnEmotionClickedListener must be called before
 * setData for the grids to report taps.
 */
package com.zaltatro.dalvatec.message.emotion;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

public class EmotionView extends FrameLayout implements RecyclerViewPager.OnPageChangedListener {

    private RecyclerViewPager pager;
    /**
     * One dot per page, or null when there is at most one page; currentDot is the one marked
     * selected.
     */
    private View[] dotViews;
    private View currentDot;
    private OnEmotionClickListener listener;


    public EmotionView(Context context) {
        this(context, null);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.emotion_view, this);
        pager = (RecyclerViewPager) v.findViewById(R.id.emotion_pager);
    }

    private void createDots(int count) {
        // emotion_bottom has to be a LinearLayout, since the dots get LinearLayout.LayoutParams.
        ViewGroup bottom = (ViewGroup) findViewById(R.id.emotion_bottom);
        dotViews = new View[count];
        for (int i = 0; i < count; i++) {
            TextView dotView = new TextView(getContext());
            dotView.setBackgroundResource(R.drawable.selector_emoticon_point);
            dotView.setEnabled(false);
            dotViews[i] = dotView;
            // Only the first dot starts enabled.
            if (i == 0) {
                currentDot = dotView;
                dotView.setEnabled(true);
            }
            // Each dot is 5 dp square with a 5 dp gap on its right.
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(FormatUtils.dpToPx(5.0F), FormatUtils.dpToPx(5.0F));
            ((LinearLayout.LayoutParams) lp).rightMargin = FormatUtils.dpToPx(5.0F);
            bottom.addView(dotView, lp);
        }
    }

    @Override
    public void OnPageChanged(int old, int now) {
        // Skips when no dots exist or the page index is past the last dot.
        if (dotViews == null || now >= dotViews.length || currentDot == null) {
            return;
        }
        currentDot.setSelected(false);
        currentDot = dotViews[now];
        currentDot.setSelected(true);
    }


    /**
     * 在首位加入删除项后，按每页10个分页
     */
    public void setData(List<Emotion> list, int fromType) {
        // The caller's list is copied, so adding the delete item does not change it; a null list
        // gives just the delete item on a single page.
        List<Emotion> emotions = new ArrayList<>();
        if (list != null) {
            emotions.addAll(list);
        }
        List<EmotionPage> pageList = new ArrayList<>();
        Emotion deleteOne = new Emotion();
        deleteOne.type = Emotion.TYPE_DELETE;
        deleteOne.fromPage = fromType;
        emotions.add(0, deleteOne);
        int pageCount;
        // Ceiling division: 25 emotions plus the delete item make 26, giving 3 pages of 10, 10 and
        // 6; 19 emotions make exactly 20, giving 2 pages.
        if (emotions.size() % 10 == 0) {
            pageCount = emotions.size() / 10;
        } else {
            pageCount = emotions.size() / 10 + 1;
        }
        for (int i = 0; i < pageCount; i++) {
            int end;
            // The last page ends at the list size.
            if ((i + 1) * 10 > emotions.size()) {
                end = emotions.size();
            } else {
                end = (i + 1) * 10;
            }
            List<Emotion> items = new ArrayList<>();
            // subList is a view of emotions, so each page gets its own copy of the items.
            items.addAll(emotions.subList(10 * i, end));
            pageList.add(new EmotionPage(items));
        }
        // Dots from an earlier call are removed first, so they do not pile up.
        if (dotViews != null) {
            ViewGroup bottom = (ViewGroup) findViewById(R.id.emotion_bottom);
            for (View oldDot : dotViews) {
                bottom.removeView(oldDot);
            }
            dotViews = null;
        }
        // A single page gets no dots.
        if (pageList.size() > 1) {
            createDots(pageList.size());
        }
        LinearLayoutManager llm = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        pager.setLayoutManager(llm);
        pager.setAdapter(new EmotionPagerAdapter2(getContext(), pageList, listener));
        // 切换起始位置
        OnPageChanged(0, 0);

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and removing in onDetachedFromWindow stops the pager from calling back
        // into a detached view.
        pager.addOnPageChangedListener(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pager.removeOnPageChangedListener(this);
    }

    private class EmotionPagerAdapter2 extends RecyclerView.Adapter<PageViewHolder> {

        private Context context;
        private final List<EmotionPage> pages;
        private EmotionGridView.SavedState[] savedStates;
        private OnEmotionClickListener listener;

        public EmotionPagerAdapter2(Context context, List<EmotionPage> pages, OnEmotionClickListener listener) {
            this.context = context;
            this.pages = pages;
            savedStates = new EmotionGridView.SavedState[pages.size()];
            this.listener = listener;
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // emotion_grid_view must inflate to an EmotionGridView, or this cast fails.
            EmotionGridView view = (EmotionGridView) LayoutInflater.from(context).inflate(R.layout.emotion_grid_view, parent, false);
            view.setOnEmojiconClickedListener(listener);
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            EmotionPage page = pages.get(position);
            // A recycled grid has its data replaced through setEmotionData on each bind.
            Emotion[] emotions = new Emotion[page.emotions.size()];
            ((EmotionGridView) holder.itemView).setEmotionData(page.emotions.toArray(emotions));
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        public PageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnEmotionClickedListener(OnEmotionClickListener listener) {
        this.listener = listener;
    }

    public interface OnEmotionClickListener {
        void onEmotionClick(Emotion emojicon);
    }
}
