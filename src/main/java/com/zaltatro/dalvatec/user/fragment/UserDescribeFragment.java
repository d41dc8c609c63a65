/*
 * Lets the user edit a personal description of at most 40 characters, prefilled from the
 * "_decribe" argument. The title bar's right button sends the text back under the same key to the
 * target fragment's onActivityResult with RESULT_OK, then closes the page.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.view.TitleBarHelper;

/**
 * 用户描述填写界面
 */
public class UserDescribeFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

    private EditText inputView;// 输入框
    private String describe;// 自己个人描述
    private final int maxLength = 40;// 描述最大字数

    @Override
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {
        super.onBaseViewCreate(view, savedInstanceState);
        inputView = (EditText) findViewById(R.id.user_describe_input);// 输入框
        applyLengthFilter(inputView);// 控制字数
        // Only a non-empty earlier description is put into the field; a null or empty one leaves
        // it blank.
        if (!TextUtils.isEmpty(describe))// 不为空的话就原样显示
            inputView.setText(describe);
    }

    /**
     * 控制字数,超过40字之后进行提示
     *
     * @param filterView
     */
    public void applyLengthFilter(EditText filterView) {
        // Warns only when the field is already full. With 40 characters and no selection, typing
        // one more gives 40 - 0 == 40, so the toast shows and the parent filter rejects the input.
        // Pasting three characters into 39 shows no toast and is cut to one.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() > 0 && dest.length() - (dend - dstart) == maxLength) {// 当前还可以输入的字数为0
                    ToastHelper.showText("最大输入字数不能超过" + maxLength);
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
        // Replaces any filters the EditText already had with this single length filter.
        filterView.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        describe = arguments.getString("_decribe");// 曾经个人描述
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        TitleBarHelper titleBarHelper = TitleBarHelper.with(this);// 标题
        // Only the right button gets this fragment as its listener, and onClick matches it by id.
        titleBarHelper.setRightClickListener(this);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_user_describe, null, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_right:
                String userDescribe = inputView.getText().toString();// 获取输入框的字符串
                final Intent intent = new Intent();
                intent.putExtra("_decribe", userDescribe);
                // The result is delivered by a direct call instead of through the activity; with
                // no target fragment the text is dropped and the page still closes.
                final Fragment targetFragment = getTargetFragment();// 返回到调用的Fragment
                if (targetFragment != null)
                    targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                popPageOrFinish();
                break;
        }
    }
}
