/*
 * Activity that shows a MessageMainFragment with the status bar hidden, handing the fragment the
 * launching Intent's extras as its arguments. The callBack field, an IMCallBackImpl bound to this
 * activity, reacts to a finished forward by showing a toast on success and closing the activity
 * either way.
 */
package com.zaltatro.dalvatec.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.utils.ToastHelper;
import com.dalvatec.utils.ActivityUtils;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.message.fragment.MessageMainFragment;
import com.zaltatro.dalvatec.message.model.IMCallBackImpl;

public class MessageShareMainActivity extends BaseDalvatecActivity {
    public final String tag = "MessageShareMainActivity";

    /**
     * 注入callback
     */
    public IMCallBackImpl callBack = new IMCallBackImpl(this) {
        @Override
        public void onForwardFinished(boolean isSuccess) {
            if (isSuccess) {
                ToastHelper.showText("已发送");
            }
            //不管成功失败都关掉页面
            MessageShareMainActivity.this.finish();
        }
    };

    @Override
    public void initViewOnAnimEnd(View view) {

    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.hideStatusBar(this);

    }


    @Override
    protected BasePageFragment onCreateMainFragment(Bundle savedInstanceState) {
        // With no Intent, args stays null and the fragment gets no arguments.
        Bundle args = null;
        Intent intent  = getIntent();
        if (intent!=null) {
            args  = intent.getExtras();
        }
        MessageMainFragment fragment = new MessageMainFragment();
        fragment.setArguments(args);
        return fragment;
    }


}
