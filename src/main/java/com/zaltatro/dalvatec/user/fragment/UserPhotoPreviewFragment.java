/*
 * Full-screen pager that previews a list of photo URLs, starting at a given index and closing when
 * a page is tapped. The URLs and start index are read from the arguments before the view is set
 * up, and the page closes at once if the bundle is missing or the list is null or empty.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.user.adpter.PhotoPagerAdapter;

import java.util.List;

/**
 * 用户相册预览图片
 */
public class UserPhotoPreviewFragment extends BaseDalvatecPageFragment {
    private PhotoPagerAdapter adapter;

    private List<String> previewUrls ;
    private int startPosition = 0;

    /**
     * Assigned through UserPhotoPreviewFragment_ViewBinding when ButterKnife.bind runs.
     */
    @BindView(R.id.photo_list) ViewPager mUserPhotoListView;


    @Override
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this,view);
        super.onBaseViewCreate(view, savedInstanceState);
        getBarHelper().setStatusBarColor(getResources().getColor(R.color.black_80));
    }

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // A missing bundle or an empty URL list closes the page and fails validation, so
        // initViewOnAnimEnd never sees an empty adapter.
        if (arguments == null) {
            popPageOrFinish();
            return false;
        }
        previewUrls = arguments.getStringArrayList("previewUrl");
        // Defaults to the first photo when no start index is given.
        startPosition = arguments.getInt("previewUrlPostion", 0);
        if (previewUrls == null || previewUrls.size() <= 0) {
            popPageOrFinish();
            return false;
        }
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        ButterKnife.bind(this,rootView);
        adapter = new PhotoPagerAdapter(previewUrls);
        mUserPhotoListView.setAdapter(adapter);
        // Set after setAdapter so the pager has pages to move to.
        mUserPhotoListView.setCurrentItem(startPosition);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_user_photo_preview, null);
    }
}
