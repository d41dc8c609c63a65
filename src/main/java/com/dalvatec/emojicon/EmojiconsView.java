/*
 * Inflates a layout holding a ViewPager and a bottom row, then shows an EmojiconGroup as swipeable
 * pages with one indicator dot per page. setPages cuts the group into pages of 23 entries plus a
 * trailing delete sentinel, rebuilds the dots and installs an EmojiconPagerAdapter. That adapter
 * creates one EmojiconGridView per page and keeps each grid's saved state by position. While the
 * view is attached, page changes move the selected dot. The click listener is copied into the
 * adapter when setPages runs, so it must be set first.
 */
package com.dalvatec.emojicon;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatec.emojicon.emoji.Emojicon;
import com.dalvatec.emojicon.emoji.EmojiconGroup;
import com.dalvatec.emojicon.ids.IdGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays emojicons in swipeable pages with a row of page indicator dots at the bottom
 */
public class EmojiconsView extends FrameLayout implements ViewPager.OnPageChangeListener {
    ViewPager pager;
    private OnEmojiconBackspaceClickedListener backspaceListener;
    private EmojiconGridFragment.EmojiconClickListener clickListener;
    /**
     * Holds one dot per page, rebuilt by addPageDots; selectedDot is the one currently marked
     * selected.
     */
    private View[] dots;
    private View selectedDot;

    public EmojiconsView(Context context) {
        this(context, null);
    }

    public EmojiconsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.emojicons_view, this);
        pager = (ViewPager) findViewById(R.id.emojis_pager);
    }


    /**
     * Old dots are removed from the bottom row first, so calling setPages again never stacks rows.
     * Each dot is 5dp square with a 5dp right margin, and only the first starts enabled.
     */
    private void addPageDots(int pageCount) {
        ViewGroup view = (ViewGroup) this.findViewById(R.id.emoji_bottom);
        if (dots != null) {
            for (View oldDot : dots) {
                view.removeView(oldDot);
            }
        }
        dots = new View[pageCount];
        for (int i = 0; i < pageCount; i++) {
            TextView dot = new TextView(this.getContext());
            dot.setBackgroundResource(R.drawable.selector_emoticon_point);
            dot.setEnabled(false);
            dots[i] = dot;
            if (i == 0) {
                selectedDot = dot;
                dot.setEnabled(true);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(5), dpToPx(5));
            params.rightMargin = dpToPx(5);
            view.addView(dot, params);
        }
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, dp 5 gives 7.5 + 0.5 = 8.0, which becomes 8.
     */
    public int dpToPx(float dp) {
        float scale = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached and removed on detach, so a detached view
        // gets no page callbacks.
        pager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pageNum) {
        // A page number beyond the dot count is ignored. This also covers the call made before any
        // dots exist.
        if (dots != null && pageNum < dots.length) {
            if (null != selectedDot) {
                selectedDot.setSelected(false);
            }
            selectedDot = dots[pageNum];
            selectedDot.setSelected(true);
        }
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }

    /**
     * Read only inside setPages, where it is passed to the new adapter. Grids that already exist
     * keep the old listener.
     */
    public void setOnEmojiconClickedListener(EmojiconGridFragment.EmojiconClickListener listener) {
        clickListener = listener;
    }

    /**
     * Set emojicon data: splits the group into pages of 23 emojicons, each followed by a delete key
     */
    public void setPages(EmojiconGroup emojiconGroup) {

        List originalEmojis = Arrays.asList(emojiconGroup.getEmojicons());
        List<EmojiconGroup> emojiPagesToDisplay = new ArrayList<EmojiconGroup>();
        int totalPages = 0;
        // Uses ceiling division. For 50 emojicons, 50 % 23 is 4, so there are 50 / 23 + 1 = 3
        // pages. With zero emojicons there are no pages and no dots.
        if (emojiconGroup.getEmojicons().length % 23 == 0) {
            totalPages = emojiconGroup.getEmojicons().length / 23;
        } else {
            totalPages = emojiconGroup.getEmojicons().length / 23 + 1;
        }
        for (int currentPage = 0; currentPage < totalPages; currentPage++) {
            int lastIndexToAdd = 0;
            // Caps the last page at the array end. For 50 emojicons, page 2 takes indices 46 to
            // 50, which is 4 items.
            if ((currentPage + 1) * 23 > emojiconGroup.getEmojicons().length) {
                lastIndexToAdd = emojiconGroup.getEmojicons().length;

            } else {
                lastIndexToAdd = (currentPage + 1) * 23;

            }
            List emojiList = new ArrayList<Emojicon>();
            emojiList.addAll(originalEmojis.subList(currentPage * 23, lastIndexToAdd));

            // pad the last page with blanks so the delete key stays in place
            if (emojiList.size() < 23) {
                // The 4 items above get 19 filler entries, bringing the page to 23.
                for (int currentCount = emojiList.size(); currentCount < 23; currentCount++) {
                    emojiList.add(new Emojicon(""));
                }
            }
            // Every page ends with exactly 24 entries, the delete sentinel at index 23.
            emojiList.add(new Emojicon("EMOJI_DELETE"));

            Emojicon[] emojiPageArray = new Emojicon[emojiList.size()];
            emojiPagesToDisplay.add(new EmojiconGroup((Emojicon[]) emojiList.toArray(emojiPageArray)));
        }

        addPageDots(emojiPagesToDisplay.size());

        // This marks the first dot selected before the adapter is set, since the pager's initial
        // page gets no selection callback here.
        onPageSelected(0);
        pager.setAdapter(new EmojiconPagerAdapter(getContext(), emojiPagesToDisplay, clickListener));
    }

    static class EmojiconPagerAdapter extends PagerAdapter {
        private final List<EmojiconGroup> pages;
        /**
         * Indexed by page position and sized to the page count. It is filled when a page is
         * destroyed and read back when that page is instantiated again.
         */
        private EmojiconGridView.SavedState[] savedStates;
        private Context context;
        private EmojiconGridFragment.EmojiconClickListener clickListener;

        public EmojiconPagerAdapter(Context context, List<EmojiconGroup> pages, EmojiconGridFragment.EmojiconClickListener clickListener) {
            this.context = context;
            this.pages = pages;
            this.savedStates = new EmojiconGridView.SavedState[pages.size()];
            this.clickListener = clickListener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The grid's state is captured before the view leaves the container, so revisiting the
            // page can restore it.
            savedStates[position] = (EmojiconGridView.SavedState) ((EmojiconGridView) object).onSaveInstanceState();
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            return pages.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final EmojiconGroup emojiconGroup = pages.get(position);

            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            final EmojiconGridView view = (EmojiconGridView) layoutInflater.inflate(R.layout.emojicon_grid_view, container, false);

            view.setOnEmojiconClickedListener(clickListener);
            // The id is required because restoreHierarchyState matches saved state by view id.
            // Versions above JELLY_BEAN_MR1 use View.generateViewId; earlier ones use IdGenerator.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view.setId(View.generateViewId());
            } else {
                view.setId(IdGenerator.nextId());
            }
            container.addView(view);
            view.setEmojiDataOnly(emojiconGroup.getEmojicons());
            if (savedStates[position] != null) {
                // The saved state is wrapped in a SparseArray keyed by this view's fresh id, so
                // restoreHierarchyState hands it to this grid.
                SparseArray<Parcelable> container2 = new SparseArray<Parcelable>(1);
                container2.put(view.getId(), savedStates[position]);

                view.restoreHierarchyState(container2);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Each page object returned by instantiateItem is the grid view itself.
            return v == o;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

            // Replaces the per-page states with the array stored under "states" by saveState. Its
            // length comes from the bundle.
            if (state != null) {
                Bundle array = (Bundle) state;
                Parcelable[] pareArray = array.getParcelableArray("states");
                this.savedStates = new EmojiconGridView.SavedState[pareArray.length];
                for (int i = 0; i < pareArray.length; i++) {
                    savedStates[i] = (EmojiconGridView.SavedState) pareArray[i];
                }
            }
            super.restoreState(state, loader);
        }


        @Override

        public Parcelable saveState() {
            Bundle state = new Bundle();
            // Stores the per-page states under "states", the same key restoreState reads.
            state.putParcelableArray("states", savedStates);
            return state;
        }
    }

    public interface OnEmojiconBackspaceClickedListener {
    }
}
