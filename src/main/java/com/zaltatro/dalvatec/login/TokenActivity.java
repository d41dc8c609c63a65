/*
 * Drives the token login. onCreate checks the extra and, on a first launch only, starts the
 * model's token login behind a loading dialog. The callback field receives the result: on success
 * it pushes the profile page, and otherwise it shows the error and ends the activity. The callback
 * is created with the activity and unregistered in onDestroy.
 */
package com.zaltatro.dalvatec.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.entity.KugouUserInfoToken;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.login.fragment.SimpleEditUserInfoFragment;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.login.model.LoginModel;

/**
 * One-tap login with the account signed in to the sibling app (extra "Kuogu_Token"): the token
 * is exchanged for a session, then the new user completes the profile. A failed exchange goes back
 * to the login page.
 */
public class TokenActivity extends BaseDalvatecActivity {

    private final LoginInterface.LoginCallback loginCallback = new LoginInterface.LoginCallback(this) {
        @Override
        public void onLoginResult(OkHttpData<ResultLoginInfo> result) {
            hideLoadingDialog();
            // Success needs a 2xx code, a body and its data. A 200 whose data is missing is
            // handled like any failure, and the activity closes.
            if (result.isSuccessful() && result.getBody() != null && result.getBody().getData() != null) {
                ToastHelper.showResource(R.string.loging_success);
                SimpleEditUserInfoFragment fragment = new SimpleEditUserInfoFragment();
                // The session data reaches the profile page as its "user_info" argument.
                FragmentArgsBuilder.of(fragment).withParcelable("user_info", result.getBody().getData()).build();
                getPageFragmentHelper().pushPage(fragment);
            } else {
                ToastHelper.showText(result.getErrorText());
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KugouUserInfoToken token = (KugouUserInfoToken) getIntent().getSerializableExtra("Kuogu_Token");
        // Without the sibling app's account there is nothing to exchange, so the activity closes
        // at once.
        if (token == null) {
            finish();
            return;
        }
        // A recreated activity has saved state and skips the request, so the login is not sent
        // twice.
        if (savedInstanceState == null) {
            showLoadingDialog(false, false);
            getModel(LoginModel.class).loginByToken(token.kg_token, token.kg_userId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginCallback.unregister();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
    }
}
