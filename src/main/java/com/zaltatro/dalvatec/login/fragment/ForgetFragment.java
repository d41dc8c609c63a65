/*
 * A password-reset form takes a phone number, a new password and a 4-character code, with a clear
 * button beside each field. initViewOnAnimEnd binds the ButterKnife click handlers and finds the
 * views, then attaches one watcher and one focus listener to all three inputs. Both listeners call
 * refreshButtonState, which sets the clear buttons' visibility and whether submit is enabled.
 * Unlike the bind pages, the countdown starts only after the send request succeeds, and it ends
 * itself once the fragment has no activity instead of being cancelled. submit calls resetPassword,
 * and onBooleanResult reports the outcome and leaves the page.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.InputFilterBase;
import com.zaltatro.dalvatec.login.SimpleTextWatcher;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;

public class ForgetFragment extends BaseDalvatecPageFragment {

    EditText phoneEditText;
    EditText passwordEditText;
    EditText codeEditText;
    View phoneDeleteView;
    View passwordDeleteView;
    View codeDeleteView;
    TextView sendCodeView;
    TextView submitView;
    /**
     * Receives both the send-code response and the reset result from LoginModel.
     */
    private final LoginInterface loginCallback = new LoginInterface.LoginCallback(this) {

        @Override
        public void onVoidResult(OkHttpData<Void> result) {
            if (result.isSuccessful()) {
                // The countdown is started only once the code was sent, and it is not kept
                // anywhere to be cancelled.
                sendCodeView.post(new Runnable() {
                    String countdownFormat = "重新获取(%d)";
                    int remainingSeconds = 60;

                    @Override
                    public void run() {
                        // Ends the loop once the page is gone.
                        if (ForgetFragment.this.getActivity() == null) {
                            return;
                        }
                        // Starting at 60, the button reads 60 down to 1 over 60 seconds and is
                        // re-enabled on the next run.
                        if (remainingSeconds == 0) {
                            sendCodeView.setText(R.string.registerSendCode);
                            sendCodeView.setEnabled(true);
                        } else {
                            sendCodeView.setText(String.format(countdownFormat, remainingSeconds));
                            remainingSeconds--;
                            sendCodeView.postDelayed(this, 1000);
                        }
                    }
                });
            } else {
                sendCodeView.setText(R.string.registerSendCode);
                sendCodeView.setEnabled(true);
                ToastHelper.showText(result.getErrorText());
            }
        }

        @Override
        public void onBooleanResult(OkHttpData<Boolean> result) {
            getPageHelper().hideLoading();
            if (result.isSuccessful()) {
                ToastHelper.showText("密码修改成功");
                popPageOrFinish();
            } else {
                ToastHelper.showText(result.getErrorText());
            }
        }
    };
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshButtonState();
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            refreshButtonState();
        }
    };

    private void bindViews() {
        phoneEditText = findViewById(R.id.register_phone);
        passwordEditText = findViewById(R.id.register_password);
        codeEditText = findViewById(R.id.register_code);
        phoneDeleteView = findViewById(R.id.register_phoneDelete);
        passwordDeleteView = findViewById(R.id.register_passwordDelete);
        codeDeleteView = findViewById(R.id.register_codeDelete);
        sendCodeView = findViewById(R.id.register_sendCode);
        submitView = findViewById(R.id.register_submit);
    }

    /**
     * A clear button shows only for a field that is focused and non-empty, which is why focus
     * changes also trigger this. Submit needs exactly 11 phone characters, at least 6 password
     * characters and exactly 4 code characters.
     */
    private void refreshButtonState() {
        int phoneLength = phoneEditText.getText().length();
        int passwordLength = passwordEditText.getText().length();
        int verifyCodeLength = codeEditText.getText().length();
        phoneDeleteView.setVisibility(phoneEditText.isFocused() && phoneLength > 0 ? View.VISIBLE : View.GONE);
        passwordDeleteView.setVisibility(passwordEditText.isFocused() && passwordLength > 0 ? View.VISIBLE : View.GONE);
        codeDeleteView.setVisibility(codeEditText.isFocused() && verifyCodeLength > 0 ? View.VISIBLE : View.GONE);
        submitView.setEnabled(phoneLength == 11 && passwordLength >= 6 && verifyCodeLength == 4);
    }

    @OnClick({R.id.register_phoneDelete, R.id.register_passwordDelete, R.id.register_codeDelete})
    public void deleteClick(View v) {
        switch (v.getId()) {
            case R.id.register_phoneDelete:
                phoneEditText.getText().clear();
                break;
            case R.id.register_passwordDelete:
                passwordEditText.getText().clear();
                break;
            case R.id.register_codeDelete:
                codeEditText.getText().clear();
                break;
        }
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        // Binds the @OnClick handlers to this root view, then bindViews fills the view fields that
        // later steps use.
        ButterKnife.bind(this, rootView);
        bindViews();

        // Submit starts disabled until some input change or focus change runs refreshButtonState.
        submitView.setEnabled(false);
        TitleBarHelper.with(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
        passwordEditText.addTextChangedListener(textWatcher);
        passwordEditText.setOnFocusChangeListener(focusListener);
        phoneEditText.addTextChangedListener(textWatcher);
        phoneEditText.setOnFocusChangeListener(focusListener);
        codeEditText.addTextChangedListener(textWatcher);
        codeEditText.setOnFocusChangeListener(focusListener);

        // Limits the new password to printable ASCII and masks it.
        EditTextUtils.addInputFilter(passwordEditText, new InputFilterBase.PrintableAsciiFilter());
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());


    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_forget, null);
    }

    @OnClick(R.id.register_sendCode)
    public void sendCode() {
        String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastHelper.showText("请输入正确的手机号");
            return;
        }
        sendCodeView.setText("正在发送...");
        sendCodeView.setEnabled(false);

        getModel(LoginModel.class).sendCode(phone, LoginModel.REASON_RESET);
    }

    @OnClick(R.id.register_submit)
    public void submit() {
        String phone = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();
        String newPassword = passwordEditText.getText().toString();
        getPageHelper().showLoadingDialog(false, false);

        getModel(LoginModel.class).resetPassword(phone, code, newPassword);
    }


}
