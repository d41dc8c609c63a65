package com.zaltatro.dalvatec.find.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.record.video.widget.ErrorPageListener;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.find.adapter.BabuVerticalVideoPagerAdapter;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.home.widget.VerticalViewPager;
import com.zaltatro.dalvatec.http.ProtocolCallback;

import java.util.List;

/**
 * The recommended feed: one VideoVerticalPlayerFragment per recommended user in a vertical pager.
 * It loads the list from the server, shows the error page when that fails (a tap loads again),
 * and tells its pages which one is active, so only that one plays.
 */
public class VideoVerticalContainerFragment extends BaseDalvatecPageFragment implements ViewPager.OnPageChangeListener {
    /**
     * The guide steps still to show on the first load: bit 2 the swipe guide, bit 4 the like
     * guide, as GuideFragment reads them.
     */
    private static final String KEY_GUIDE = "find_guide_flags";

    private VerticalViewPager viewPager;
    private BabuVerticalVideoPagerAdapter adapter;
    private List<FindVideoInfo> videos;
    private int startIndex;

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        if (args != null) {
            startIndex = args.getInt("videoIndex");
        }
        return super.isArgumentsValid(args);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_video_vertical_container, null);
    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        super.onBaseViewCreate(rootView, savedInstanceState);
        viewPager = rootView.findViewById(R.id.find_video_pager);
        adapter = new BabuVerticalVideoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        setErrorPageListener(new ErrorPageListener() {
            @Override
            public void onClickNoDataPage() {
                loadVideos();
            }

            @Override
            public void onClickServiceErrorPage() {
                loadVideos();
            }
        });
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        loadVideos();
    }

    private void loadVideos() {
        getPageHelper().removeTips();
        getModel(HomeModel.class).requestRecommendList(new ProtocolCallback<List<FindVideoInfo>>() {
            @Override
            public void success(List<FindVideoInfo> list) {
                if (list == null || list.isEmpty()) {
                    showNoDataTips();
                    return;
                }
                videos = list;
                adapter.setVideos(list);
                int index = Math.min(startIndex, list.size() - 1);
                viewPager.setCurrentItem(index, false);
                onPageSelected(index);
                int guide = PreferenceStore.getInt(KEY_GUIDE, 2 | 4);
                if (guide != 0) {
                    PreferenceStore.putInt(KEY_GUIDE, 0);
                }
                caller().onGuideStateChanged(guide != 0, guide);
            }

            @Override
            public void fail(int serverCode, String errorText, int errorType) {
                // 4097 is a network failure on this side
                if (errorType == 4097) {
                    showNetworkError();
                } else {
                    showServiceError();
                }
            }
        });
    }

    /**
     * Whether the page at index is the one showing, so the one to play.
     */
    public boolean isItemActive(int index) {
        return viewPager != null && viewPager.getCurrentItem() == index && getUserVisibleHint();
    }

    private HomeInterface caller() {
        return (HomeInterface) getModel(HomeModel.class).getCaller();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (videos != null && position < videos.size() && getParentFragment() instanceof FindMainFragmentA) {
            ((FindMainFragmentA) getParentFragment()).onVideoSelected(videos.get(position), position);
        }
        // every page checks isItemActive again: the new one plays, the old one stops
        caller().onFeedPageChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewPager != null) {
            caller().onFeedPageChanged();
        }
    }
}
