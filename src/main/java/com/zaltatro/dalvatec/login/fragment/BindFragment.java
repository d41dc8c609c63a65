/*
 * A single phone-number form serves three flows, chosen by the int page argument: 1 registers, 2
 * binds a phone to the current user, and 5 resets a password. isArgumentsValid reads the type.
 * onBaseViewCreate then styles the title bar and submit label, and initViewOnAnimEnd finds the
 * inputs and wires the listeners, so updateSubmitState and the click handlers depend on that last
 * step having run. Sending a code starts a once-per-second countdown on the send button and keeps
 * it as the view's tag, so a failed send or onDestroy can cancel it. Submitting calls UserModel or
 * LoginModel, and the two callbacks hide the loading dialog, save the phone to preferences and
 * leave the page.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.PreferenceKeys;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.InputFilterBase;
import com.zaltatro.dalvatec.login.SimpleTextWatcher;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.zaltatro.dalvatec.view.TitleBarView;

public class BindFragment extends BaseDalvatecPageFragment implements View.OnClickListener {
    protected EditText phoneEditText;
    private EditText passwordEditText;
    private EditText codeEditText;
    private TextView sendCodeView;
    protected TextView submitView;
    // page type: 1 register, 2 bind, 5 forget password
    protected int bindType;
    /**
     * Captured in submitBinding, so callbacks that arrive later store the number that was actually
     * submitted, not whatever the field holds by then.
     */
    private String phoneNumber;
    /**
     * Tied to this page through its constructor and released in onDestroy; receives the login
     * model's responses for send-code, register and boolean requests.
     */
    private final LoginInterface.LoginCallback loginCallback = new LoginInterface.LoginCallback(this) {

        @Override
        public void onVoidResult(OkHttpData<Void> result) {
            // Only a failed send is handled here; on success the countdown already started by
            // requestVerifyCode keeps running.
            if (!result.isSuccessful()) {
                sendCodeView.setText(R.string.registerSendCode);
                sendCodeView.setEnabled(true);
                ToastHelper.showText(result.getErrorText());
                // The countdown instance was kept as the tag in requestVerifyCode, so removing
                // that same Runnable stops its self-reposting chain.
                Object countdownTask = sendCodeView.getTag();
                if (countdownTask != null) {
                    sendCodeView.removeCallbacks((Runnable) countdownTask);
                }
            }
        }

        @Override
        public void onRegisterResult(OkHttpData<ResultLoginInfo> result) {
            getPageHelper().hideLoading();
            if (result.isSuccessful()) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    PreferenceStore.putString(PreferenceKeys.lastInputPhone, phoneNumber);// 验证码输入成功后才记录起来
                }
                ToastHelper.showText("注册成功");
                // Pops back to the page registered under LoginFragment's class name, not just one
                // step.
                getPageFragmentHelper().popPage(LoginFragment.class.getName());
                StatisticsUtils.onEvent(R.string.V100_register_page_register_success);
            } else {
                ToastHelper.showText(result.getErrorText());
            }
        }

        @Override
        public void onBooleanResult(OkHttpData<Boolean> result) {
            getPageHelper().hideLoading();
            if (result.isSuccessful()) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    PreferenceStore.putString(PreferenceKeys.lastInputPhone, phoneNumber);// 验证码输入成功后才记录起来
                }
                // The success text is the reset message, matching the type-5 flow that calls
                // resetPassword.
                ToastHelper.showText("重置成功");
                popPageOrFinish();
            } else {
                ToastHelper.showText(result.getErrorText());
            }
        }
    };
    /**
     * Handles the bindPhone result from the type-2 flow; on success the number is stored under the
     * "bind_phone" key before the page closes.
     */
    private final UserInterface.UserCallback userCallback = new UserInterface.UserCallback(this) {

        @Override
        public void onBooleanResult(OkHttpData<Boolean> result) {
            getPageHelper().hideLoading();
            if (result.isSuccessful()) {
                ToastHelper.showText("绑定成功");
                PreferenceStore.putString("bind_phone", phoneNumber);
                popPageOrFinish();
                StatisticsUtils.onEvent(R.string.V130_select_bind_phone_success);
            } else {
                ToastHelper.showText(result.getErrorText());
            }
        }
    };
    /**
     * Shared by all three inputs, so any edit rechecks whether submit may be enabled.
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
     * Counts down from 60 in one-second steps. The first run shows 60 and leaves 59, the run at
     * second 59 shows 1 and leaves 0, and the run at second 60 restores the button.
     */
    private final class CountdownRunnable implements Runnable {
        String countdownFormat = "重新获取(%d)";
        int remainingSeconds = 60;

        @Override
        public void run() {
            if (remainingSeconds == 0) {
                sendCodeView.setText(R.string.registerSendCode);
                sendCodeView.setEnabled(true);
                // Clearing the tag at the end means onDestroy and onVoidResult find nothing left
                // to cancel.
                sendCodeView.setTag(null);
            } else {
                sendCodeView.setText(String.format(countdownFormat, remainingSeconds));
                remainingSeconds--;
                // Reposting this same instance on the view lets removeCallbacks with the stored
                // tag stop the whole chain.
                sendCodeView.postDelayed(this, 1000);
            }
        }
    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        // When hasInvalidArguments() is true, neither super nor any title-bar or submit setup runs.
        if (hasInvalidArguments()) {
            return;
        }
        super.onBaseViewCreate(rootView, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.login_bg);
        submitView = findViewById(R.id.register_submit);
        TitleBarView barView = TitleBarHelper.with(this)
                .setLeftClickListener(this)
                .setRightClickListener(this).build();
        ((TextView) barView.getRightView()).setShadowLayer(5, 2, 2, Color.BLACK);
        barView.getTitleView().setShadowLayer(5, 2, 2, Color.BLACK);
        // Type 1 keeps the layout's own title and submit text and only hides the right action.
        // Type 5 also swaps in the reset texts. Type 2 hides the left button instead, which
        // matches onBackIntercepted blocking back for that type.
        switch (bindType) {
            case 5:
                barView.setTitle(R.string.forgetTitle);
                submitView.setText(R.string.forgetSubmit);
                barView.getRightView().setVisibility(View.GONE);
                return;
            case 1:
                barView.getRightView().setVisibility(View.GONE);
                return;
            case 2:
                barView.setTitle(R.string.bind);
                submitView.setText(R.string.bind);
                barView.getLeftView().setVisibility(View.GONE);
        }
    }


    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // A missing "arg_bing_type" yields -1, which makes the arguments invalid and leads to the
        // getArgsErrorTip text.
        bindType = arguments.getInt("arg_bing_type", -1);
        return bindType != -1;
    }

    @Override
    protected String getArgsErrorTip() {
        return "缺少页面类型";
    }

    @Override
    public boolean onBackIntercepted() {
        // Back is swallowed only in the bind flow, so that page is left through a successful bind,
        // which pops it.
        return bindType == 2;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        phoneEditText = findViewById(R.id.register_phone);
        passwordEditText = findViewById(R.id.register_password);
        codeEditText = findViewById(R.id.register_code);
        sendCodeView = findViewById(R.id.register_sendCode);

        // Passwords are limited to printable ASCII and shown masked.
        EditTextUtils.addInputFilter(passwordEditText, new InputFilterBase.PrintableAsciiFilter());
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

        phoneEditText.addTextChangedListener(textWatcher);
        phoneEditText.setOnFocusChangeListener(focusListener);
        passwordEditText.addTextChangedListener(textWatcher);
        passwordEditText.setOnFocusChangeListener(focusListener);
        codeEditText.addTextChangedListener(textWatcher);
        codeEditText.setOnFocusChangeListener(focusListener);

        findViewById(R.id.register_submit).setOnClickListener(this);
        findViewById(R.id.register_sendCode).setOnClickListener(this);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_register_dalvatec, null);
    }

    /**
     * Submit is enabled only for an exactly 11-character phone, a password of at least 6
     * characters and an exactly 4-character code. For example, lengths 11, 8 and 3 stay disabled
     * until the fourth code character is typed.
     */
    private void updateSubmitState() {
        int phoneLength = phoneEditText.getText().length();
        int passwordLength = passwordEditText.getText().length();
        int verifyCodeLength = codeEditText.getText().length();
        submitView.setEnabled(phoneLength == 11 && passwordLength >= 6 && verifyCodeLength == 4);
    }

    @Override
    public void onClick(View v) {
        // For types 5 and 1, the send and submit clicks also log statistics events. Type 2 logs
        // nothing here; its success event is logged in userCallback.
        switch (v.getId()) {
            case R.id.titlebar_left:
                popPageOrFinish();
                break;
            case R.id.titlebar_right:
                // Hands the same arguments, including the page type, to the next page.
                SimpleEditUserInfoFragment simpleEditUserInfoFragment = new SimpleEditUserInfoFragment();
                simpleEditUserInfoFragment.setArguments(getArguments());
                getPageFragmentHelper().pushPage(simpleEditUserInfoFragment);
                break;
            case R.id.register_sendCode:
                requestVerifyCode();
                if (bindType == 5) {
                    StatisticsUtils.onEvent(R.string.V100_forget_password_send_code_click);
                } else if (bindType == 1) {
                    StatisticsUtils.onEvent(R.string.V100_register_page_send_code_click);
                }
                break;
            case R.id.register_submit:
                submitBinding();
                if (bindType == 5) {
                    StatisticsUtils.onEvent(R.string.V100_forget_password_confirm_click);
                } else if (bindType == 1) {
                    StatisticsUtils.onEvent(R.string.V100_register_page_register_click);
                }
                break;
        }
    }

    private void requestVerifyCode() {
        String phone = phoneEditText.getText().toString();
        // Rejects only empty or shorter-than-11 input. Longer input passes here, though submit
        // stays disabled for it.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastHelper.showText("请输入正确的手机号");
            return;
        }
        // The button is disabled and the countdown starts before the request is sent. onVoidResult
        // undoes both if the send fails.
        sendCodeView.setText("正在发送...");
        sendCodeView.setEnabled(false);
        Runnable countdownTask = new CountdownRunnable();
        sendCodeView.post(countdownTask);
        sendCodeView.setTag(countdownTask);

        // The page type is passed through as the reason for the code.
        getModel(LoginModel.class).sendCode(phone, bindType);
    }


    private void submitBinding() {
        getPageHelper().showLoadingDialog(false, false);
        // Stored in the field so the callbacks can save it after the request returns.
        phoneNumber = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        getPageHelper().showLoadingDialog(false, false);
        // Type 2 goes to UserModel with the password before the code, while types 1 and 5 go to
        // LoginModel with the code first. Any other type sends nothing.
        switch (bindType) {
            case 2:
                getModel(UserModel.class).bindPhone(phoneNumber, password, code);
                break;
            case 1:
                getModel(LoginModel.class).registerLocal(phoneNumber, code, password);
                break;
            case 5:
                getModel(LoginModel.class).resetPassword(phoneNumber, code, password);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Removed only here: the page keeps its views when another page covers it, and the
        // countdown must still be running when the page comes back.
        if (sendCodeView != null && sendCodeView.getTag() != null) {
            sendCodeView.removeCallbacks((Runnable) sendCodeView.getTag());
            sendCodeView.setTag(null);
        }
        super.onDestroy();
        // Both callbacks are released after super.onDestroy, so no response touches the page
        // afterward.
        loginCallback.unregister();
        userCallback.unregister();
    }
}
