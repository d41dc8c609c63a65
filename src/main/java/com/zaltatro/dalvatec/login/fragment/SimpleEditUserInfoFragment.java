/*
 * A first-time profile page that collects an avatar, nickname, gender, birthday and location, then
 * submits them through UserModel. Validating the arguments marks the session as being in first
 * profile edit, and a successful save clears that mark and moves on to SimpleRecordVideoFragment.
 * The views are bound in initViewOnAnimEnd, then loadUserInfo prefills from the "user_info"
 * argument and starts a one-shot location fix. The submit button is enabled only when a nickname,
 * a gender and an avatar are present. Submitting opens a confirmation dialog before the request is
 * sent.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.dalvatec.utils.ImagePicker;
import com.zaltatro.dalvatec.app.LocationInfo;
import com.zaltatro.dalvatec.app.LocationManager;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.CityPickerDialog;
import com.zaltatro.dalvatec.dialog.DatePickerDialog;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.find.entity.PostPosition;
import com.zaltatro.dalvatec.home.entity.ReplaceUserInfo;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.login.SimpleTextWatcher;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.SimpleUserInfo;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.io.File;
import java.util.Date;

public class SimpleEditUserInfoFragment extends BaseDalvatecPageFragment implements View.OnClickListener {
    private SimpleDraweeView avatarView;
    private TextView birthdayView;
    private TextView locationView;
    private EditText nicknameInput;

    /**
     * Set by the first location fix or by the city picker, and parsed as an integer to preselect
     * the picker's city.
     */
    private String cityCode;
    /**
     * Uses the yyyy-MM-dd pattern shared by the date picker; this default is shown until the user
     * picks a date.
     */
    private String birthday = "1990-01-01";
    /**
     * Becomes "m" or "f" when a radio button is checked, and stays null before that.
     */
    private String gender;

    private ImagePicker avatarPicker;
    /**
     * Holds either a remote URL from the third-party prefill or a local file path from the image
     * picker. submitUserInfo tells them apart by the http prefix.
     */
    private String avatarPath;

    public RadioGroup genderGroup;
    public View submitView;

    private final UserInterface.UserCallback userCallback = new UserInterface.UserCallback(this) {
        @Override
        public void onUserInfoEdited(OkHttpData<ResultJson<SimpleUserInfo>> data) {
            // The result can arrive after the page has left, so the UI is touched only while the
            // fragment is attached.
            if (isAdded()) {
                getPageHelper().hideLoading();
                if (data.isSuccessful()) {
                    ToastHelper.showText("资料填写成功");
                    StatisticsUtils.onEvent(R.string.V100_basic_infomation_page_done_success);
                    // Clears the mark set in isArgumentsValid before moving on to the video step.
                    UserSession.clearFirstEditUserInfo();
                    getPageFragmentHelper().pushPage(new SimpleRecordVideoFragment());
                } else {
                    ToastHelper.showText(data.getErrorText());
                }
            }
        }
    };

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        // Marks the session on every validation and always returns true, without calling the super
        // check.
        UserSession.markFirstEditUserInfo();
        return true;
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_simple_edit_userinfo, null);
    }

    @Override
    public void onBaseViewCreate(View root, Bundle savedInstanceState) {
        // The status bar color is set before super builds the base view.
        getBarHelper().setStatusBarColor(-1);
        super.onBaseViewCreate(root, savedInstanceState);
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        TitleBarHelper.with(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(R.string.V110_basic_infomation_page_close_click);
                popPageOrFinish();
            }
        });

        avatarView = findViewById(R.id.login_edit_userPhoto);
        avatarView.setOnClickListener(this);
        birthdayView = findViewById(R.id.user_editor_birthday);
        birthdayView.setOnClickListener(this);
        locationView = findViewById(R.id.user_editor_location);
        locationView.setOnClickListener(this);
        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);

        genderGroup = findViewById(R.id.user_editor_sex);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                gender = checkedId == R.id.user_editor_sex_m ? "m" : "f";
                updateSubmitEnabled();
            }
        });

        nicknameInput = findViewById(R.id.user_edit);
        nicknameInput.addTextChangedListener(nameWatcher);
        nicknameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Called last because it writes into views bound just above.
        loadUserInfo();
    }

    private void loadUserInfo() {
        Bundle bundle = getArguments();
        // Prefills only third-party registrations that carry account_info: the nickname, and the
        // full-size logo, falling back to the thumbnail when the full address is empty.
        ResultLoginInfo.Data userInfo = bundle.getParcelable("user_info");
        if (userInfo != null) {
            ResultLoginInfo.Data.AccountInfoBean accountInfoBean = userInfo.account_info;
            if (accountInfoBean != null && userInfo.isThirdRegister) {
                nicknameInput.setText(accountInfoBean.user_name);
                if (!TextUtils.isEmpty(accountInfoBean.logo_image_addr)) {
                    avatarView.setImageURI(accountInfoBean.logo_image_addr);
                    avatarPath = accountInfoBean.logo_image_addr;
                } else {
                    avatarView.setImageURI(accountInfoBean.logo_thumb_image_addr);
                    avatarPath = accountInfoBean.logo_thumb_image_addr;
                }
            }
        }
        // Shows the default birthday, since nothing above changes it.
        birthdayView.setText(birthday);

        // The callback removes itself on the first fix, so later fixes cannot overwrite a city the
        // user picks. It shows "district city" and stores the city code.
        LocationManager.getInstance().setCallback(new LocationManager.LocationCallback() {
            @Override
            public void onPositionReady(LocationInfo loc, PostPosition pos) {
                LocationManager.getInstance().setCallback((LocationManager.LocationCallback) null);
                locationView.setText(String.format("%s %s", loc.getDistrict(), pos.city));
                cityCode = pos.city_code;

                getPageHelper().removeTips();
            }
        });
        // A tips overlay covers the location field until the fix arrives and removeTips clears it.
        getPageHelper().showTipsOverView(R.id.user_editor_location);
        LocationManager.getInstance().restartLocating();
    }

    private void showCityPicker() {
        CityPickerDialog dialog = new CityPickerDialog(getContext(), new EventTracker() {
            @Override
            public void onCitySelected(String cityText, int cityCodeInt) {
                locationView.setText(cityText);
                cityCode = String.valueOf(cityCodeInt);
            }
        });
        // Preselects the current city when one is known. Without a code, the picker opens at its
        // own default.
        if (!TextUtils.isEmpty(cityCode)) {
            dialog.setCityCode(Integer.parseInt(cityCode));
        }
        dialog.show();
    }

    private SimpleTextWatcher nameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitEnabled();
        }
    };

    private void updateSubmitEnabled() {
        // Birthday and location are not required. Each input path that can change these three
        // values calls this method again.
        boolean isEnable = nicknameInput.getText().length() > 0
                && genderGroup.getCheckedRadioButtonId() != -1
                && !TextUtils.isEmpty(avatarPath);
        submitView.setEnabled(isEnable);
    }

    private void submitUserInfo() {
        DialogFactory.createMessageDialog()
                .setSubtitle("性别一旦确定将不能修改哦")
                .setTracker(new EventTracker() {
                    @Override
                    public void onConfirm() {
                        getPageHelper().showLoadingDialog(false, false);
                        ReplaceUserInfo userInfo = new ReplaceUserInfo();
                        userInfo.birthday = birthday;
                        userInfo.gender = gender;
                        String nickname = nicknameInput.getText().toString().trim();
                        // The nickname is trimmed before sending, so a whitespace-only name passes
                        // the enable check but is sent as null.
                        userInfo.nickname = nickname.length() > 0 ? nickname : null;
                        if (avatarPath != null) {
                            String changeAvatar = avatarPath.toLowerCase();
                            if (changeAvatar.startsWith("http") || changeAvatar.startsWith("https"))
                                userInfo.photoUrl = avatarPath;
                            else
                                userInfo.photoPath = avatarPath;
                        }
                        userInfo.from_city = cityCode;
                        getModel(UserModel.class).replaceUserInfo(UserSession.peekUserId(), userInfo);
                    }
                })
                .create(getActivity())
                .show();
    }

    public void showBirthdayPicker() {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new EventTracker() {
            @Override
            public void onDateSelected(Date pickerDate) {
                String pickerDateStr = DateUtils2.formatTime(pickerDate.getTime(), "yyyy-MM-dd");
                birthdayView.setText(pickerDateStr);
                birthday = pickerDateStr;
            }
        });
        // Restores the default if birthday is empty, so that a date can always be parsed for the
        // picker.
        if (TextUtils.isEmpty(birthday)) {
            birthday = "1990-01-01";
        }
        dialog.setSelectedDate(DateUtils2.parse(birthday, "yyyy-MM-dd"));
        dialog.show();
    }

    public void showAvatarPicker() {
        // Created once and kept, because onActivityResult routes results through the same picker
        // instance.
        if (avatarPicker == null) {
            avatarPicker = new ImagePicker(this);
        }
        avatarPicker.showPicker();
    }

    @Override
    public int getLoadingLayoutId() {
        return R.layout.fragment_location_loading;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored if the picker was never opened. A null path leaves the current
        // avatar unchanged.
        if (avatarPicker != null) {
            String path = avatarPicker.handleResult(requestCode, resultCode, data);
            if (path != null) {
                avatarPath = path;
                // The local file is turned into a file URI, prefetched and shown, and the submit
                // check runs again now that an avatar exists.
                Uri uri = Uri.fromFile(new File(path));
                ImageLoader.prefetch(uri, false);
                avatarView.setImageURI(uri);
                updateSubmitEnabled();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_edit_userPhoto:
                showAvatarPicker();
                break;
            case R.id.user_editor_birthday:
                showBirthdayPicker();
                break;
            case R.id.user_editor_location:
                showCityPicker();
                break;
            case R.id.submit:
                submitUserInfo();
                StatisticsUtils.onEvent(R.string.V100_basic_infomation_page_done_click);
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the location callback in case no fix arrived, so it cannot write into the views of
        // a destroyed page.
        LocationManager.getInstance().setCallback((LocationManager.LocationCallback) null);
    }
}
