/*
 * Runs a two-step form. The send button starts a countdown on itself and asks LoginModel for an
 * SMS code to the given phone. Submit hands phone and code to loginBySms behind a loading dialog.
 * Results come back through loginCallback, which is built with this fragment as its lifecycle
 * owner and unregistered in onDestroy. A failed send undoes the countdown. A failed login only
 * hides the dialog and shows the error; success needs nothing here.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.SendCodeCountdown;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.view.TitleBarHelper;

/**
 * Opened when an account login answers that the account's phone ("VerifyPhone_Phone") must be
 * verified: an SMS code is sent to that phone and the login goes on by code. The login page below
 * receives the result and moves on, as for any login.
 */
public class VerifyPhoneFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

    /**
     * Filled in isArgumentsValid and non-empty whenever that returned true; every request on this
     * page uses it.
     */
    private String phone;
    private EditText codeInput;
    private TextView sendCodeButton;

    private final LoginInterface.LoginCallback loginCallback = new LoginInterface.LoginCallback(this) {
        @Override
        public void onVoidResultWithCode(OkHttpData<Void> result, int code) {
            // Only failures need handling, because on success the countdown started in onClick is
            // already running.
            if (!result.isSuccessful()) {
                // The tag holds the SendCodeCountdown posted in onClick. Removing it stops a
                // pending tick before the label and enabled state are reset.
                sendCodeButton.removeCallbacks((Runnable) sendCodeButton.getTag());
                sendCodeButton.setText(R.string.registerSendCode);
                sendCodeButton.setEnabled(true);
                ToastHelper.showText(result.getErrorText());
            }
        }

        @Override
        public void onLoginResult(OkHttpData<ResultLoginInfo> result) {
            // The dialog is hidden on success as well, since it was shown before every loginBySms
            // call.
            getPageHelper().hideLoading();
            if (!result.isSuccessful()) {
                ToastHelper.showText(result.getErrorText());
            }
        }
    };

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        phone = args.getString("VerifyPhone_Phone");
        return !TextUtils.isEmpty(phone);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_verify_phone, null);
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        TitleBarHelper.with(this).setTitle(getString(R.string.verify_phone_title)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
        ((TextView) findViewById(R.id.verify_phone_text)).setText(getString(R.string.verify_phone_text, phone));
        codeInput = findViewById(R.id.register_code);
        sendCodeButton = findViewById(R.id.register_sendCode);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.register_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_sendCode:
                // A new countdown on each tap. Keeping it as the button's tag lets the failure
                // callback find and cancel it.
                SendCodeCountdown countdown = new SendCodeCountdown(sendCodeButton);
                sendCodeButton.setTag(countdown);
                sendCodeButton.post(countdown);
                getModel(LoginModel.class).sendCodeByKugou(phone, LoginModel.REASON_KUGOU_LOGIN);
                break;
            case R.id.register_submit:
                // Trimmed, so a code of only spaces counts as empty and gets the hint instead of a
                // request.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastHelper.showText(getString(R.string.login_code_hint));
                    return;
                }
                getPageHelper().showLoadingDialog(false, false);
                getModel(LoginModel.class).loginBySms(phone, code);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The callback's methods touch this page's views, so its registration is dropped as the
        // page is destroyed.
        loginCallback.unregister();
        super.onDestroy();
    }
}
