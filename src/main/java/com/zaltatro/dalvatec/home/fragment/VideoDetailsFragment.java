/*
 * Page fragment that only inflates its layout; initViewOnAnimEnd is empty, so no views are bound
 * and nothing is loaded.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;

public class VideoDetailsFragment extends BaseDalvatecPageFragment {
  @Override
  public View onBaseCreateView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.dalvatec_fragment_video_details, null);
  }

  @Override
  public void initViewOnAnimEnd(View contentView) {
  }
}
