/*
 * A login page that runs in one of two modes, chosen by the "arg_login_type" argument: 1 is
 * account and password, and 2 (the default) is phone number and SMS code. isArgumentsValid sets
 * loginType, which must happen before onBaseViewCreate, because that method uses it to hide the
 * other mode's input row and bind only that mode's fields. With a value of 0, neither branch runs.
 * Shared text and focus listeners run updateSubmitState to enable the submit button. Clicks on
 * submit and send-code call LoginModel, and every answer comes back through loginCallback. That
 * callback hides the loading dialog, saves the phone, retries account login behind captcha or
 * slide dialogs, and records codeType, which decides whether the next SMS submit registers or logs
 * in.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.PreferenceKeys;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.SlideVerifyDialog;
import com.zaltatro.dalvatec.dialog.VerifyCodeDialog;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.SendCodeCountdown;
import com.zaltatro.dalvatec.login.SimpleTextWatcher;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.login.entity.VerifyInfo;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

public class LoginV130Fragment extends BaseDalvatecPageFragment implements View.OnClickListener {
    /**
     * Holds the account name in mode 1 and the phone number in mode 2. sendCodeButton is bound
     * only in mode 2 and stays null in mode 1.
     */
    EditText phoneInput;
    TextView sendCodeButton;

    /**
     * passwordInput exists only in mode 1 and codeInput only in mode 2, so any code touching them
     * must first check loginType.
     */
    private EditText passwordInput;
    private EditText codeInput;
    private View submitButton;
    private VerifyCodeDialog verifyCodeDialog;
    /**
     * Key from the latest image-captcha VerifyInfo. The captcha dialog's listener reads this field
     * when the user enters text, so it always sends the newest key.
     */
    private String captchaVerifyKey;

    // 1: Kugou account and password, 2: phone number and SMS code
    int loginType;
    /**
     * Set on each SMS submit and written to preferences only when a login result succeeds. It
     * stays null in mode 1, so account logins never overwrite the saved phone.
     */
    private String lastPhone;
    /**
     * The account captured at submit time. Captcha and slide retries resend this value, so edits
     * made to the field after submitting do not change the retried account.
     */
    private String kugouAccount;
    private boolean submitPending;

    /**
     * Overwritten by every onVoidResultWithCode call with the code the model reports. submitLogin
     * compares it only against 1 (register); any other value, including this start value, sends a
     * normal SMS login.
     */
    private int codeType = 5;

    /**
     * Mode 1 needs both fields non-empty. Mode 2 needs exactly 11 phone characters and exactly 6
     * code characters, so a 10-digit phone with a 6-digit code leaves submit disabled.
     */
    private void updateSubmitState() {
        int phoneLen = phoneInput.getText().length();
        if (loginType == 1) {
            int passwordNum = passwordInput.getText().length();
            submitButton.setEnabled((passwordNum > 0 && phoneLen > 0));
        }
        if (loginType == 2) {
            int codeNum = codeInput.getText().length();
            submitButton.setEnabled((phoneLen == 11 && codeNum == 6));
        }
    }

    /**
     * Restores the phone that onLoginResult saved after a successful SMS submit. Only mode 2
     * calls this.
     */
    private void fillSavedPhone() {
        String phone = PreferenceStore.getString(PreferenceKeys.lastInputPhone, null);
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
    }

    /**
     * One watcher and one focus listener are shared by every bound input, so any edit or focus
     * change re-checks the submit rule for the current mode.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateSubmitState();
        }
    };

    /**
     * The loading shown here is hidden by onLoginResult, by onVerifyInfo in mode 1, or by
     * onResume. submitPending marks that the next result answers a user submit, so success is
     * counted only then.
     */
    private void submitLogin() {
        getPageHelper().showLoadingDialog(false, false);
        String phone = phoneInput.getText().toString();
        if (loginType == 1) {
            getModel(LoginModel.class).loginByKugou(phone, passwordInput.getText().toString());
            // Stored after the login call starts, for later use by the captcha retries in
            // onVerifyInfo.
            kugouAccount = phone;
        }
        if (loginType == 2) {
            String code = codeInput.getText().toString();
            // codeType comes from the last send-code answer. When it reports 1, the number is
            // registered through SMS instead of logged in.
            if (codeType == 1) {
                //注册
                getModel(LoginModel.class).registerKugouBySms(phone, code);
            } else {
                //登录
                getModel(LoginModel.class).loginBySms(phone, code);
            }
            lastPhone = phone;
        }
        submitPending = true;
    }

    private void sendSmsCode() {
        String phone = phoneInput.getText().toString();
        // Anything shorter than 11 characters is rejected. In mode 2 the LengthFilter caps input
        // at 11, so only exactly 11 passes.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastHelper.showText("请输入正确的手机号");
        } else {
            // The button is disabled before the request and a countdown is posted on it. The
            // runnable is kept as the view's tag so a failed send can find it and cancel it with
            // removeCallbacks.
            sendCodeButton.setText("正在发送...");
            sendCodeButton.setEnabled(false);
            SendCodeCountdown runnable = new SendCodeCountdown(sendCodeButton);
            sendCodeButton.post(runnable);
            sendCodeButton.setTag(runnable);
            getModel(LoginModel.class).sendCodeByKugou(phone, LoginModel.REASON_KUGOU_LOGIN);
            StatisticsUtils.onEvent(R.string.V131_login_send_code_click);
        }
    }

    /**
     * Built with this fragment and unregistered in onDestroy, so results stop arriving once the
     * page is gone.
     */
    private LoginInterface.LoginCallback loginCallback = new LoginInterface.LoginCallback(this) {

        @Override
        public void onTokenReceived(final String phone) {
            // Posts through the foreground handler, then pushes VerifyPhoneFragment with the
            // received phone under "VerifyPhone_Phone".
            getModelHandler().getForegroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    VerifyPhoneFragment model = new VerifyPhoneFragment();
                    FragmentArgsBuilder.of(model).withString("VerifyPhone_Phone", phone);
                    getPageFragmentHelper().pushPage(model);
                }
            });
        }

        @Override
        public void onLoginResult(OkHttpData<ResultLoginInfo> result) {
            // Loading is hidden for success and failure alike, closing the dialog opened by
            // submitLogin or a slide retry.
            getPageHelper().hideLoading();
            if (result.isSuccessful()) {
                if (!TextUtils.isEmpty(lastPhone)) {
                    PreferenceStore.putString(PreferenceKeys.lastInputPhone, lastPhone);
                }
                if (submitPending) {
                    if (loginType == 1) {
                        StatisticsUtils.onEvent(R.string.V131_login_kugou_id_success);
                    } else {
                        StatisticsUtils.onEvent(R.string.V131_login_phone_success);
                    }
                }
            }
            // Cleared on every result, so only the first result after a submit can count a success
            // event.
            submitPending = false;
        }

        @Override
        public void onVoidResultWithCode(OkHttpData<Void> result,int code) {
            // codeType is stored for every outcome and in both modes. Only a failed send in mode 2
            // resets the button.
            codeType = code;
            // A failed send in mode 2 restores the button text, re-enables it, shows the error and
            // stops the countdown, so the user can request a code again. Checking the mode first
            // keeps this away from the null button in mode 1.
            if (loginType == 2 && !result.isSuccessful()) {
                sendCodeButton.setText(R.string.registerSendCode);
                sendCodeButton.setEnabled(true);
                ToastHelper.showText(result.getErrorText());
                Runnable runnable = (Runnable) sendCodeButton.getTag();
                if (runnable != null) {
                    sendCodeButton.removeCallbacks(runnable);
                }
            }
        }

        @Override
        public void onVoidResult(OkHttpData<Void> result) {
            // Same failure handling as onVoidResultWithCode, for answers that carry no code, and
            // codeType is left unchanged.
            if (loginType == 2 && !result.isSuccessful()) {
                sendCodeButton.setText(R.string.registerSendCode);
                sendCodeButton.setEnabled(true);
                ToastHelper.showText(result.getErrorText());
                Runnable runnable = (Runnable) sendCodeButton.getTag();
                if (runnable != null) {
                    sendCodeButton.removeCallbacks(runnable);
                }
            }
        }

        @Override
        public void onVerifyInfo(final VerifyInfo verifyInfo) {
            // Only account login handles verification, and it hides the loading so the dialog can
            // be used.
            if (loginType == 1) {
                getPageHelper().hideLoading();
                // A null url means an image captcha; otherwise the url is handed to a slide
                // verification dialog.
                if (verifyInfo.url == null) {
                    captchaVerifyKey = verifyInfo.verifykey;
                    // The captcha dialog is created once and reused. Later challenges only replace
                    // its image and the stored key, and show it again only if it is hidden.
                    if (verifyCodeDialog == null) {
                        verifyCodeDialog = new VerifyCodeDialog(getContext(), new EventTracker() {
                            @Override
                            public void onTextEntered(String type) {
                                getModel(LoginModel.class).loginByKugou(kugouAccount, passwordInput.getText().toString(), captchaVerifyKey, type);
                            }
                        });
                    }
                    verifyCodeDialog.setCaptchaImage(verifyInfo.verifycode);
                    if (!verifyCodeDialog.isShowing()) {
                        verifyCodeDialog.show();
                    }
                } else {
                    // A new slide dialog is made for each challenge. On success it shows loading
                    // again and retries login with "ThirdCode" and the first token.
                    SlideVerifyDialog slideVerifyDialog = new SlideVerifyDialog(getContext(), new EventTracker() {
                        @Override
                        public void onVerifyResult(final String token, final String token2) {
                            getPageHelper().showLoadingDialog(false, false);
                            getModel(LoginModel.class).loginByKugou(kugouAccount, passwordInput.getText().toString(), "ThirdCode", token);
                        }
                    });
                    slideVerifyDialog.setVerifyToken(verifyInfo.url);
                    slideVerifyDialog.show();
                }
            }
        }
    };

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        // When the argument is missing, the page uses mode 2 (phone and SMS).
        loginType = args.getInt("arg_login_type", 2);
        return super.isArgumentsValid(args);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_login_130_dalvatec, null);
    }

    @Override
    public void onBaseViewCreate(View root, Bundle savedInstanceState) {
        super.onBaseViewCreate(root, savedInstanceState);

        phoneInput = findViewById(R.id.login_phone);
        phoneInput.addTextChangedListener(textWatcher);
        phoneInput.setOnFocusChangeListener(focusListener);

        submitButton = findViewById(R.id.login_submit);
        submitButton.setOnClickListener(this);

        // Account mode hides the code row, masks the password, changes the label and hint, and
        // shows the forgot-password link.
        if (loginType == 1) {
            findViewById(R.id.pager_code).setVisibility(View.GONE);
            findViewById(R.id.pager_code_line).setVisibility(View.GONE);
            passwordInput = findViewById(R.id.login_password);
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());
            passwordInput.addTextChangedListener(textWatcher);
            passwordInput.setOnFocusChangeListener(focusListener);

            ((TextView)findViewById(R.id.login_phone_hint)).setText("账号");
            phoneInput.setHint("酷狗昵称/酷狗ID");

            View forgetPassword = findViewById(R.id.login_toForget);
            forgetPassword.setVisibility(View.VISIBLE);
            forgetPassword.setOnClickListener(this);
        }

        // SMS mode hides the password row, binds the code field and send button, prefills the
        // saved phone, and limits the phone field to 11 numeric characters.
        if (loginType == 2) {
            findViewById(R.id.pager_password).setVisibility(View.GONE);
            findViewById(R.id.pager_password_line).setVisibility(View.GONE);
            codeInput = findViewById(R.id.register_code);
            codeInput.addTextChangedListener(textWatcher);
            codeInput.setOnFocusChangeListener(focusListener);
            sendCodeButton = findViewById(R.id.register_sendCode);
            sendCodeButton.setOnClickListener(this);

            fillSavedPhone();

            EditTextUtils.addInputFilter(phoneInput, new InputFilter.LengthFilter(11));
            phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Runs after both mode branches, so a phone passed in the activity intent replaces any
        // phone restored from preferences.
        Intent intent = getActivity().getIntent();
        if (null != intent && intent.getStringExtra("MessageLoginPhone") != null) {
            String phone = intent.getStringExtra("MessageLoginPhone");
            phoneInput.setText(phone);
        }
    }

    @Override
    public void onDestroy() {
        loginCallback.unregister();
        super.onDestroy();
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens BindFragment with "arg_bing_type" set to 1.
            case R.id.login_toRegister:
                BindFragment model = new BindFragment();
                FragmentArgsBuilder.of(model).withInt("arg_bing_type", 1).build();
                getPageFragmentHelper().pushPage(model);
                StatisticsUtils.onEvent(R.string.V100_login_page_register_click);
                break;
            case R.id.login_submit:
                submitLogin();
                break;
            case R.id.login_toForget:
                Navigator.startProtocol(getContext(), APIService.kugou_forget);
                StatisticsUtils.onEvent(R.string.V131_login_kugou_id_forget_click);
                break;
            case R.id.register_sendCode:
                sendSmsCode();
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any loading dialog still showing when the page comes back to the foreground, such
        // as one left from a submit whose result never arrived here.
        getPageHelper().hideLoading();
    }
}
