/*
 * Builds a list page with a back button, an empty view, load-more and dividers, wired to UserModel
 * through BaseTemplate. Each row inflates the recommend-app item layout.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.b.LinearRecyclerBuilder;
import com.dalvatec.recyclerview.decoration.DividerItemDecoration;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.user.entity.RecommendAppInfo;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.util.ArrayList;

/**
 * 邀请好友页面
 */
public class RecommendFragment extends BaseDalvatecPageFragment {

    /**
     * Handed both to the adapter and to the template's dataList, so the two work on one list
     * instance; final keeps that reference fixed.
     */
    private final ArrayList<RecommendAppInfo> recommendApps = new ArrayList<>();

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        TitleBarHelper.with(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
        // The holder's initViews and bindData are empty, so this adapter binds no fields itself.
        final AbstractHolderAdapter<RecommendAppInfo> adapter = new AbstractHolderAdapter<RecommendAppInfo>(recommendApps) {// 适配器
            @Override
            protected BaseViewHolder<RecommendAppInfo> createHolder(ViewGroup parent) {
                return new BaseViewHolder<RecommendAppInfo>(parent, R.layout.recycler_item_recommend_app) {
                    @Override
                    public void initViews() {
                    }

                    @Override
                    protected void bindData() {
                    }
                };
            }
        };
        ((LinearRecyclerBuilder) new BaseTemplate<>(this, getModel(UserModel.class))// 列表和模型
                .tag(100)
                .dataList(recommendApps)
                .createLinearList()// 线性列表
                .setShowEmpty(true)
                .setShowLoadMore(true)
                .setAdapter(adapter))
                .build()
        .addItemDecoration(new DividerItemDecoration(getContext(),
                0,
                FormatUtils.dpToPx(1.0F),
                getResources().getColor(R.color.line),
                new Rect(FormatUtils.dpToPx(10.0F), 0, 0, 0)));// 分割线

    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_recommend, null);
    }

    /**
     * Only calls through to the base class; nothing is released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
