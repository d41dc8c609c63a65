/*
 * Account-security settings page with two rows: one pushes SafeTipsFragment for phone binding, the
 * other pushes BindFragment with an int argument of 5 to change the password. The bound phone
 * number from UserSession is shown once the entry animation ends and again on every resume, so
 * coming back from a pushed page shows a newly bound number.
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
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;

public class AccountSafeSettingFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

    /**
     * Set in initViewOnAnimEnd and null until the entry animation has finished, which is why
     * onResume checks it before refreshing.
     */
    public TextView bindPhoneNumber;

    @Override
    public void initViewOnAnimEnd(View v) {
        TitleBarHelper.with(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });

        findViewById(R.id.bind_phone).setOnClickListener(this);
        findViewById(R.id.replace_password).setOnClickListener(this);

        bindPhoneNumber = (TextView) findViewById(R.id.bind_phone_number);

        refreshPhoneBinding();

    }

    private void refreshPhoneBinding() {
        String phoneNumber = UserSession.getBindPhone();
        bindPhoneNumber.setText(phoneNumber);
        // With a number present, the tips line switches to the replace-phone string; with an empty
        // or null number, the layout's own text stays.
        if (!TextUtils.isEmpty(phoneNumber)) {
            ((TextView)findViewById(R.id.bind_phone_tips)).setText(R.string.replace_bind_phone);
        }
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_account_safe_setting, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_phone:
                getPageFragmentHelper().pushPage(new SafeTipsFragment());
                break;
            case R.id.replace_password:
                BindFragment passwordFragment = new BindFragment();
                // The argument is attached before pushPage, so BindFragment already has it when it
                // is shown.
                FragmentArgsBuilder.of(passwordFragment).withInt("arg_bing_type", 5);
                getPageFragmentHelper().pushPage(passwordFragment);
                StatisticsUtils.onEvent(R.string.V100_settings_safe_change_password_click);
                break;
        }
    }

    @Override
    public void onResume() {
        if (bindPhoneNumber != null) {
            refreshPhoneBinding();
        }
        super.onResume();
    }

}
