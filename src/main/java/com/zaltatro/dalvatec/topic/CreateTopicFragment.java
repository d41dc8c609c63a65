/*
 * Form page for creating a topic. It takes an optional prefilled name from the arguments and
 * validates the name and the description on submit. It then asks TopicModel to create the topic
 * asynchronously; the success handler shows a toast and closes the page.
 */
package com.zaltatro.dalvatec.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.view.TitleBarHelper;

public class CreateTopicFragment extends BaseDalvatecPageFragment{
    @BindView(R.id.name)
    EditText mNameEtv;
    @BindView(R.id.content)
    EditText mContentEtv;
    private String name;

    /**
     * Success handler bound to this fragment as its lifecycle owner: it shows a toast, then pops
     * the page or finishes the host.
     */
    TopicInterface callback = new TopicInterface.TopicCallback(this){
        @Override
        public void onTopicCreated() {
            ToastHelper.showText("创建成功");
            popPageOrFinish();
        }
    };
    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // Arguments are optional and always accepted. If present, bundle_name prefills the name
        // field.
        if(null!=arguments){
            name = arguments.getString("bundle_name");
        }
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View mRoot) {
        ButterKnife.bind(this,mRoot);
        TitleBarHelper.with(this);
        // The cursor is placed after the prefilled text, for example at index 4 for a 4-character
        // name.
        if(null!=name){
            mNameEtv.setText(name);
            mNameEtv.setSelection(name.length());
        }
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_topic_create,null,false);
    }

    @OnClick(R.id.submit)
    public void submit(){
        // This local name shadows the prefill field and holds whatever is typed now.
        String name = mNameEtv.getText().toString();
        if(TextUtils.isEmpty(name)){
            ToastHelper.showText("请输入话题名");
            return;
        }
        // Limits count String length in UTF-16 units. A name of 1 to 10 and a description of 1 to
        // 140 pass. An 11-character name shows a toast and returns without sending a request.
        if(name.length()>10){
            ToastHelper.showText("话题名称不能超过10个字");
            return;
        }

        String desc = mContentEtv.getText().toString();
        if(TextUtils.isEmpty(desc)){
            ToastHelper.showText("请输入话题描述");
            return;
        }
        if(desc.length()>140){
            ToastHelper.showText("话题描述不得超过140个字");
            return;
        }
        getModel(TopicModel.class).createTopic(name,desc);
    }

}
