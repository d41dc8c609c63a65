/*
 * Drives a phone and password login form. Text and focus changes on both fields run
 * updateSubmitEnabled, which enables submit only when the phone text has 11 characters and the
 * password has at least 6. Submitting shows a loading dialog, records the phone in a field and
 * hands both values to LoginModel.login. The result arrives at loginCallback, which hides the
 * loading and, on success, saves the phone to preferences. onResume puts that saved phone back
 * into the field. The register and forget links each push a BindFragment, differing only in the
 * arg_bing_type value.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.PreferenceKeys;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.InputFilterBase;
import com.zaltatro.dalvatec.login.SimpleTextWatcher;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;

public class LoginFragment extends BaseDalvatecPageFragment implements View.OnClickListener {
    public View submitButton;

    private EditText phoneEdit;
    private EditText passwordEdit;

    private String phoneNumber;

    /**
     * The callback is bound to this fragment and must be unregistered in onDestroy so a late
     * result does not reach a destroyed page.
     */
    private LoginInterface.LoginCallback loginCallback = new LoginInterface.LoginCallback(this) {
        @Override
        public void onLoginResult(OkHttpData<ResultLoginInfo> result) {
            getPageHelper().hideLoading();
            // phoneNumber holds the number captured at submit time, not the current field text. An
            // empty value is never saved.
            if (result.isSuccessful() && !TextUtils.isEmpty(phoneNumber)) {
                PreferenceStore.putString(PreferenceKeys.lastInputPhone, phoneNumber);
            }
        }
    };

    /**
     * Despite its name, this watcher is attached to both the phone and the password field.
     */
    private SimpleTextWatcher phoneTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitEnabled();
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateSubmitEnabled();
        }
    };

    private void updateSubmitEnabled() {
        // The check counts characters only. For example, a 10-character phone keeps submit
        // disabled whatever the password is, while 11 characters plus the password "abc123"
        // enables it.
        boolean enabled = phoneEdit.getText().length() == 11;
        enabled = enabled && passwordEdit.getText().length() >= 6;
        submitButton.setEnabled(enabled);
    }

    private void restoreSavedPhone() {
        String input = PreferenceStore.getString(PreferenceKeys.lastInputPhone, (String) null);
        // With nothing saved, the field is left as it is. Setting text fires the watcher, so
        // submit state is recomputed.
        if (!TextUtils.isEmpty(input))
            phoneEdit.setText(input);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPageHelper().hideLoading();
        // This runs on every resume, so a saved number replaces whatever is in the phone field.
        restoreSavedPhone();
    }

    @Override
    public void onDestroy() {
        // The callback is unregistered before the base teardown.
        loginCallback.unregister();
        super.onDestroy();
    }

    @Override
    public void onBaseViewCreate(View savedView, Bundle savedInstanceState) {
        super.onBaseViewCreate(savedView, savedInstanceState);
        savedView.setBackgroundResource(R.drawable.login_bg);
        // The title bar is treated as the view that sits under the status bar, alongside the
        // full-screen login background.
        getBarHelper().setStatusBarOverlayView(findViewById(R.id.titlebar));

        passwordEdit = (EditText) findViewById(R.id.login_password);
        // Input is limited with the printable-ASCII filter, and the text is masked as a password.
        EditTextUtils.addInputFilter(passwordEdit, new InputFilterBase.PrintableAsciiFilter());
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordEdit.addTextChangedListener(phoneTextWatcher);
        passwordEdit.setOnFocusChangeListener(focusChangeListener);

        findViewById(R.id.login_toForget).setOnClickListener(this);
        findViewById(R.id.login_toRegister).setOnClickListener(this);

        // The watchers read phoneEdit, passwordEdit and submitButton, so all three must be
        // assigned by the end of this method, before any input arrives.
        submitButton = findViewById(R.id.login_submit);
        submitButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.login_phone);
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        phoneEdit.setOnFocusChangeListener(focusChangeListener);

        TitleBarHelper.with(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
    }

    @Override
    public void initViewOnAnimEnd(View savedView) {

    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_login_dalvatec, null);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the three registered views are routed by id. Any other id does nothing.
        switch (v.getId()) {
            case R.id.login_toRegister:
                // Register pushes a BindFragment with arg_bing_type 1.
                BindFragment registerFragment = new BindFragment();
                FragmentArgsBuilder.of(registerFragment)
                        .withInt("arg_bing_type", Integer.valueOf(1))
                        .build();
                getPageFragmentHelper().pushPage(registerFragment);

                StatisticsUtils.onEvent(R.string.V100_login_page_register_click);
                break;

            case R.id.login_toForget:
                // Forget-password reuses BindFragment with arg_bing_type 5.
                BindFragment forgetFragment = new BindFragment();
                FragmentArgsBuilder.of(forgetFragment)
                        .withInt("arg_bing_type", Integer.valueOf(5))
                        .build();
                getPageFragmentHelper().pushPage(forgetFragment);

                StatisticsUtils.onEvent(R.string.V100_login_page_forget_password_click);
                break;

            case R.id.login_submit:
                submitLogin();
                break;
        }
    }

    private void submitLogin() {
        // The loading shown here is hidden in onLoginResult or on the next onResume.
        getPageHelper().showLoadingDialog(false, false);
        // The number is stored in a field so loginCallback can save it after a successful result.
        phoneNumber = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        getModel(LoginModel.class).login(phoneNumber, password);

        // The click event is logged after the request is issued, whatever its outcome.
        StatisticsUtils.onEvent(R.string.V100_login_page_login_click);
    }
}
