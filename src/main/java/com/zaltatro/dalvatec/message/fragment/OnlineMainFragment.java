/*
 * Shows three swipeable tabs of online users, each page an OnlineListFragment whose "list_type"
 * argument equals its page index. The title bar and the ViewPager drive each other: a tapped tab
 * moves the pager, and pager scrolling moves the tab indicator. The selected page index is saved
 * to PreferenceStore on every selection and restored when the views are built. Views are only
 * built in initViewOnAnimEnd, so the pager and title fields stay null until then.
 */
package com.zaltatro.dalvatec.message.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.zaltatro.dalvatec.view.HeadItemTitle;
import com.zaltatro.dalvatec.view.TitleBarHelper;

public class OnlineMainFragment extends BaseDalvatecPageFragment implements ViewPager.OnPageChangeListener,
		HeadItemTitle.CheckedChangeListener {
	/**
	 * Array order fixes the page index of each tab, and its length sizes the page cache and the
	 * adapter count.
	 */
	private final String[] tabTitles = {
			"全部",
			"只看男生",
			"只看女生",
	};

	/**
	 * Page cache indexed by pager position, filled lazily by createFragment so each position gets
	 * one fragment instance.
	 */
	private final Fragment[] pageFragments = new Fragment[tabTitles.length];

	private HeadItemTitle headTitle;
	private ViewPager viewPager;
	/**
	 * Preference key under which the last selected page index is stored.
	 */
	private String indexKey = "online_index";

	@Override
	public void onBaseViewCreate(View root, Bundle savedInstanceState) {
		super.onBaseViewCreate(root, savedInstanceState);
		getBarHelper().setStatusBarColor(Color.WHITE);
	}

	@Override
	public void initViewOnAnimEnd(View root) {
		initViews(root);
	}

	private void initViews(View root) {
		TitleBarHelper.with(this);
		headTitle = (HeadItemTitle) findViewById(R.id.head_title);
		headTitle.setItems(tabTitles, Color.parseColor("#FF3E77"), Color.parseColor("#A5A5A5"));
		headTitle.setLineColor(Color.parseColor("#FF3E77"));
		headTitle.setCheckedChangeListener(this);
		// This later call wins, so the indicator line ends up transparent despite the pink colour
		// set above.
		headTitle.setLineColor(Color.TRANSPARENT);

		viewPager = (ViewPager) root.findViewById(R.id.message_viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return pageFragments.length;
	}

			@Override
			public Fragment getItem(int position) {
				return createFragment(position);
			}

			private Fragment createFragment(int position) {
				// Returns the cached fragment when present; only a null slot builds a new page, so
				// position 1 always yields a list with list_type 1.
				Fragment fragment = pageFragments[position];
				if (fragment == null) {
					switch (position) {
						case 0:
							fragment = new OnlineListFragment();
							Bundle bundle0 = new Bundle();
							bundle0.putInt("list_type", 0);
							fragment.setArguments(bundle0);
							break;
						case 1:
							fragment = new OnlineListFragment();
							Bundle bundle1 = new Bundle();
							bundle1.putInt("list_type", 1);
							fragment.setArguments(bundle1);
							break;
						case 2:
							fragment = new OnlineListFragment();
							Bundle bundle2 = new Bundle();
							bundle2.putInt("list_type", 2);
							fragment.setArguments(bundle2);
							break;
					}
					pageFragments[position] = fragment;
				}
				return fragment;
			}
		});

		viewPager.addOnPageChangeListener(this);
		// Reopens the tab saved by onPageSelected, falling back to the first tab when nothing is
		// stored.
		viewPager.setCurrentItem(PreferenceStore.getInt(indexKey, 0));
	}

	@Override
	public View onBaseCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_online_main, null);
	}

	@Override
	public void onItemChecked(int index) {
		// Skips the call when the tapped tab is already the current page.
		if (index != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Moves the indicator fractionally while dragging, e.g. position 0 with offset 0.5 puts it
		// halfway between the first and second tab.
		headTitle.updateIndicator(position, positionOffset);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// Persists every selection, including ones made by tapping a tab, so the next view
		// creation restores it.
		PreferenceStore.putInt(indexKey, position);
	}
}
