/*
 * Pages through a list of photo URLs in a ViewPager, reusing page views that destroyItem removed.
 * Each page is a SimpleDraweeView that gets its URL as tag and image, plus the shared click
 * listener. While forceRefreshCount is above zero, getItemPosition reports pages as gone, which
 * makes the pager rebuild them.
 */
package com.zaltatro.dalvatec.user.adpter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

import java.util.LinkedList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private View.OnClickListener clickListener;
    private LinkedList<View> recycledViews = new LinkedList<>();
    private List<String> photoUrls;
    /**
     * Number of upcoming getItemPosition calls that answer POSITION_NONE. It starts at zero, and
     * nothing shown here raises it.
     */
    private int forceRefreshCount = 0;

    public PhotoPagerAdapter(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        recycledViews.push(view);
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int res;
        // Each call uses up one unit, so with a count of 3 only the first three pages asked are
        // recreated. After that, the base class answer keeps pages in place.
        if (forceRefreshCount > 0) {
            // POSITION_NONE: make the pager recreate this page
            res = -2;
            forceRefreshCount--;
        } else {
            res = super.getItemPosition(object);
        }
        return res;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = recycledViews.poll();
        if (view == null) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo_pager_item, null, false);
            view.setOnClickListener(clickListener);
        }
        container.addView(view);

        SimpleDraweeView draweeView = (SimpleDraweeView) view;
        String url = photoUrls.get(position);
        // A null URL still becomes the tag, but it skips setImageURI, so a recycled view keeps its
        // previous image.
        draweeView.setTag(url);
        if (url != null) {
            draweeView.setImageURI(url);
        }
        // Set again on every instantiate, so recycled views pick up a listener assigned after they
        // were inflated.
        draweeView.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
