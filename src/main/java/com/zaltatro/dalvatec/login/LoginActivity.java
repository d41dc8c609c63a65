package com.zaltatro.dalvatec.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BasePageFragment;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.login.fragment.LoginMainFragment;

/**
 * Hosts the login pages: LoginMainFragment first, the phone, account, bind and profile pages
 * pushed over it. Its intent may carry toMessageLogin / MessageLoginPhone, which the pages read.
 */
public class LoginActivity extends BaseDalvatecActivity {

    @Override
    protected BasePageFragment onCreateMainFragment(Bundle savedInstanceState) {
        return new LoginMainFragment();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
    }
}
