/*
 * Backs a fixed three-page pager of message list, video feed and user space, keeping one instance
 * per page. Instances come from the FragmentManager by class-name tag, or are created on the first
 * getItem with arguments from the current selection. Because those arguments are fixed at
 * creation, setSelectedVideo should run before these pages are first built.
 */
package com.zaltatro.dalvatec.find.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.find.fragment.VideoVerticalContainerFragment;
import com.zaltatro.dalvatec.message.fragment.MessageMainFragment;
import com.zaltatro.dalvatec.user.fragment.MineSpaceFragment;

public class FindMainAAdapter extends FragmentStatePagerAdapter {
    // page ids: message, video, user space
    private final int[] pageIds = {
            291,
            292,
            293
    };

    private MineSpaceFragment mineSpaceFragment;
    private MessageMainFragment messageFragment;
    private FindVideoInfo selectedVideo;
    private int selectedIndex;
    private VideoVerticalContainerFragment containerFragment;


    public FindMainAAdapter(FragmentManager fm) {
        super(fm);
        // Picks up fragments already registered under each class's simple name so they are reused.
        // A lookup that finds nothing leaves the field null for getItem to fill.
        mineSpaceFragment = (MineSpaceFragment) fm.findFragmentByTag(MineSpaceFragment.class.getSimpleName());
        messageFragment = (MessageMainFragment) fm.findFragmentByTag(MessageMainFragment.class.getSimpleName());
        containerFragment = (VideoVerticalContainerFragment) fm.findFragmentByTag(VideoVerticalContainerFragment.class.getSimpleName());
    }


    @Override
    public Fragment getItem(int position) {
        BaseDalvatecPageFragment fragment = null;
        // The position maps to an id through pageIds; for example, position 1 gives 292, the video
        // page. Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException.
        int pageId = pageIds[position];
        switch (pageId) {
            case 292:

                if (containerFragment == null) {
                    containerFragment = new VideoVerticalContainerFragment();
                    Bundle bundle = new Bundle();
                    // After setSelectedVideo(v, 4), the first getItem(1) passes v with videoIndex
                    // 4. With no selection, videoInfo is null and the index is 0.
                    bundle.putParcelable("videoInfo", selectedVideo);
                    bundle.putInt("videoIndex", selectedIndex);
                    containerFragment.setArguments(bundle);

                }
                fragment = containerFragment;
                break;
            case 291:
                if (messageFragment == null) {
                    messageFragment = new MessageMainFragment();
                    messageFragment.setForceRecreate(true);
                }
                fragment = messageFragment;
                break;
            case 293:
                if (mineSpaceFragment == null) {
                    mineSpaceFragment = new MineSpaceFragment();
                    mineSpaceFragment.setForceRecreate(true);
                    Bundle bundle = new Bundle();
                    // Without a selected video, the id key is left out and only from_find is set.
                    if (selectedVideo != null) {
                        bundle.putInt("id", selectedVideo.account_id);
                    }
                    bundle.putBoolean("from_find", true);
                    mineSpaceFragment.setArguments(bundle);
                }
                fragment = mineSpaceFragment;
                break;
        }
        return fragment;
    }

    public void setSelectedVideo(FindVideoInfo video, int index) {
        selectedVideo = video;
        selectedIndex = index;
        // A user-space page that already exists keeps its old arguments, so the new account is
        // pushed to it directly.
        if (selectedVideo != null&& mineSpaceFragment!=null) {
            mineSpaceFragment.showAccount(selectedVideo.account_id, selectedVideo);
        }
    }

    @Override
    public int getCount() {
        return pageIds.length;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public boolean isMineSpaceReady(){
        // The user-space fragment must already exist, either restored by tag or built by
        // getItem(2).
        return mineSpaceFragment.onBackIntercepted();
    }
}
