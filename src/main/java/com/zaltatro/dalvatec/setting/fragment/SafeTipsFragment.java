/*
 * Reads the bound phone from UserSession in initViewOnAnimEnd and uses whether it is empty to
 * choose both the title and the button text. The button pushes a fresh BindFragment onto this
 * page's stack on every tap.
 */
package com.zaltatro.dalvatec.setting.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.utils.FragmentArgsBuilder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.login.fragment.BindFragment;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.view.TitleBarHelper;

/**
 * 账号安全 --> 手机号: why a phone is bound and which one is; the button opens the bind page
 * (BindFragment, bind type 2).
 */
public class SafeTipsFragment extends BaseDalvatecPageFragment {

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_safe_tips, null);
    }

    @Override
    public void initViewOnAnimEnd(View v) {
        String phoneNumber = UserSession.getBindPhone();
        // TextUtils.isEmpty treats null and "" alike, so both mean no phone is bound.
        boolean bound = !TextUtils.isEmpty(phoneNumber);
        TitleBarHelper.with(this).setTitle(bound ? R.string.replace_bind_phone : R.string.settings_bind_phone);
        ((TextView) findViewById(R.id.safe_tips_phone)).setText(bound ? phoneNumber : "");
        TextView bindButton = (TextView) findViewById(R.id.safe_tips_bind);
        bindButton.setText(bound ? R.string.replace_bind_phone : R.string.settings_bind_phone);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindFragment bindFragment = new BindFragment();
                // The bind type goes in under the key "arg_bing_type", spelled as it stands,
                // before the page is pushed.
                FragmentArgsBuilder.of(bindFragment).withInt("arg_bing_type", 2);
                getPageFragmentHelper().pushPage(bindFragment);
            }
        });
    }
}
