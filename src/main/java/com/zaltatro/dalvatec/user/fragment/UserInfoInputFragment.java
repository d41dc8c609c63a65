/*
 * Single-field text editor that edits one profile value and hands it back to EditProfileFragment.
 * The "type" argument picks the field: 100 gets a 16-character limit, a character filter and a
 * rule against one-character values; 101 gets a 32-character limit; any other value closes the
 * page. The starting text comes from the "content" argument. The title bar's right button saves,
 * while back navigation compares the trimmed text with that starting value and asks through a
 * dialog before discarding changes. Saved text is passed to applyInputValue on the
 * EditProfileFragment found in the page stack, when there is one.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.login.InputFilterBase;
import com.zaltatro.dalvatec.login.SimpleTextWatcher;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.zaltatro.dalvatec.view.TitleBarView;

import java.util.Locale;

/**
 * 用户编辑对应的输入页面
 */
public class UserInfoInputFragment extends BaseDalvatecPageFragment {
    /**
     * maxLength and hintResId are set by the type switch in initViewOnAnimEnd. contentSaved turns
     * true once the text is saved or discarded, so the next back press passes straight through.
     */
    private int maxLength, hintResId;
    private EditText contentEdit;
    private boolean contentSaved;
    private TextView countText;

    /**
     * Shows the current length against the limit, for example "5/16". Because onTextChanged also
     * fires for setText, the counter reflects the starting content too.
     */
    private void bindCountWatcher() {
        countText = (TextView) findViewById(R.id.user_content_count);
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countText.setText(String.format(Locale.getDefault(), "%d/%d", s.length(), maxLength));
            }
        });
    }

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        return true;
    }

    @Override
    public boolean onBackIntercepted() {
        // Hides the keyboard, then treats trimmed text equal to the starting content as already
        // saved. Otherwise it shows a save/exit dialog and returns true to consume the back press
        // while the dialog is open.
        getPageHelper().hideSoftInput(contentEdit);
        final String text = contentEdit.getText().toString().trim();
        String defaultText = getArguments().getString("content", "");
        if (text.equals(defaultText)) {
            contentSaved = true;
        }
        if (contentSaved) {
            return super.onBackIntercepted();
        } else {
            DialogFactory.createMessageDialog().setPositiveButton("保存").setNegativeButton("退出")
                    .setTitleRes(hintResId)
                    .setSubtitle("您有用户资料未保存，是否关闭当前页面？")
                    .setTracker(new EventTracker() {
                        @Override
                        public void onConfirm() {
                            // Uses the same checks as the title bar's save button: empty text is
                            // refused, and type 100 rejects a single character, so "A" shows a
                            // toast and the page stays open.
                            if (text.length() == 0) {
                                ToastHelper.showText("不能保存空内容");
                            } else {
                                int type = getArguments().getInt("type");
                                if (type == 100 && text.length() == 1) {
                                    ToastHelper.showText("昵称长度为2-16个字");
                                } else {
                                    EditProfileFragment fragment = getPageFragmentHelper().findPageFragment(EditProfileFragment.class);
                                    if (fragment != null) {
                                        fragment.applyInputValue(type, text);
                                    }
                                    contentSaved = true;
                                    popPageOrFinish();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Exiting discards the edit, but contentSaved is set first so the pop
                            // is not intercepted again.
                            contentSaved = true;
                            popPageOrFinish();
                        }
                    }).create(getActivity()).show();
            return true;
        }
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        final Bundle args = getArguments();
        TitleBarView titleBar = TitleBarHelper.with(this)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popPageOrFinish();
                    }
                }).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = contentEdit.getText().toString().trim();
                        if (text.length() == 0) {
                            ToastHelper.showText("不能保存空内容");
                        } else {
                            int type = args.getInt("type");
                            if (type == 100 && text.length() == 1) {
                                ToastHelper.showText("昵称长度为2-16个字");
                            } else {
                                // Unchanged text is not sent back, but the page still closes as
                                // saved.
                                if (!text.equals(args.getString("content", ""))) {
                                    EditProfileFragment fragment = getPageFragmentHelper().findPageFragment(EditProfileFragment.class);
                                    if (fragment != null) {
                                        fragment.applyInputValue(type, text);
                                    }
                                }
                                contentSaved = true;
                                popPageOrFinish();
                            }
                        }
                    }
                })
                .build();
        contentEdit = (EditText) findViewById(R.id.user_content);
        // Chooses the limit, hint and title for the field; only type 100 also gets the XML
        // character filter.
        switch (args.getInt("type")) {
            case 100:
                maxLength = 16;
                contentEdit.setHint(R.string.homepage_user_editor_nickNameInput);
                bindCountWatcher();
                hintResId = R.string.homepage_user_editor_nickNameHint;
                EditTextUtils.addInputFilter(contentEdit, new InputFilterBase.XmlCharFilter());
                break;
            case 101:
                maxLength = 32;
                contentEdit.setHint(R.string.homepage_user_editor_profileInput);
                bindCountWatcher();
                hintResId = R.string.homepage_user_editor_signHint;
                break;
            default:
                // An unknown type closes the page with an error toast, but the lines after the
                // switch still run.
                ToastHelper.showText("参数错误！");
                popPageOrFinish();
        }
        titleBar.setTitle(getString(hintResId));

        // Added after the switch so it uses the chosen maxLength. Because it is in place before
        // setText, starting content longer than the limit is cut: 40 characters with type 101
        // shows only the first 32.
        EditTextUtils.addInputFilter(contentEdit, new InputFilter.LengthFilter(maxLength));

        String defaultContent = args.getString("content");
        if (defaultContent != null) {
            contentEdit.setText(defaultContent);
        }
        // Focuses the field and raises the keyboard so typing can begin at once.
        contentEdit.requestFocus();
        getPageHelper().showSoftInput(contentEdit);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_user_editor_input, null);
    }
}
