/*
 * Shows an editable profile page for the user info passed in as the "user_info" argument and
 * writes every change back into the shared userInfo object. Each row opens a dialog or a child
 * page whose callback updates userInfo and then calls bindUserInfo, which redraws the whole page
 * from that object. Photo edits set imageAction and selectedPhotoIndex first, then launch the
 * album, camera or cropper, and finish in onActivityResult, handleImagePath and cropImage.
 * saveInfo builds a ReplaceUserInfo from the shown texts plus the ids held in userInfo, and
 * userCallback closes the page once the server reports success. Views must be bound in
 * initViewOnAnimEnd before bindUserInfo can run.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.utils.DateUtils2;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.ImagePicker;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.LocationManager;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.CityPickerDialog;
import com.zaltatro.dalvatec.dialog.DatePickerDialog;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.InputDialog;
import com.zaltatro.dalvatec.dialog.LoadingDialog;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.find.entity.PostPosition;
import com.zaltatro.dalvatec.home.entity.ReplaceUserInfo;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.user.adpter.MinePhotoAdapter;
import com.zaltatro.dalvatec.user.entity.LabelList;
import com.zaltatro.dalvatec.user.entity.PersonalTag;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.entity.SimpleUserInfo;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.ProfileScoreUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.utils.UserFormatUtils;
import com.yalantis.ucrop.UCrop;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditMineInfoFragment extends BaseDalvatecPageFragment {
    @BindView(R.id.nickname)
    TextView mNickNameTv;
    @BindView(R.id.location)
    TextView mLocationTv;
    @BindView(R.id.describe)
    TextView mDescribeTv;
    @BindView(R.id.from)
    TextView mFromTv;
    @BindView(R.id.job)
    TextView mJobTv;
    @BindView(R.id.gender)
    TextView mGenderTv;
    @BindView(R.id.birth)
    TextView mBirthTv;
    @BindView(R.id.weight)
    TextView mWeightTv;
    @BindView(R.id.length)
    TextView mLengthTv;
    @BindView(R.id.tag_list)
    LinearLayout mTagList;
    @BindView(R.id.single_tag_list)
    LinearLayout mSingleTagList;
    @BindView(R.id.img)
    SimpleDraweeView mImgIv;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.photo_list)
    RecyclerView mPhotoList;

    /**
     * The single editable model for the page. Every dialog callback mutates it in place,
     * bindUserInfo renders from it, and it is saved and restored through the instance state.
     */
    ResultUserInfo.data userInfo;
    private MinePhotoAdapter photoAdapter;
    /**
     * Which photo flow is running (ACTION_CHANGEHEAD, ACTION_REPLACE or ACTION_ADD). It is set
     * before the picker opens and read only after the activity result comes back, so it must not
     * change in between.
     */
    private int imageAction;
    /**
     * Position in userInfo.photos_list that the replace or delete choice acts on. It is meaningful
     * only while imageAction is ACTION_REPLACE.
     */
    private int selectedPhotoIndex;
    private UserInterface.UserCallback userCallback;

    /**
     * Builds the handler for the save request sent by saveInfo. It must exist before any save,
     * which is why initViewOnAnimEnd creates it before anything else can trigger saving.
     */
    private void initUserCallback() {
        userCallback = new UserInterface.UserCallback(this) {
            @Override
            public void onUserInfoEdited(OkHttpData<ResultJson<SimpleUserInfo>> result) {
                getPageHelper().hideLoading();
                if (result.isSuccessful()) {
                    ToastHelper.showText("修改成功");
                    // The stored score is computed from the locally edited userInfo, not from the
                    // SimpleUserInfo that the server returns.
                    PreferenceStore.putInt("info_score", ProfileScoreUtils.computeScore(userInfo));
                    popPageOrFinish();
                } else {
                    // Uses the server's error text when there is one, and otherwise falls back to
                    // a generic failure toast.
                    if (TextUtils.isEmpty(result.getErrorText())) {
                        ToastHelper.showText("修改失败");
                    } else {
                        ToastHelper.showText(result.getErrorText());
                    }
                }
            }
        };
    }

    private void updateCompletionTitle() {
        // Appends the score and a percent sign to the label, so a score of 80 ends in "80%".
        mTitle.setText("资料完整度" + ProfileScoreUtils.computeScore(userInfo) + "%");
    }

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // Accepts any bundle and only pulls the profile to edit into userInfo.
        userInfo = arguments.getParcelable("user_info");
        return true;
    }

    @OnClick(R.id.back)
    public void back() {
        // The cancel event is logged as soon as the prompt opens, before the user chooses either
        // button.
        StatisticsUtils.onEvent(R.string.V100_edit_cancel_click);
        // onConfirm() saves and leaves closing to the save callback. onCancel() closes right away
        // and drops unsaved edits.
        DialogFactory.createMessageDialog()
                .setPositiveButton("确定").setNegativeButton("取消")
                .setSubtitle("是否需要保存已修改的资料?")
                .setTracker(new EventTracker(){
                    @Override
                    public void onConfirm() {
                        saveInfo();
                    }

                    @Override
                    public void onCancel() {
                        popPageOrFinish();
                    }
                })
                .create(getActivity())
                .show();
    }

    @OnClick(2131624315)
    public void changeHeadImage() {
        // Head mode sends an album pick or a camera shot through the square cropper, and the crop
        // result then becomes userInfo.photo_path.
        showPhotoSourceDialog(ACTION_CHANGEHEAD);
    }

    @OnClick(R.id.nickname_rl)
    public void enterNickName(View rl) {
        // Only the nickname row sets this value, which is passed as the last InputDialog argument;
        // any other row id would leave it at 0.
        int iqType = 0;
        switch (rl.getId()) {
            case R.id.nickname_rl:
                iqType = 15;
                break;
        }
        // The dialog callback writes the entered text as the nickname and then redraws the page.
        InputDialog inputDialog = new InputDialog(getContext(), new EventTracker() {
            @Override
            public void onTextEntered(String text) {
                switch (rl.getId()) {
                    case R.id.nickname_rl:
                        userInfo.setNickname(text);
                        bindUserInfo(userInfo);
                        break;
                }
            }
        }, 131072, iqType);
        // Prefills the dialog with the current nickname so the user edits it rather than retyping
        // it.
        switch (rl.getId()) {
            case R.id.nickname_rl:
                inputDialog.setInputText(userInfo.getNickname());
                break;
        }
        inputDialog.show();
    }

    @OnClick(R.id.describe_rl)
    public void enterDescribe() {
        // The text is passed under "_decribe", and request code 102 sends the child's result back
        // into the 102 branch of onActivityResult, which reads that same key.
        UserDescribeFragment fragment = new UserDescribeFragment();
        FragmentArgsBuilder.of(fragment)
                .withString("_decribe", userInfo.getDescription())
                .build();
        fragment.setTargetFragment(this, 102);
        getPageFragmentHelper().pushPage(fragment);
    }

    @OnClick({R.id.from_rl, R.id.location_rl})
    public void selectUserArea(View rl){
        CityPickerDialog cityPickerDialog = new CityPickerDialog(getContext(), new EventTracker() {
            @Override
            public void onCitySelected(String name, int code) {
                switch (rl.getId()) {
                    case R.id.from_rl:
                        userInfo.from_city = code + "";
                        userInfo.from_city_name = name;
                        break;
                    case R.id.location_rl:
                        userInfo.setLocation(code + "");
                        userInfo.setLocation_name(name);
                        break;
                }
                bindUserInfo(userInfo);
            }
        });
        // The device position's city code takes priority as the picker's starting city. Only when
        // it is empty does the hometown row fall back to from_city. The location row then leaves
        // code null, so for example an empty code turns into parseInt("0").
        PostPosition position = LocationManager.getInstance().getPosition();
        if (!TextUtils.isEmpty(position.city_code)) {
            cityPickerDialog.setCityCode(Integer.parseInt(position.city_code));
        } else {
            String code = null;
            switch (rl.getId()) {
                case R.id.from_rl:
                    code = userInfo.from_city;
                    break;
            }
            cityPickerDialog.setCityCode(Integer.parseInt(TextUtils.isEmpty(code)?"0":code));
        }
        cityPickerDialog.show();
    }

    @OnClick(R.id.birth_rl)
    public void selectUserBirthday() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new EventTracker() {
            @Override
            public void onDateSelected(Date date) {
                // Stored as yyyy-MM-dd, so 5 March 1992 becomes "1992-03-05".
                String dateString = DateUtils2.formatTime(date.getTime(), "yyyy-MM-dd");
                userInfo.setBirthday(dateString);
                bindUserInfo(userInfo);
            }
        });
        // The starting date comes from the displayed text, not from userInfo, and an empty field
        // defaults to 1990-01-01.
        String date = mBirthTv.getText().toString();
        date = TextUtils.isEmpty(date)?"1990-01-01":date;
        Date defaultDate = DateUtils2.parse(date, "yyyy-MM-dd");
        datePickerDialog.setSelectedDate(defaultDate);
        datePickerDialog.show();
    }

    @OnClick({R.id.length_rl, R.id.weight_rl})
    public void toEnterValue(View rl) {
        InputDialog input = new InputDialog(getContext(), new EventTracker() {
            @Override
            public void onTextEntered(String text) {
                text = TextUtils.isEmpty(text)?"0":text;
                switch (rl.getId()) {
                    case R.id.weight_rl:
                        text += "kg";
                        userInfo.weight = text;
                        bindUserInfo(userInfo);
                        break;
                    case R.id.length_rl:
                        text += "cm";
                        userInfo.height = text;
                        bindUserInfo(userInfo);
                        break;
                }
            }
        }, 2, 3);
        // The hint shows the stored value with its unit, or just the unit when nothing is stored
        // yet.
        switch (rl.getId()) {
            case R.id.weight_rl:
                if (TextUtils.isEmpty(userInfo.weight)) {
                    input.setHint("kg");
                } else {
                    input.setHint(userInfo.weight);
                }
                break;
            case R.id.length_rl:
                if (TextUtils.isEmpty(userInfo.height)) {
                    input.setHint("cm");
                } else {
                    input.setHint(userInfo.height);
                }
                break;
        }
        input.show();
    }

    @OnClick(R.id.from_job_rl)
    public void toChooseJob() {
        ChooseLabelFragment fragment = new ChooseLabelFragment();
        // The career id string is parsed as the preselected key, and an empty career gives key 0.
        int defValue = TextUtils.isEmpty(userInfo.career)?0:Integer.valueOf(userInfo.career);
        FragmentArgsBuilder.of(fragment)
                .withInt("key", Integer.valueOf(defValue))
                .withString("tag", "job")
                .withParcelable("user_info", userInfo)
                .build();
        fragment.setLabelCallback(new ChooseLabelFragment.LabelChooseCallback() {
            @Override
            public void onLabelsChosen(List<PersonalTag> tags, String categoryType, int key) {
                // An empty selection clears both the career id and its name. Otherwise the first
                // chosen tag wins, so a tag with id 7 sets career to "7".
                if (tags.size() == 0) {
                    userInfo.setCareer_name("");
                    userInfo.career = "";
                } else {
                    userInfo.setCareer_name(tags.get(0).name);
                    userInfo.career = String.valueOf(tags.get(0).id);
                }
                bindUserInfo(userInfo);
            }
        });
        getPageFragmentHelper().pushPage(fragment);
    }

    /**
     * Each label row carries its LabelList as the view tag, set in addLabelView. Type 1 opens the
     * chooser in "tag" mode and any other type in "hobby" mode.
     */
    public View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChooseLabelFragment fragment = new ChooseLabelFragment();
            LabelList labelList = (LabelList) v.getTag();
            String tag = labelList.type == 1?"tag":"hobby";

            FragmentArgsBuilder.of(fragment)
                    .withInt("key", Integer.valueOf(labelList.id))
                    .withString("tag", tag)
                    .withParcelable("user_info", userInfo)
                    .build();
            fragment.setLabelCallback(new ChooseLabelFragment.LabelChooseCallback() {
                @Override
                public void onLabelsChosen(List<PersonalTag> tags, String categoryType, int key) {
                    // The returned key picks the hobby_list entry whose tags are replaced; if no
                    // entry id matches, nothing changes before the redraw.
                    for (LabelList temp : userInfo.hobby_list) {
                        if (temp.id == key) {
                            temp.tags = tags;
                        }
                    }
                    bindUserInfo(userInfo);
                }
            });
            getPageFragmentHelper().pushPage(fragment);
        }
    };


    /**
     * Type 1 rows go into mSingleTagList and type 2 rows, which show their tags as chips, go into
     * mTagList; any other type adds no view and returns early.
     */
    public void addLabelView(LabelList labelList) {
        View rootView = null;
        switch (labelList.type) {
            case 1:
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_linear_single_edit, null,false);
                mSingleTagList.addView(rootView);
                break;
            case 2:
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_linear_tag, null,false);
                TagFlowLayout tag_ll = (TagFlowLayout) rootView.findViewById(R.id.tag_ll);
                // A label with no tags hides the chip area entirely instead of showing an empty
                // flow.
                if (labelList.tags == null || labelList.tags.size() <= 0) {
                    tag_ll.setVisibility(View.GONE);
                } else {
                    // The chips are display only; taps are handled by the row's tagClickListener.
                    tag_ll.setClickable(false);
                    tag_ll.setAdapter(new TagAdapter<PersonalTag>(labelList.tags) {

                        @Override
                        public View getView(FlowLayout parent, int position, PersonalTag personalTag) {
                            TextView tv = new TextView(getContext());
                            tv.setBackgroundResource(R.drawable.personalpage_lable_bg);
                            tv.setPadding(FormatUtils.dpToPx(5),
                                    FormatUtils.dpToPx(5),
                                    FormatUtils.dpToPx(5),
                                    FormatUtils.dpToPx(5));
                            tv.setText(personalTag.name);
                            tv.setTextSize(12);
                            tv.setTextColor(getResourcesOrDefault().getColor(R.color.textColorPrimary));
                            return tv;
                        }
                    });
                    tag_ll.setVisibility(View.VISIBLE);
                }
                mTagList.addView(rootView);
                break;
        }
        if (rootView == null) return;
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(labelList.name);
        TextView toEdit = (TextView) rootView.findViewById(R.id.to_edit);
        // With no tags, the row shows the label's description in red as a prompt. Type 1 rows show
        // their single chosen tag, and type 2 rows leave this text empty because the chips already
        // show the tags.
        if (labelList.tags == null || labelList.tags.size() <= 0) {
            toEdit.setText(labelList.description);
            toEdit.setTextColor(getResourcesOrDefault().getColor(R.color.textColor_red));
        } else {
            if (labelList.type == 1) {
                toEdit.setTextColor(getResourcesOrDefault().getColor(R.color.textColor_dark));
                toEdit.setText(labelList.tags.get(0).name);
            } else {
                toEdit.setText("");
            }
        }
        rootView.setTag(labelList);
        rootView.setOnClickListener(tagClickListener);
    }

    /**
     * Redraws the page from the model and is called after every edit. Both label containers are
     * emptied before rebuilding, so repeated calls don't stack duplicate rows. The photo grid
     * reads this.userInfo rather than the parameter.
     */
    public void bindUserInfo(ResultUserInfo.data userInfo) {
        // A local cropped head image, once chosen, takes precedence over the remote logo address.
        if (userInfo.photo_path == null) {
            mImgIv.setImageURI(userInfo.getLogo_image_addr());
        } else {
            mImgIv.setImageURI(Uri.fromFile(new File(userInfo.photo_path)));
        }
        mNickNameTv.setText(userInfo.getNickname());
        mLocationTv.setText(userInfo.getLocation_name());
        mDescribeTv.setText(userInfo.getDescription());
        mFromTv.setText(userInfo.from_city_name);
        mJobTv.setText(userInfo.getCareer_name());
        mGenderTv.setText(UserFormatUtils.convertGender(userInfo.getGender()));
        mBirthTv.setText(userInfo.getBirthday());
        mWeightTv.setText(userInfo.weight);
        mLengthTv.setText(userInfo.height);
        mTagList.removeAllViews();
        mSingleTagList.removeAllViews();
        for (LabelList labelList : userInfo.hobby_list) {
            addLabelView(labelList);
        }

        // Four columns, vertical. The layout manager is replaced on every redraw.
        mPhotoList.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        // The adapter and its item decoration are created only once. Later redraws just push the
        // current photos and the maximum count, so the decoration is not added again.
        if (photoAdapter == null) {
            photoAdapter = new MinePhotoAdapter(this.userInfo.photos_list, true);
            photoAdapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item view's tag holds its position. A position inside photos_list means
                    // replace that photo, while null or a position at or past the end means add;
                    // for example, with 3 photos, position 3 adds.
                    Integer position = (Integer) v.getTag();
                    if (position != null && position < EditMineInfoFragment.this.userInfo.photos_list.size()) {
                        EditMineInfoFragment.this.selectedPhotoIndex = position;
                        showPhotoSourceDialog(ACTION_REPLACE);
                    } else {
                        showPhotoSourceDialog(ACTION_ADD);
                    }
                }
            });
            mPhotoList.setAdapter(photoAdapter);
            mPhotoList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = 0;
                    outRect.top = 0;
                    // Only a bottom gap is added, which spaces the rows apart and leaves items
                    // within a row flush.
                    outRect.bottom = MinePhotoAdapter.horizontalSpacing;
                    outRect.right = 0;
                }
            });
        } else {
            photoAdapter.updatePhotos(this.userInfo.photos_list, true, this.userInfo.photos_count_max);
        }
        updateCompletionTitle();
    }

    /**
     * Stores the action before showing the list, because the result arrives later through
     * onActivityResult. Album and camera are always offered, and delete only when replacing.
     */
    public void showPhotoSourceDialog(int imageAction) {
        EditMineInfoFragment.this.imageAction = imageAction;
        List<String> items = new ArrayList<>(0);
        items.add("本地相册");
        items.add("相机");
        if (imageAction == ACTION_REPLACE) {
            items.add("删除");
        }
        DialogFactory.createListDialog()
                .setItems(items.toArray(new String[0]))
                .setTracker(new EventTracker() {
                    @Override
                    public void onItemSelected(String value, int count) {
                        // The index maps to the item order built above: 0 is the album (request
                        // 100), 1 is the camera (request 101), and 2 deletes the photo at
                        // selectedPhotoIndex.
                        switch (count) {
                            case 0:
                                ImagePicker.pickFromAlbum(EditMineInfoFragment.this, 100);
                                break;
                            case 1:
                                ImagePicker.takePhoto(EditMineInfoFragment.this, 101);
                                break;
                            case 2:
                                userInfo.photos_list.remove(selectedPhotoIndex);
                                bindUserInfo(userInfo);
                                break;
                        }
                    }
                })
                .create(getActivity())
                .show();
    }

    /**
     * The photo-flow modes held in imageAction.
     */
    private static final int ACTION_REPLACE = 1;
    private static final int ACTION_ADD = 2;

    private static final int ACTION_CHANGEHEAD = 0;

    @Override
    public boolean onBackIntercepted() {
        back();
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        // Order matters here: views are bound first, the save callback exists before a save can
        // happen, bindUserInfo sets the grid's adapter, and only then is the drag helper attached
        // and the hobby list requested.
        ButterKnife.bind(this, rootView);

        initUserCallback();
        bindUserInfo(userInfo);
        setupPhotoDrag();
        getModel(UserModel.class).getHobbyList();
    }

    // Lets the photos in the grid be reordered by dragging
    public void setupPhotoDrag(){
        // Dragging is allowed in all four directions, and the 0 swipe flags turn swiping off, so
        // onSwiped does nothing.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // 2 is the drag state in ItemTouchHelper, so the lifted photo is drawn at 120%
                // until clearView restores it to 100%.
                if (actionState == 2) {
                    viewHolder.itemView.setScaleX(1.2f);
                    viewHolder.itemView.setScaleY(1.2f);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Both positions come from the adapter, and movePhoto reorders the photos.
                // Returning true tells the helper the move was accepted, so it keeps tracking
                // further moves.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                photoAdapter.movePhoto(from, to);
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setScaleX(1f);
                viewHolder.itemView.setScaleY(1f);
            }

        });
        itemTouchHelper.attachToRecyclerView(mPhotoList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album result: the file is prefetched into the image cache and then routed by
        // imageAction. handleImagePath ignores a null path.
        if (Activity.RESULT_OK == resultCode && 100 == requestCode) {
            String path = ImagePicker.getPathFromIntent(getActivity(), data);
            if (path != null) {
                ImageLoader.prefetch(Uri.fromFile(new File(path)), false);
            }
            handleImagePath(path);
        } else if (Activity.RESULT_OK == resultCode && UCrop.REQUEST_CROP == requestCode) {
            final Uri resultUri = UCrop.getOutput(data);
            String path = resultUri.getPath();
            ImageLoader.prefetch(resultUri, false);
            // In head mode the crop output becomes photo_path, which bindUserInfo displays and
            // saveInfo sends as photoPath. Other modes treat the cropped file as a grid photo.
            if (imageAction == ACTION_CHANGEHEAD) {
                userInfo.photo_path = path;
                bindUserInfo(userInfo);
            } else {
                handleImagePath(path);
            }
        } else if (UCrop.RESULT_ERROR == resultCode) {
            final Throwable cropError = UCrop.getError(data);
            cropError.printStackTrace();
        } else if (Activity.RESULT_OK == resultCode && 101 == requestCode) {
            // Camera shots always go through the cropper, and the crop result is then routed by
            // imageAction like any other crop.
            cropImage(ImagePicker.cameraImagePath);
        } else if (Activity.RESULT_OK == resultCode && 102 == requestCode) {
            String describe = data.getStringExtra("_decribe");
            // The description is applied only when the child page returned text under the same
            // "_decribe" key.
            if (mDescribeTv != null && describe != null) {
                userInfo.setDescription(describe);
                bindUserInfo(userInfo);
            }
        }
    }

    private void handleImagePath(String path) {
        // A null path is ignored. Replace removes the photo and inserts the new one at the same
        // index, so index 1 of [a,b,c] with d gives [a,d,c]. Add appends, and head mode goes to
        // the cropper first.
        if (path == null) return;
        switch (imageAction) {
            case ACTION_REPLACE:
                userInfo.photos_list.remove(selectedPhotoIndex);
                userInfo.photos_list.add(selectedPhotoIndex, path);
                bindUserInfo(userInfo);
                break;
            case ACTION_ADD:
                userInfo.photos_list.add(path);
                bindUserInfo(userInfo);
                break;
            case ACTION_CHANGEHEAD:
                cropImage(path);
                break;
        }
    }

    private void cropImage(String path) {
        // Each crop writes to a new cache file named after the current time in milliseconds. Head
        // crops are forced square and capped at 100dp per side, while other crops are left free.
        // The result returns to this fragment as UCrop.REQUEST_CROP.
        Uri sourceUri = Uri.fromFile(new File(path));
        if (imageAction == ACTION_CHANGEHEAD) {
            UCrop.of(sourceUri, Uri.fromFile(AppDirectory.getManager().getCacheTempFile(System.currentTimeMillis() + ".png")))
                    .withMaxResultSize(FormatUtils.dpToPx(100), FormatUtils.dpToPx(100))
                    .withAspectRatio(1, 1)
                    .start(getActivity(), this);
        } else {
            UCrop.of(sourceUri, Uri.fromFile(AppDirectory.getManager().getCacheTempFile(System.currentTimeMillis() + ".png")))
                    .start(getActivity(), this);
        }
    }


    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_edit_mine_info, null, false);
        return rootView;
    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        super.onBaseViewCreate(rootView, savedInstanceState);
        getBarHelper().setStatusBarColor(-1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the edited model across recreation; onViewStateRestored reads it back under the
        // same key.
        outState.putParcelable("user_info", userInfo);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The model is replaced only when state is actually being restored, so a first launch
        // keeps the argument value.
        if (savedInstanceState != null) {
            userInfo = savedInstanceState.getParcelable("user_info");
        }
    }

    @OnClick(R.id.save)
    public void saveInfo(){
        StatisticsUtils.onEvent(R.string.V100_edit_save_click);
        ReplaceUserInfo replaceUserInfo = new ReplaceUserInfo();
        replaceUserInfo.nickname = mNickNameTv.getText().toString();
        replaceUserInfo.gender = UserFormatUtils.convertGender(mGenderTv.getText().toString());
        replaceUserInfo.birthday = mBirthTv.getText().toString();
        replaceUserInfo.length = mLengthTv.getText().toString();
        replaceUserInfo.weight = mWeightTv.getText().toString();
        replaceUserInfo.career = userInfo.career;
        replaceUserInfo.description = mDescribeTv.getText().toString();
        replaceUserInfo.from_city = userInfo.from_city;
        replaceUserInfo.location = userInfo.getLocation();
        replaceUserInfo.photoPath = userInfo.photo_path;
        replaceUserInfo.photo_list = userInfo.photos_list;
        StringBuilder hobbys = new StringBuilder("");
        // Tag ids from every hobby entry are joined with commas, and entries with null tags are
        // skipped; for example, ids 3, 8 and 12 become "3,8,12".
        for (LabelList hobby : userInfo.hobby_list) {
            if (hobby.tags == null) continue;
            for (PersonalTag tag : hobby.tags) {
                hobbys.append(tag.id).append(",");
            }
        }
        // Removes the trailing comma. When no ids were added, the value stays an empty string.
        if (hobbys.length() > 0) {
            hobbys.deleteCharAt(hobbys.length() - 1);
        }
        replaceUserInfo.hobbys = hobbys.toString();
        StringBuilder tags = new StringBuilder("");
        // The personal tag ids are joined the same way, using tag_list only.
        for (PersonalTag tag : userInfo.tag_list.tags) {
            tags.append(tag.id).append(",");
        }
        if (tags.length() > 0) {
            tags.deleteCharAt(tags.length() - 1);
        }
        replaceUserInfo.tags = tags.toString();
        getModel(UserModel.class).replaceUserInfo(userInfo.getAccount_id(),
                replaceUserInfo, new LoadingDialog(getActivity()));
    }
}
