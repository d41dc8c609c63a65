/*
 * Shows a paged list of the users the signed-in user follows, as an activity. After the enter
 * animation it wires the search button to push FriendsSearchFragment, stores the session user id
 * in params, and builds a linear list through BaseTemplate backed by FriendsModel, with refresh,
 * load-more and empty views enabled. It then refreshes once to fetch the first page.
 */
package com.zaltatro.dalvatec.friend;

import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivty extends BaseDalvatecActivity {

    private SearchUserAdapter adapter;
    private DalvaTecRecyclerView recyclerView;
    /**
     * This one object is handed to the template, so later changes to its fields are seen by
     * FriendsModel on each load.
     */
    private FriendsParams params = new FriendsParams();


    public void openSearch() {
        getPageFragmentHelper().pushPage(new FriendsSearchFragment());
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_at_friends, null, false);
    }

    @Override
    public void initViewOnAnimEnd(View containerView) {
        findViewById_(R.id.to_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // Set before the list is built and refreshed, so the first request already carries the
        // user id.
        params.userId = UserSession.getUserId();

        TitleBarHelper.with(this);

        // The same list object goes to both the adapter and the template.
        List<SearchUser> items = new ArrayList<>();
        adapter = new SearchUserAdapter(items);
        // FriendsModel compares the tag only with FriendsSearchFragment's hash, so this tag
        // selects the followed-users request.
        recyclerView = new BaseTemplate<>(this, getModel(FriendsModel.class))
                .dataList(items)
                .param(params)
                .pageIndex(0)
                .tag(FriendsActivty.class.hashCode())
                .createLinearList()
                .setAdapter(adapter)
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .setShowEmpty(true)
                .build();
        // the first page loads when the page opens
        recyclerView.refresh();
    }

}
