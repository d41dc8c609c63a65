/*
 * Adapter for a list of Topic rows; the list passed in is handed to the base adapter, and each row
 * is a TopicViewHolder inflated from the item_topic_list layout.
 */
package com.zaltatro.dalvatec.topic;

import android.view.ViewGroup;

import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;

import java.util.List;

public class TopicListAdapter extends AbstractHolderAdapter<Topic> {

    public TopicListAdapter(List<Topic> data) {
        super(data);
    }

    @Override
    protected BaseViewHolder<Topic> createHolder(ViewGroup parent) {
        return new TopicViewHolder(parent, R.layout.item_topic_list);
    }
}
