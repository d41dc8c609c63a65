/*
 * Walks the list view through its states as set up by LinearRecyclerBuilder. It starts with an
 * empty prompt before any data. A refresh then fills two items, and an automatic load-more adds a
 * third once the first page fits on screen. Finally an error prompt appears, and clicking it
 * triggers another refresh. The refresh listener and the adapter share the items list: each
 * callback edits it, notifies the adapter, and calls finishRefresh or finishLoading so the list
 * leaves its busy state. The events list records the order of the callbacks for the assertions.
 */
package com.dalvatec.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.recyclerview.a.ClickableItemAdapter;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.recyclerview.b.LinearRecyclerBuilder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DalvaTecRecyclerViewTest {

    @Test
    public void listShowsItemsRefreshesLoadsNextPageAndPromptsWhenEmptyOrFailed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DalvaTecRecyclerView list = new DalvaTecRecyclerView(activity);
        activity.setContentView(list);
        // Backs the adapter; both listener callbacks change it in place, so the adapter must be
        // notified after each change.
        final List<String> items = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        new LinearRecyclerBuilder(list)
                .setRefreshListener(new OnLoadRefreshListener() {
                    @Override
                    public void onRefresh() {
                        events.add("refresh");
                        items.clear();
                        items.addAll(Arrays.asList("a", "b"));
                        list.getAdapter().notifyDataSetChanged();
                        list.finishRefresh();
                    }

                    @Override
                    public void onLoadMore(int itemsCount, int maxLastVisiblePosition) {
                        events.add("more");
                        items.add("c");
                        list.getAdapter().notifyDataSetChanged();
                        // a short page ends paging
                        list.setLoadMoreEnabled(false);
                        list.finishLoading();
                    }
                })
                .setAdapter(new ClickableItemAdapter<>(items, new ItemCallback<String>(android.R.layout.simple_list_item_1) {
                    @Override
                    public void onItemBound(UltimateRecyclerviewViewHolder holder, String item, int pos) {
                        ((TextView) holder.itemView).setText(item);
                    }
                }))
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .setShowEmpty(true)
                .build();
        // Lets work posted during build run before any state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // With no items yet, updateState shows the prompt as TYPE_EMPTY.
        list.updateState();
        assertEquals(View.VISIBLE, list.getPromptView().getVisibility());
        assertEquals(DalvaTecPromptView.TYPE_EMPTY, list.getPromptView().getType());

        list.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        // the whole first page is on screen, so the list asks for the next one itself
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out at 480 by 800 binds the view holders, so findViewHolderAt can
        // return rows; three one-line rows fit easily.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Exactly one load-more follows the refresh, because the callback turns paging off after
        // adding "c".
        assertEquals(Arrays.asList("refresh", "more"), events);
        assertEquals(View.GONE, list.getPromptView().getVisibility());
        // Positions 0 to 2 hold "a", "b" and "c": two from the refresh, one from load-more.
        assertEquals("a", ((TextView) list.findViewHolderAt(0).itemView).getText().toString());
        assertEquals("c", ((TextView) list.findViewHolderAt(2).itemView).getText().toString());

        items.clear();
        list.getAdapter().notifyDataSetChanged();
        // With hasData false and no items, finishing the refresh leaves the prompt as TYPE_ERROR,
        // not TYPE_EMPTY as in the first check.
        list.setHasData(false);
        list.finishRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DalvaTecPromptView.TYPE_ERROR, list.getPromptView().getType());
        // performClick returns true only when a click listener is set. Here the click runs
        // onRefresh again, adding a third event.
        assertTrue(list.getPromptView().performClick());
        assertEquals("refresh", events.get(2));
    }
}
