/*
 * Page-fragment form of the followed-users list: same layout, params, model and list setup as
 * FriendsActivty. The search button reaches toSearch through the ButterKnife binding in
 * FriendsFragment_ViewBinding, which pushes FriendsSearchFragment. Unlike the activity, this class
 * makes no refresh call of its own after building the list.
 */
package com.zaltatro.dalvatec.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseDalvatecPageFragment {

    private SearchUserAdapter adapter;
    private DalvaTecRecyclerView recyclerView;
    private FriendsParams params = new FriendsParams();


    @OnClick(R.id.to_search)
    public void toSearch() {
        getPageFragmentHelper().pushPage(new FriendsSearchFragment());
    }

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        // Any Bundle is accepted, since the page reads no arguments.
        return true;
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_at_friends, null, false);
    }


    @Override
    public void initViewOnAnimEnd(View containerView) {
        // Binding must run on the inflated container, or the to_search click handler is never
        // attached.
        ButterKnife.bind(this, containerView);
        params.userId = UserSession.getUserId();

        TitleBarHelper.with(this);

        List<SearchUser> items = new ArrayList<>();
        adapter = new SearchUserAdapter(items);
        // The tag is FriendsFragment's hash, which is not the search tag, so FriendsModel loads
        // the followed-users list.
        recyclerView = new BaseTemplate<>(this, getModel(FriendsModel.class))
                .dataList(items)
                .param(params)
                .pageIndex(0)
                .tag(FriendsFragment.class.hashCode())
                .createLinearList()
                .setAdapter(adapter)
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .setShowEmpty(true)
                .build();
    }


}
