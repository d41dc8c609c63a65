/*
 * A bind-only variant of the phone form with no password field. It reuses a settings layout, hides
 * the password row, and enables submit for an 11-character phone and a 6-character code. Sending a
 * code starts the same 60-second countdown kept in the send button's tag, and a failed send
 * response, through either callback method, restores the button and cancels it. Submitting asks
 * the user model to update the phone and then bind it. On success the number is saved under
 * "bind_phone" and the page closes. On server code 30733 the user is offered a login with that
 * number, which first clears the current login state.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.SimpleTextWatcher;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.message.model.MessageHintManager;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.view.TitleBarHelper;

public class BindFragmentV130 extends BaseDalvatecPageFragment implements View.OnClickListener {
    protected EditText phoneEditText;
    private EditText codeEditText;
    private TextView sendCodeView;
    protected TextView submitView;
    private String phoneNumber;
    /**
     * Only send-code failures are handled; no register or reset results are expected on this page.
     */
    private final LoginInterface.LoginCallback loginCallback = new LoginInterface.LoginCallback(this) {

        @Override
        public void onVoidResult(OkHttpData<Void> result) {
            if (!result.isSuccessful()) {
                sendCodeView.setText(R.string.registerSendCode);
                sendCodeView.setEnabled(true);
                ToastHelper.showText(result.getErrorText());
                Object countdownTask = sendCodeView.getTag();
                if (countdownTask != null) {
                    sendCodeView.removeCallbacks((Runnable) countdownTask);
                }
            }
        }

        // Same failure handling as onVoidResult, whichever of the two methods the model reports
        // through.
        @Override
        public void onVoidResultWithCode(OkHttpData<Void> result, int code) {
            if (!result.isSuccessful()) {
                sendCodeView.setText(R.string.registerSendCode);
                sendCodeView.setEnabled(true);
                ToastHelper.showText(result.getErrorText());
                Object countdownTask = sendCodeView.getTag();
                if (countdownTask != null) {
                    sendCodeView.removeCallbacks((Runnable) countdownTask);
                }
            }
        }

    };
    private final UserInterface.UserCallback userCallback = new UserInterface.UserCallback(this) {

        @Override
        public void onBooleanResult(OkHttpData<Boolean> result) {
            getPageHelper().hideLoading();
            if (result.isSuccessful()) {
                ToastHelper.showText("绑定成功");
                PreferenceStore.putString("bind_phone", phoneNumber);
                popPageOrFinish();
            } else {
                // Server code 30733 gets its own dialog asking whether to log in with the number;
                // every other failure just shows the error text.
                int serverCode = result.getServerCode();
                if (serverCode == 30733) {
                    DialogFactory.createMessageDialog().setTitle("手机号已经注册").setSubtitle("是否使用该手机号登录？")
                            .setTracker(new EventTracker() {
                                @Override
                                public void onConfirm() {
                                    // Confirming tears down the current session in order: it saves
                                    // the last user id, unbinds push, logs out, clears login data
                                    // and clears message users. Only then does it open the login
                                    // flow with the number the user tried to bind.
                                    LoginModel loginModel = getModel(LoginModel.class);
                                    UserSession.saveLastUserId();
                                    loginModel.unBindJPush();
                                    loginModel.logout();
                                    loginModel.clearLoginData();
                                    MessageHintManager.getInstance().clearUsers();
                                    Navigator.startLoginForMessage(getContext(), true, phoneNumber);
                                }
                            })
                            .create(getContext()).show();
                } else {
                    ToastHelper.showText(result.getErrorText());
                }
            }
        }
    };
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

    private final class CountdownRunnable implements Runnable {
        String countdownFormat = "重新获取(%d)";
        int remainingSeconds = 60;

        @Override
        public void run() {
            if (remainingSeconds == 0) {
                sendCodeView.setText(R.string.registerSendCode);
                sendCodeView.setEnabled(true);
                sendCodeView.setTag(null);
            } else {
                sendCodeView.setText(String.format(countdownFormat, remainingSeconds));
                remainingSeconds--;
                sendCodeView.postDelayed(this, 1000);
            }
        }
    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        if (hasInvalidArguments()) {
            return;
        }
        getContainer().setBackgroundResource(R.color.colorPrimary);
        super.onBaseViewCreate(rootView, savedInstanceState);
        submitView = findViewById(R.id.register_submit);
        TitleBarHelper.with(this)
                .setLeftClickListener(this)
                .setRightClickListener(this)
                .build().setTitle(R.string.bind);
        submitView.setText(R.string.bind);
        // The password input's parent row is hidden so only phone and code remain.
        View passView = (View) findViewById(R.id.register_password).getParent();
        if (passView != null) {
            passView.setVisibility(View.GONE);
        }
        phoneEditText = findViewById(R.id.register_phone);
        // The phone's parent row is forced visible whatever the layout sets.
        View parent = (View) phoneEditText.getParent();
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }

        // Switches which divider line is shown now that the password row is gone.
        findViewById(R.id.line).setVisibility(View.VISIBLE);
        findViewById(R.id.line1).setVisibility(View.GONE);
    }

    @Override
    protected String getArgsErrorTip() {
        return "缺少页面类型";
    }


    @Override
    public void initViewOnAnimEnd(View rootView) {
        phoneEditText = findViewById(R.id.register_phone);
        codeEditText = findViewById(R.id.register_code);
        // Caps the code at 6 characters, matching the length that updateSubmitState requires.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        sendCodeView = findViewById(R.id.register_sendCode);
        phoneEditText.addTextChangedListener(textWatcher);
        phoneEditText.setOnFocusChangeListener(focusListener);
        codeEditText.addTextChangedListener(textWatcher);
        codeEditText.setOnFocusChangeListener(focusListener);

        findViewById(R.id.register_submit).setOnClickListener(this);
        findViewById(R.id.register_sendCode).setOnClickListener(this);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_setting_bind, null);
    }

    private void updateSubmitState() {
        int phoneLength = phoneEditText.getText().length();
        int verifyCodeLength = codeEditText.getText().length();
        // Enabled only when the phone is exactly 11 and the code exactly 6 characters; for
        // example, 11 and 5 stays disabled.
        submitView.setEnabled(phoneLength == 11 && verifyCodeLength == 6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                popPageOrFinish();
                break;
            case R.id.titlebar_right:
                // Passes this page's arguments on unchanged.
                SimpleEditUserInfoFragment simpleEditUserInfoFragment = new SimpleEditUserInfoFragment();
                simpleEditUserInfoFragment.setArguments(getArguments());
                getPageFragmentHelper().pushPage(simpleEditUserInfoFragment);
                break;
            case R.id.register_sendCode:
                requestVerifyCode();
                break;
            case R.id.register_submit:
                submitBinding();
                break;
        }
    }

    private void requestVerifyCode() {
        String phone = phoneEditText.getText().toString();
        // Rejects only empty or shorter-than-11 numbers before the countdown and request start.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastHelper.showText("请输入正确的手机号");
            return;
        }
        sendCodeView.setText("正在发送...");
        sendCodeView.setEnabled(false);
        Runnable countdownTask = new CountdownRunnable();
        sendCodeView.post(countdownTask);
        sendCodeView.setTag(countdownTask);

        // Uses the model's bind-specific send call and reason constant instead of a page type.
        getModel(LoginModel.class).sendCodeByKugou(phone, LoginModel.REASON_KUGOU_BIND);
    }


    private void submitBinding() {
        getPageHelper().showLoadingDialog(false, false);
        // Saved in the field so userCallback can store it and pass it on to the login flow.
        phoneNumber = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();
        getPageHelper().showLoadingDialog(false, false);
        getModel(UserModel.class).updatePhoneThenBindByKugou(phoneNumber, code);
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so it does not keep posting to a destroyed view; the callbacks
        // are released after super.
        if (sendCodeView != null && sendCodeView.getTag() != null) {
            sendCodeView.removeCallbacks((Runnable) sendCodeView.getTag());
            sendCodeView.setTag(null);
        }
        super.onDestroy();
        loginCallback.unregister();
        userCallback.unregister();
    }
}
