/*
 * Runs a page that either binds a phone number (type 100, with a password) or unbinds one (type
 * 101, phone and code only), chosen by the int under "key_type" that isArgumentsValid reads. After
 * initViewOnAnimEnd binds the views, each edit or focus change in the three inputs goes through
 * updateSubmitState, which toggles the clear buttons and enables submit once the field lengths fit
 * the type. sendCode asks LoginModel for a verification code and loginCallback runs a 60-second
 * retry countdown on success. submit calls UserModel, and userCallback hides the loading dialog
 * and closes the page on success.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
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
import com.zaltatro.dalvatec.event.EventPoster;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.ApiErrorHandler;
import com.zaltatro.dalvatec.view.TitleBarView;

public class BindAndUnbindPhoneFragment extends BaseDalvatecPageFragment {
    @BindView(R.id.register_phone)
    EditText phoneView;
    @BindView(R.id.register_password)
    EditText passwordView;
    @BindView(R.id.register_code)
    EditText captchaView;
    @BindView(R.id.register_phoneDelete)
    View mPhoneDelete;
    @BindView(R.id.register_passwordDelete)
    View mPasswordDelete;
    @BindView(R.id.register_codeDelete)
    View mCodeDelete;
    @BindView(R.id.register_sendCode)
    TextView sendCodeView;
    @BindView(R.id.register_submit)
    TextView submitView;
    @BindView(R.id.titlebar)
    TitleBarView mTitleBarView;
    @BindView(R.id.password_layout)
    View mPasswordLayout;
    @BindView(R.id.line)
    View mLine;

    private UserModel userModel;
    /**
     * 100 means bind and 101 means unbind; any other value, including the 0 left when no bundle is
     * given, fails isArgumentsValid.
     */
    private int loginType;



    private LoginInterface loginCallback = new LoginInterface.LoginCallback(this) {
        @Override
        public void onVoidResult(OkHttpData<Void> model) {
            if (model.isSuccessful()) {
                // post runs the countdown on the UI thread; the button was disabled in sendCode
                // and stays disabled until the count reaches zero.
                sendCodeView.post(new Runnable() {
                    // Each run shows the current count, decrements it and reposts itself one
                    // second later: 60, 59 and so on down to 1 are shown, and the run about 60
                    // seconds after the first restores the label and enables the button.
                    private int countdown = 60;
                    private String format = "重新获取(%d)";

                    @Override
                    public void run() {
                        if (countdown == 0) {
                            sendCodeView.setText(R.string.registerSendCode);
                            sendCodeView.setEnabled(true);
                        } else {
                            sendCodeView.setText(String.format(format, countdown));
                            countdown -= 1;
                            sendCodeView.postDelayed(this, 1000L);
                        }
                    }
                });
            } else {
                // On failure the button is restored at once so the user can ask for a code again.
                sendCodeView.setText(R.string.registerSendCode);
                sendCodeView.setEnabled(true);
                ApiErrorHandler.handleError(model, "请求失败");
            }
        }
    };

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }
    };

    /**
     * Focus changes matter because a clear button shows only for the focused field.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateSubmitState();
        }
    };

    /**
     * onBooleanResult handles the bind result and onUnbindPhoneResult handles the unbind result.
     * Both post event code 1 and close the page only on success.
     */
    private UserInterface userCallback = new UserInterface.UserCallback(this) {
        @Override
        public void onBooleanResult(OkHttpData<Boolean> data) {
            // The loading dialog is hidden first so it closes on both success and failure.
            getPageHelper().hideLoading();
            if(data.isSuccessful()){
                ToastHelper.showText("绑定成功");
                EventPoster.postCode(1);
                popPageOrFinish();
            } else {
                ApiErrorHandler.handleError(data,"绑定失败");
            }
        }

        @Override
        public void onUnbindPhoneResult(OkHttpData<Boolean> data) {
            getPageHelper().hideLoading();
            if(data.isSuccessful()){
                ToastHelper.showText("解绑成功");
                EventPoster.postCode(1);
                popPageOrFinish();
            } else {
                ApiErrorHandler.handleError(data,"解绑失败");
            }
        }
    };

    @Override
    protected boolean isArgumentsValid(Bundle savedInstanceState) {
        // getInt returns 0 for a missing key, so a bundle without "key_type" is rejected.
        if (savedInstanceState != null){
            loginType = savedInstanceState.getInt("key_type");
        }
        return loginType == 100 || loginType == 101;
    }

    @OnClick({R.id.register_phoneDelete, R.id.register_passwordDelete, R.id.register_codeDelete})
    public void deleteClick(View v) {
        // Clearing the text fires textWatcher, which hides this clear button and re-checks submit.
        switch (v.getId()) {
            case R.id.register_phoneDelete:
                phoneView.getText().clear();
                break;
            case R.id.register_passwordDelete:
                passwordView.getText().clear();
                break;
            case R.id.register_codeDelete:
                captchaView.getText().clear();
                break;
        }
    }

    @Override
    protected String getArgsErrorTip() {
        return "类型不对";
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        // Binding must run before any view field is used, since the fields are null until then.
        ButterKnife.bind(this, view);
        userModel = getModel(UserModel.class);
        mTitleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
        // Only binding asks for a password, so the password row and its divider are hidden when
        // unbinding.
        if(loginType == 100){
            mTitleBarView.setTitle("绑定手机");
            mPasswordLayout.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
        }else {
            mTitleBarView.setTitle("解绑手机");
            mPasswordLayout.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }
        passwordView.addTextChangedListener(textWatcher);
        passwordView.setOnFocusChangeListener(focusListener);
        phoneView.addTextChangedListener(textWatcher);
        phoneView.setOnFocusChangeListener(focusListener);
        captchaView.addTextChangedListener(textWatcher);
        captchaView.setOnFocusChangeListener(focusListener);
        // Restricts the password to printable ASCII and masks it while typing.
        EditTextUtils.addInputFilter(passwordView, new InputFilterBase.PrintableAsciiFilter());
        passwordView.setTransformationMethod(new PasswordTransformationMethod());

    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's XML layout params are not applied here.
        return inflater.inflate(R.layout.fragment_forget, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.register_sendCode)
    public void sendCode() {
        String strPhone = phoneView.getText().toString();
        // Accepts 11 or more characters, looser than the exact 11 that submit needs; a 10-digit
        // entry shows the error toast and nothing is sent.
        if (!TextUtils.isEmpty(strPhone) && strPhone.length() >= 11) {
            sendCodeView.setText("正在发送...");
            // Disabled before the request so repeated taps cannot send several codes;
            // loginCallback enables it again.
            sendCodeView.setEnabled(false);
            if(loginType == 100){
                getModel(LoginModel.class).sendCode(strPhone, LoginModel.REASON_BIND);
            }else {
                getModel(LoginModel.class).sendCode(strPhone, LoginModel.REASON_UNBIND);
            }

        } else {
            ToastHelper.showText("请输入正确的手机号");
        }
    }

    @OnClick(R.id.register_submit)
    public void submit(){
        String strPhone = phoneView.getText().toString();
        String strCode = captchaView.getText().toString();
        String strPassword = passwordView.getText().toString();
        if(loginType == 100){
            getPageHelper().showLoadingDialog(false, false);
            userModel.bindPhone(strPhone, strPassword, strCode);
        }else {
            getPageHelper().showLoadingDialog(false, false);
            // Unbinding sends only phone and code; the hidden password field is ignored.
            userModel.unBindPhone(strPhone, strCode,true);
        }
    }

    private void updateSubmitState() {
        int phoneLength = phoneView.getText().length();
        // nameLength is the password length.
        int nameLength = passwordView.getText().length();
        int codeLength = captchaView.getText().length();
        mPhoneDelete.setVisibility(phoneView.isFocused() && phoneLength > 0 ? View.VISIBLE : View.GONE);
        mPasswordDelete.setVisibility(passwordView.isFocused() && nameLength > 0 ? View.VISIBLE : View.GONE);
        mCodeDelete.setVisibility(captchaView.isFocused() && codeLength > 0 ? View.VISIBLE : View.GONE);
        if(loginType == 100) {
            // Example: phone 11, password 5 and code 4 keep submit disabled when binding, while
            // unbinding with the same input enables it because the password is not counted.
            submitView.setEnabled(phoneLength == 11 && nameLength >= 6 && codeLength == 4);
        }else {
            submitView.setEnabled(phoneLength == 11 && codeLength == 4);
        }
    }
}
