/*
 * Collects free-text report content for a video. The user and video ids come from the arguments,
 * and a counter under the text field updates on each edit. Submitting with text hands everything
 * to HomeModel and pops the page, and the keyboard is hidden when the view is destroyed.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.utils.InputMethodUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;

public class ReportFragment extends BaseDalvatecPageFragment {

    public String content;
    public int userId;
    public int videoId;

    @BindView(R.id.report_content_len) TextView report_content_len;
    @BindView(R.id.report_content) EditText report_content;
    /**
     * Used only as the denominator of the counter text, for example 12 characters shows "12/140".
     */
    public final int maxLength = 140;

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        // Bundle.getInt returns 0 for a missing key. Validation always passes.
        userId = args.getInt("report_user_id");
        videoId = args.getInt("report_video_id");
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        // Binding must come before addTextChangedListener, because report_content is null until
        // ButterKnife assigns it.
        ButterKnife.bind(this, view);
        TitleBarHelper.with(this);
        report_content.addTextChangedListener(textWatcher);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_report_page, null);
    }

    @OnClick(R.id.report_submit)
    public void submit() {
        // isEmpty is true for null or zero-length text, so input made only of spaces is accepted.
        if (TextUtils.isEmpty(report_content.getText())) {
            ToastHelper.showLongText("请输入举报内容");
        } else {
            this.content = report_content.getText().toString();
            HomeModel homeModel = getModel(HomeModel.class);
            homeModel.submitReport(2, 0, userId, videoId, content);
            popPageOrFinish();
        }
    }

    /**
     * Created with the fragment instance, so it already exists when initViewOnAnimEnd attaches it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            report_content_len.setText(s.length() + "/" + maxLength);
        }
    };

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before super tears the view down.
        InputMethodUtils.hideKeyboard(getActivity());
        super.onDestroyView();
    }

}
