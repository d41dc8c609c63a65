/*
 * Topic list as a page fragment. It builds a paged list backed by TopicModel with an empty keyword
 * and shows search history tags that open a TopicSearchFragment for the tapped term. The search
 * entry opens an empty search, and clear-history wipes the stored terms and hides the section.
 * historyTags is shared with the tag adapter, so clearing it and calling notifyDataChanged empties
 * the tags.
 */
package com.zaltatro.dalvatec.topic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends BaseDalvatecPageFragment{
    /**
     * The page takes no arguments, so any bundle, including null, is accepted.
     */
    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        return true;
    }

    @BindView(R.id.tag_history)
    TagFlowLayout mTagHistroy;
    @BindView(R.id.history_ll)
    View Histroyll;
    DalvaTecRecyclerView recyclerView;
    private TagAdapter<String> tagAdapter;
    private TopicListAdapter adapter;
    /**
     * Backing list of the tag adapter. It is changed in place, never reassigned.
     */
    private ArrayList<String> historyTags = new ArrayList<>();
    /**
     * Element 0 is the search keyword sent with each page request. It is empty here, meaning no
     * filter.
     */
    private String[] params = {""};
    @Override
    public void initViewOnAnimEnd(View mRoot) {
        ButterKnife.bind(this, mRoot);
        TitleBarHelper.with(this);

        // One list is shared by the adapter and the template builder.
        List<Topic> topics = new ArrayList<>();
        adapter = new TopicListAdapter(topics);
        int tag = TopicFragment.class.hashCode();
        recyclerView = new BaseTemplate<Topic>(this, getModel(TopicModel.class))
                .dataList(topics)
                .param(params)
                .pageIndex(0)
                .tag(tag)
                .createLinearList()
                .setAdapter(adapter)
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .setShowEmpty(true)
                .build();

        // History is copied when the view is ready. The tag section appears only when at least one
        // entry exists.
        historyTags.addAll(TopicSearchHistory.getInstance().getHistory());
        if(historyTags.size()>0){
            Histroyll.setVisibility(View.VISIBLE);
            // Tag views are inflated with the fragment's context.
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            tagAdapter = new TagAdapter<String>(historyTags) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    View itemview = inflater.inflate(R.layout.item_tag,null,false);
                    TextView textView = itemview.findViewById(R.id.tag);
                    textView.setText(s);
                    return itemview;
                }
            };
            mTagHistroy.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    TopicSearchFragment fragment = new TopicSearchFragment();
                    // The tapped term, found by its position in historyTags, becomes the
                    // search_key argument.
                    FragmentArgsBuilder.of(fragment).withString("search_key", historyTags.get(position)).build();
                    getPageFragmentHelper().pushPage(fragment);
                    // Returning true consumes the tap.
                    return true;
                }
            });
            mTagHistroy.setAdapter(tagAdapter);
        }    else {
            Histroyll.setVisibility(View.GONE);
        }
    }
    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_topic, null, false);
    }

    @OnClick(R.id.to_search)
    public void toSearchPage(){
        // Opens the search page without a preset key.
        getPageFragmentHelper().pushPage(new TopicSearchFragment());
    }

    @OnClick(R.id.clear_history)
    public void clearHistory(){
        // Persisted history is cleared before the in-memory list, then the tags are refreshed and
        // the section is hidden.
        TopicSearchHistory.getInstance().clearHistory();
        historyTags.clear();
        tagAdapter.notifyDataChanged();
        Histroyll.setVisibility(View.GONE);
    }
}
