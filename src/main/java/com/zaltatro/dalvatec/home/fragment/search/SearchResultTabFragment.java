/*
 * Shows one page of search results, and the pageType argument given through newInstance decides
 * whether the page lists users, topics or songs. When the view is ready, initViewOnAnimEnd reads
 * pageType, setupList builds the matching paged list over one of three backing lists, and an empty
 * search loads the first page. search stores the query in keyword and refreshes the list. Each
 * kind's onRefreshResult empties its backing list and notifies the adapter before the base
 * template handles the new data, so a refresh replaces the earlier results rather than adding to
 * them.
 */
package com.zaltatro.dalvatec.home.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.holder.SongItemHolder;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.user.entity.UserRecommendInfo;
import com.zaltatro.dalvatec.utils.InputMethodUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;

public class SearchResultTabFragment extends BaseDalvatecPageFragment {

    /**
     * A one-slot array, so its contents can change after it is handed to param() in setupList;
     * search writes the query into slot 0 before refreshing.
     */
    public String[] keyword = new String[1];
    public DalvaTecRecyclerView recyclerView;
    private BaseListAdapter adapter;
    /**
     * Only the list that matches pageType is ever filled, and the other two stay empty.
     */
    private final ArrayList<SongInfo> songs = new ArrayList<>();
    private final ArrayList<SearchUser> users = new ArrayList<>();
    private final ArrayList<Topic> topics = new ArrayList<>();

    /**
     * Picks one of three branches on pageType. Every branch asks for pages of 15 items, shows
     * pull-to-refresh and load-more, and hides the empty view.
     */
    private void setupList() {
        // 268435473: users, 16777234: topics, otherwise songs
        if (pageType == 268435473) {
            recyclerView = new BaseTemplate<UserRecommendInfo>(this, getModel(HomeModel.class)) {
                @Override
                public void onRefreshResult(OkHttpData data) {
                    users.clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    super.onRefreshResult(data);
                }
            }
                    .dataCallback(new ItemCallback<UserRecommendInfo>(R.layout.fragment_home_search_page_item) {
                        @Override
                        public void onItemBound(UltimateRecyclerviewViewHolder holder, UserRecommendInfo item, int position) {

                            SimpleDraweeView headImageView = (SimpleDraweeView) holder.itemView
                                    .findViewById(R.id.user_icon);
                            TextView nameTextView = (TextView) holder.itemView.findViewById(R.id.user_name);
                            TextView recommendTextView = (TextView) holder.itemView.findViewById(R.id.user_summary);
                            headImageView.setImageURI(item.logo_image_addr);
                            nameTextView.setText(String.valueOf(item.nickname));
                            // An empty or null description falls back to the sign hint string
                            // resource.
                            if (!TextUtils.isEmpty(item.description)) {
                                recommendTextView.setText(String.valueOf(item.description));
                            } else {
                                recommendTextView.setText(getString(R.string.homepage_user_signHint));
                            }
                        }

                        @Override
                        public void onItemClick(UltimateRecyclerviewViewHolder holder) {
                            // The holder's bound object is cast back to the item type to open that
                            // user's space by account id and nickname, and the keyboard is hidden
                            // because the search box may still have focus.
                            final UserRecommendInfo item = (UserRecommendInfo) holder.getObject();
                            Navigator.startMineSpace(getActivity(), item.account_id, item.nickname);
                            InputMethodUtils.hideKeyboard(getActivity());
                        }
                    }).tag(pageType).param(keyword).pageSize(15).dataList(users).createLinearList()
                    .setShowLoadMore(true).setShowRefresh(true).setShowEmpty(false).build();
        } else if (pageType == 16777234) {
            recyclerView = new BaseTemplate<Topic>(this, getModel(HomeModel.class)) {
                @Override
                public void onRefreshResult(OkHttpData data) {
                    topics.clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    super.onRefreshResult(data);
                }
            }.dataCallback(new ItemCallback<Topic>(R.layout.fragment_home_search_page_topic_item) {

                @Override
                public void onItemBound(UltimateRecyclerviewViewHolder holder, Topic item, int position) {

                    TextView title = (TextView) holder.itemView.findViewById(R.id.search_topic_title);
                    title.setText(String.valueOf(item.name));
                }

                @Override
                public void onItemClick(UltimateRecyclerviewViewHolder holder) {
                    // As with users, the bound object is cast back to Topic and its key is passed
                    // on when opening the music library.
                    Topic item = (Topic) holder.getObject();
                    Navigator.startMusicLibrary((Context) getActivity(), item.key, 1);
                    InputMethodUtils.hideKeyboard(getActivity());
                }
            })
                    .tag(pageType).param(keyword).pageSize(15).dataList(topics).createLinearList()
                    .setShowLoadMore(true).setShowRefresh(true).setShowEmpty(false).build();
        } else {
            // Songs use their own adapter with SongItemHolder rows instead of an ItemCallback
            // layout, and the adapter is handed to the template through setAdapter.
            adapter = new AbstractHolderAdapter<SongInfo>(songs) {
                @Override
                protected BaseViewHolder<SongInfo> createHolder(ViewGroup parent) {
                    return new SongItemHolder(true, parent,
                            R.layout.fragment_song_tab_item);
                }
            };
            recyclerView = new BaseTemplate<SongInfo>(
                    this, getModel(HomeModel.class)) {
                @Override
                public void onRefreshResult(OkHttpData data) {
                    songs.clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    super.onRefreshResult(data);
                }
            }.tag(pageType).param(keyword).pageSize(15).dataList(songs).createLinearList()
                    .setShowEmpty(false).setAdapter(adapter)
                    .setShowRefresh(true).setShowLoadMore(true).build();

        }
    }

    /**
     * Read from the arguments in initViewOnAnimEnd, and also saved to and restored from instance
     * state; it is zero until then.
     */
    private int pageType;

    /**
     * initViewOnAnimEnd reads back the pageType argument set here, so a fragment built without
     * newInstance has no arguments for it to read.
     */
    public static SearchResultTabFragment newInstance(int pageType) {
        SearchResultTabFragment fragment = new SearchResultTabFragment();
        Bundle b = new Bundle();
        b.putInt("pageType", pageType);
        fragment.setArguments(b);
        return fragment;
    }

    public void search(String text) {
        // recyclerView must already exist, so this works only after initViewOnAnimEnd has run
        // setupList.
        keyword[0] = text;
        recyclerView.refresh();
    }

    @Override
    public void initViewOnAnimEnd(View baseContentView) {
        pageType = getArguments().getInt("pageType");
        setupList();
        // The empty query loads a first page before the user searches, and setupList must run
        // first because search refreshes recyclerView.
        search("");
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_home_search_result_page_item, null);
    }

    @Override
    public void onPause() {
        // Playback is toggled only while something is playing, so leaving the page pauses a song
        // and never starts one that was stopped.
        if (SongTaskManager.getInstance().isPlaying()) {
            SongTaskManager.getInstance().togglePlayback();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("pageType", pageType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Restores pageType when a saved bundle is given, while a null bundle keeps the
            // current value.
            pageType = savedInstanceState.getInt("pageType");
        }
        super.onViewStateRestored(savedInstanceState);
    }
}
