/*
 * Supplies a ViewPager with a fixed ten pages that all inflate the same photo pager item layout
 * and bind no data. destroyItem stacks each removed page view, and instantiateItem takes from that
 * stack before inflating, so the pager reuses views instead of inflating one per page.
 */
package com.zaltatro.dalvatec.user.adpter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.dalvatec.R;

import java.util.LinkedList;

public class FansHeadPagerAdapter extends PagerAdapter {
    /**
     * Stack of detached page views. Push and poll both work at the head, so the most recently
     * destroyed page is reused first.
     */
    private LinkedList<View> recycledViews = new LinkedList<>();

    public FansHeadPagerAdapter() {
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        recycledViews.push(view);
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return 10;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = recycledViews.poll();
        if (view == null) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo_pager_item, null, false);
        }
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
