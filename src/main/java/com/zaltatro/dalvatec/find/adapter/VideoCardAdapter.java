/*
 * Binds card data to reusable VideoCardViewPage views for a stacked card widget. onCreateView
 * builds a page or resets a recycled one and attaches the item, and onBindView fills it with that
 * item. Only the card at position 0 starts its lifecycle, and only after setFirstFocused(true).
 */
package com.zaltatro.dalvatec.find.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.beyondsw.lib.widget.BaseStackCardView;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.dalvatec.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoCardAdapter extends BaseStackCardView.Adapter<FindVideoInfo> {

	private final List<FindVideoInfo> items = new ArrayList<>();
	private boolean firstPageFocused;

	@Override
	public void onBindView(int position, View stackView, FindVideoInfo data) {
		VideoCardViewPage videoCardViewPage = (VideoCardViewPage) stackView;
		videoCardViewPage.bind(data);
		if (position == 0 && firstPageFocused) {
			Logger.debug("wqYuan", "onBindViewData Position 0!");
			videoCardViewPage.initLifecycle();
		}
	}

	@Override
	public void onCreateView(int position, ViewGroup parent, BaseStackCardView.ViewHolder<FindVideoInfo> holder) {
		VideoCardViewPage stackCardView = (VideoCardViewPage) holder.getView();
		if (stackCardView == null) {
			stackCardView = new VideoCardViewPage(parent.getContext());
			holder.setView(stackCardView);
		} else {
			// A recycled page is reset first, which releases its adapter's player and clears
			// labels, dots and fades before new data is attached.
			stackCardView.reset();
		}
		holder.setData(items.get(position));
	}

	public void setData(ArrayList<FindVideoInfo> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void setFirstFocused(boolean firstFocused) {
		firstPageFocused = firstFocused;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

}
