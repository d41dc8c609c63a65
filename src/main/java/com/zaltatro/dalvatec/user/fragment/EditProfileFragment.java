/*
 * Lets the user edit their own profile. The account data arrives as a parcelable "user" argument,
 * and the bound views are filled from it once the enter animation ends. Each row opens a picker,
 * dialog or input page, and its choice is written both to the screen and to a lazily created
 * ReplaceUserInfo that holds only the changed fields. That pending object also marks unsaved
 * changes: the title bar's right button and the back-press prompt send it through
 * UserModel.replaceUserInfo, and userCallback closes the page on success. Photo changes go through
 * the album or camera, then a square crop, and come back in onActivityResult.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.ImagePicker;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.CityPickerDialog;
import com.zaltatro.dalvatec.dialog.DatePickerDialog;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.home.entity.ReplaceUserInfo;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.entity.SimpleUserInfo;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditProfileFragment extends BaseDalvatecPageFragment {

    @BindView(R.id.user_editor_account)
    TextView accountView;
    @BindView(R.id.user_editor_area)
    TextView areaView;
    @BindView(R.id.user_editor_birthday)
    TextView birthdayView;
    @BindView(R.id.user_editor_desc)
    TextView descView;
    @BindView(R.id.user_editor_nickName)
    TextView nickNameView;
    @BindView(R.id.user_editor_sex)
    TextView sexView;
    @BindView(R.id.user_photo)
    SimpleDraweeView photoView;

    /**
     * Profile as loaded from the arguments; it supplies the initial values and is not changed by
     * edits.
     */
    private ResultUserInfo.data userInfo;
    /**
     * Null means nothing has been edited; every edit path goes through getEditInfo, which creates
     * it.
     */
    private ReplaceUserInfo pendingInfo;
    /**
     * Computed once when the class loads, so every crop in the process writes to the same cache
     * file name, which is why the crop result is evicted from the image cache before it is shown.
     */
    private final static String tempFileName = System.currentTimeMillis() + ".png";
    private final UserInterface userCallback = new UserInterface.UserCallback(this) {
        @Override
        public void onUserInfoEdited(OkHttpData<ResultJson<SimpleUserInfo>> data) {
            getPageHelper().hideLoading();
            if (data.isSuccessful()) {
                pendingInfo = null;
                ToastHelper.showText("修改成功");
                popPageOrFinish();
            } else {
                ToastHelper.showText(data.getErrorText());
            }
        }
    };

    private ReplaceUserInfo getEditInfo() {
        if (pendingInfo == null) {
            pendingInfo = new ReplaceUserInfo();
        }
        return pendingInfo;
    }

    /**
     * 启动裁剪程序
     */
    private void startCrop(String path) {
        // The crop is forced square and capped at 100dp per side, converted to pixels; starting it
        // with this fragment routes the result to onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(Uri.fromFile(new File(path)),
                Uri.fromFile(AppDirectory.getManager().getCacheTempFile(tempFileName)))
                .withMaxResultSize(FormatUtils.dpToPx(100.0f), FormatUtils.dpToPx(100.0f))
                .withAspectRatio(1.0f, 1.0f)
                .start(getActivity(), this);
    }

    /**
     * 应用编辑界面提交过来的值
     *
     * @param type  100代表昵称
     * @param input 输入的值
     */
    public void applyInputValue(int type, String input) {
        // Only 100 means nickname; any other type, including the 101 sent by gotoInputFragment, is
        // treated as the description.
        final boolean isNickName = type == 100;
        if (isNickName) {
            getEditInfo().nickname = input;
            nickNameView.setText(input);
        } else {
            getEditInfo().description = input;
            descView.setText(input);
        }
    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        super.onBaseViewCreate(rootView, savedInstanceState);
        getBarHelper().setStatusBarColor(-1);
    }

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // Validity depends only on the "user" parcelable being present.
        userInfo = arguments.getParcelable("user");
        return userInfo != null;
    }

    @OnClick({R.id.relative_nickname, R.id.relative_desc})
    public void gotoInputFragment(View view) {
        final int viewId = view.getId();
        final UserInfoInputFragment fragment = new UserInfoInputFragment();
        // The input page gets type 100 or 101 to match applyInputValue, and it is prefilled from
        // userInfo for the chosen row.
        FragmentArgsBuilder.of(fragment)
                .withInt("type", Integer.valueOf(viewId == R.id.relative_nickname ? 100 : 101))
                .withString("content", viewId == R.id.relative_nickname ? userInfo.getNickname()
                        : userInfo.getDescription())
                .build();
        getPageFragmentHelper().pushPage(fragment);
    }
    @Override
    public boolean onBackIntercepted() {
        if (pendingInfo != null) {
            DialogFactory.createMessageDialog()
                    .setTitle("编辑资料")
                    .setPositiveButton("保存")
                    .setNegativeButton("退出")
                    .setSubtitle("您有用户资料未提交，是否保存？")
                    .setTracker(new EventTracker() {
                        @Override
                        public void onConfirm() {
                            getPageHelper().showLoadingDialog(false, false);
                            getModel(UserModel.class).replaceUserInfo(userInfo.getAccount_id(),
                                    pendingInfo);
                        }

                        @Override
                        public void onCancel() {
                            pendingInfo = null;
                            popPageOrFinish();
                        }
                    }).create(getActivity()).show();
        }
        // Returning true consumes the back press while the dialog decides; with no pending edits
        // the normal back handling runs.
        return pendingInfo != null;
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        // Views are bound here rather than at creation, so the bound fields stay null until the
        // enter animation has ended.
        ButterKnife.bind(this, view);
        TitleBarHelper.with(this)
                .setLeftClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popPageOrFinish();
                    }
                })
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pendingInfo != null) {
                            getPageHelper().showLoadingDialog(false, false);
                            getModel(UserModel.class).replaceUserInfo(userInfo.getAccount_id(),
                                    pendingInfo);
                        } else {
                            popPageOrFinish();
                        }
                    }
                });
        if (userInfo == null) {
            popPageOrFinish();
        } else {
            photoView.setImageURI(userInfo.getLogo_image_addr());
            nickNameView.setText(userInfo.getNickname());
            accountView.setText(String.valueOf(userInfo.getAccount_id()));
            descView.setText(userInfo.getDescription());
            birthdayView.setText(userInfo.getBirthday());
            areaView.setText(userInfo.getLocation_name());
            // Only the exact value "f" shows the female label; "m", null or anything else shows
            // the male label.
            sexView.setText("f".equals(userInfo.getGender()) ? "女" : "男");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the album pick started by selectUserPhoto; a null path ends the flow
        // without cropping.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            final String imgPath = ImagePicker.getPathFromIntent(getActivity(), data);
            if (imgPath != null) {
                startCrop(imgPath);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final String path = UCrop.getOutput(data).getPath();
            final Uri uri = Uri.fromFile(new File(path));
            // Evicting first matters because the crop file name never changes, so a cached bitmap
            // for the same URI would show the previous photo.
            Fresco.getImagePipeline().evictFromCache(uri);
            ImageLoader.prefetch(uri, false);
            photoView.setImageURI(uri);
            // The cropped file path, not the original pick, is what is queued for saving.
            getEditInfo().photoPath = path;
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop error is only logged; the photo and pending edits stay unchanged.
            UCrop.getError(data).printStackTrace();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // Request 101 is the camera capture, whose file path is read from
            // ImagePicker.cameraImagePath rather than from the result intent.
            startCrop(ImagePicker.cameraImagePath);
        }
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_user_editing, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.relative_area)
    public void selectUserArea() {
        CityPickerDialog dialog = new CityPickerDialog(getContext(), new EventTracker() {
            @Override
            public void onCitySelected(String area, int code) {
                // The numeric city code, not the displayed area name, is what is sent as the
                // location.
                getEditInfo().location = String.valueOf(code);
                areaView.setText(area);
            }
        });
        String code = null;
        // A pending edit takes priority over the stored location, so reopening the picker shows
        // the last choice; for example, a stored location "42" with no edit presets city code 42,
        // and a null or empty value presets 0.
        if (pendingInfo != null && pendingInfo.location != null) {
            code = String.valueOf(pendingInfo.location);
        } else {
            code = userInfo.getLocation();
        }
        dialog.setCityCode(TextUtils.isEmpty(code) ? 0 : Integer.parseInt(code));
        dialog.show();
    }

    @OnClick(R.id.relative_birthday)
    public void selectUserBirthday() {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new EventTracker() {
            @Override
            public void onDateSelected(Date date) {
                final String datestring = DateUtils2.formatTime(date.getTime(), "yyyy-MM-dd");
                getEditInfo().birthday = datestring;
                birthdayView.setText(datestring);
            }
        });
        String birthday = null;
        // Same priority as the area picker: the pending date first, then the stored one, and
        // 1990-01-01 when both are empty, all in yyyy-MM-dd form, so parsing matches what
        // onDateSelected writes.
        if (pendingInfo != null && pendingInfo.birthday != null) {
            birthday = pendingInfo.birthday;
        } else {
            birthday = userInfo.getBirthday();
        }
        Date date = DateUtils2.parse(TextUtils.isEmpty(birthday) ? "1990-01-01" : birthday, "yyyy-MM-dd");
        dialog.setSelectedDate(date);
        dialog.show();
    }

    @OnClick(R.id.user_photo)
    public void selectUserPhoto() {
        final List<String> items = new ArrayList<>(0);
        items.add("本地相册");
        items.add("相机");
        DialogFactory.createListDialog()
                .setItems(items.toArray(new String[0]))
                .setTracker(new EventTracker() {
                    @Override
                    public void onItemSelected(String value, int index) {
                        // Index 0 and 1 map to request codes 100 and 101, which onActivityResult
                        // uses to tell the album from the camera.
                        switch (index) {
                            case 0:
                                ImagePicker.pickFromAlbum(EditProfileFragment.this, 100);
                                break;
                            case 1:
                                ImagePicker.takePhoto(EditProfileFragment.this, 101);
                                break;
                            default:
                                break;
                        }
                    }
                }).create(getActivity()).show();
    }

    @OnClick(R.id.relative_sex)
    public void selectUserSex() {
        DialogFactory.createListDialog()
                .setItems(new String[]{"男", "女"})
                .setTracker(new EventTracker() {
                    @Override
                    public void onItemSelected(String value, int index) {
                        // List order fixes the mapping: index 0 stores gender "m" and index 1
                        // stores "f", which matches the "f" test used when the page is filled.
                        switch (index) {
                            case 0:
                                getEditInfo().gender = "m";
                                sexView.setText("男");
                                break;
                            case 1:
                                getEditInfo().gender = "f";
                                sexView.setText("女");
                                break;
                            default:
                                break;
                        }
                    }
                }).create(getActivity()).show();
    }
}
