package com.zaltatro.dalvatec.login.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.utils.Navigator;

/**
 * The page after the first profile: asks the new user for a first video. Recording or skipping
 * both end the login and open the home page; recording then opens the recorder over it.
 */
public class SimpleRecordVideoFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_simple_record_video, null);
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        findViewById(R.id.first_video_record).setOnClickListener(this);
        findViewById(R.id.first_video_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Navigator.startHomepage(getContext());
        if (v.getId() == R.id.first_video_record) {
            Navigator.clearSession(getActivity());
        }
        finishActivity();
    }
}
