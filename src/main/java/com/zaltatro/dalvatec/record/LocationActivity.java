/*
 * Shows a location list and, when the list reports a search click, swaps in a search fragment in
 * the same container. The list is added in initViewOnAnimEnd, and the search fragment is created
 * on the first click and reused after that.
 */
package com.zaltatro.dalvatec.record;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.record.fragment.LocationListFragment;
import com.zaltatro.dalvatec.record.fragment.LocationSearchFragment;

/**
 * 搜索栏和列表
 */

public class LocationActivity extends BaseDalvatecActivity implements LocationListFragment.SearchClickListener {

    private LocationListFragment listFragment;
    private LocationSearchFragment searchFragment;

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_location, null);
    }

    @Override
    public void initViewOnAnimEnd(View parentView) {
        listFragment = LocationListFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.container, listFragment).commit();
    }

    @Override
    public void onSearchClick() {
        if (searchFragment == null) {
            searchFragment = LocationSearchFragment.newInstance();
        }

        // The first add goes on the back stack with the list hidden, so Back removes the search
        // fragment and shows the list again; isAdded is then false and the next click adds it once
        // more, while the show branch pushes no back-stack entry.
        if (searchFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(searchFragment).hide(listFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment).hide(listFragment).addToBackStack(null).commit();

        }
    }
}
