/*
 * Lists the GIF emotions published by one user in a four-column grid with pull-to-refresh and
 * load-more. The user id comes from the "gif_user_gifs_user_id" argument, which must be present
 * for the page to open. Loading is delegated to the ListPageFragment base, with UserModel as its
 * model and load parameters built in initViewOnAnimEnd. Results arrive through appendItems and
 * replaceItems, which feed the items list that the GifAdapter wraps. A UserCallback removes an
 * entry when its privacy changes.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.linfaxin.recyclerview.builder.RecyclerViewBuilder;
import com.dalvatec.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvatec.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.EmptyStateConfig;
import com.zaltatro.dalvatec.basics.ListPageFragment;
import com.zaltatro.dalvatec.basics.TemplateModel;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.user.adpter.GifAdapter;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.util.List;

/**
 * @Description: 用户的gifs介绍
 */
public class UserGifsFragment extends ListPageFragment<Emotion> {
    private GifAdapter adapter;

    /**
     * Builds a probe Emotion carrying only the changed id; List.remove matches it against the list
     * through Emotion's equals. Once the last entry is gone, the empty-state page is shown in
     * place of the grid.
     */
    private UserInterface.UserCallback userCallback = new UserInterface.UserCallback(this) {
        @Override
        public void onPrivacyChanged(int gifId) {
            Emotion emotion = new Emotion();
            emotion.key = gifId;
            items.remove(emotion);
            adapter.notifyDataSetChanged();
            if (items.isEmpty()) {
                showNoDataPage(R.id.user_gifs_content);
            }
        }
    };

    @Override
    protected EmptyStateConfig getNoDataPromptInfo() {
        // Empty-state content; the drawable is null when the fragment has no context.
        return new EmptyStateConfig() {
            @Override
            public Drawable getDrawable() {
                Context context = getContext();
                return context != null ? context.getResources().getDrawable(R.drawable.default_img_attention) : null;
            }

            @Override
            public String getMessage() {
                return "快去发布吧";
            }

            @Override
            public String getActionText() {
                return "你还没有发布过表情包哦";
            }
        };
    }

    @Override
    protected TemplateModel createModel() {
        return getModel(UserModel.class);
    }

    @Override
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {
        super.onBaseViewCreate(view, savedInstanceState);
        getBarHelper().setStatusBarColor(-1);
        TitleBarHelper.with(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popPageOrFinish();
            }
        });
    }

    private int userId;

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // A missing argument yields -1, which fails validation, so the page never loads with an
        // unknown user.
        userId = arguments.getInt("gif_user_gifs_user_id", -1);
        return userId != -1;
    }

    @Override
    protected void appendItems(List<Emotion> list) {
        adapter.setItems(list);
    }

    @Override
    protected void replaceItems(List<Emotion> list) {
        // Refills the items list in place rather than swapping it, so the adapter built on that
        // list sees the new data after notifyDataSetChanged.
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getArgsErrorTip() {
        return "无法获取到用户ID";
    }

    private PullRefreshLoadRecyclerViewFor5sing recyclerView2;

    @Override
    public void initViewOnAnimEnd(View rootView) {
        // Load parameters must be built before the refresh at the end of this method: the tag is
        // derived from this class, and the user id is the request parameter targeting the grid
        // view.
        createLoadParams().tag(UserGifsFragment.class.hashCode()).param(userId).viewId(R.id.user_gifs_content).build();
        recyclerView2 = (PullRefreshLoadRecyclerViewFor5sing) findViewById(R.id.user_gifs_content);
        // The adapter shares the fragment's items list, so changes made by replaceItems and
        // onPrivacyChanged reach it directly.
        adapter = new GifAdapter(items);
        adapter.toDataPosition(userId);
        new RecyclerViewBuilder(recyclerView2)
                .setSpanCount(4)
                .setShowRefresh(true).setShowLoadMore(true)
                .setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {
                    @Override
                    public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerView, LoadMoreView loadMoreView) {
                        loadMore();
                    }

                    @Override
                    public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerView, RefreshView refreshView) {
                        refreshData();
                    }
                })
                .setAdapter(adapter).build();
        setRefreshRecyclerView(recyclerView2);
        // Starts the first load once the adapter, listeners and refresh view are wired up.
        recyclerView2.refresh();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_user_gifs, null);
    }

    @Override
    public void onClickNoDataPage() {

    }
}
