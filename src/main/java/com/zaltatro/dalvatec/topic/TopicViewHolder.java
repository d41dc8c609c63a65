/*
 * Shows one Topic row: name, description and a count label. A key of -1 marks a topic that does
 * not exist yet: its label is red, and both the row and the label push CreateTopicFragment onto
 * the TopicActivity, passing the name as bundle_name. Other rows show the related video count;
 * tapping one adds the name to TopicSearchHistory and opens the topic page.
 */
package com.zaltatro.dalvatec.topic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.utils.Navigator;

public class TopicViewHolder extends BaseViewHolder<Topic> {
    private final TextView nameView;
    private final TextView descView;
    private final TextView countView;

    /**
     * Used by bindData as the label's listener on key -1 rows; it casts the context, so the holder
     * must sit inside a TopicActivity.
     */
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TopicActivity activity = (TopicActivity) getContext();
            CreateTopicFragment fragment = new CreateTopicFragment();
            FragmentArgsBuilder.of(fragment).withString("bundle_name", getData().name).build();
            activity.getPageFragmentHelper().pushPage(fragment);
        }
    };

    public TopicViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
        nameView = (TextView) itemView.findViewById(R.id.name);
        descView = (TextView) itemView.findViewById(R.id.content);
        countView = (TextView) itemView.findViewById(R.id.count);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Topic info = getData();
                // Only -1 counts as not yet created; any other key is treated as an existing
                // topic.
                if (info.key != -1) {
                    TopicSearchHistory.getInstance().addHistory(getData().name);
                    Navigator.startTopicActivity(getContext(), getData(), MediaPreviewActivity.class);
                } else {
                    TopicActivity activity = (TopicActivity) getContext();
                    CreateTopicFragment fragment = new CreateTopicFragment();
                    FragmentArgsBuilder.of(fragment).withString("bundle_name", getData().name).build();
                    activity.getPageFragmentHelper().pushPage(fragment);
                }
            }
        });
    }

    @Override
    protected void bindData() {
        Topic info = getData();
        nameView.setText(info.name);
        descView.setText(info.desc);

        // The label's listener is set or cleared on each bind because a recycled holder may still
        // carry the other state; without clearing it, an existing row's label would open the
        // create page.
        if (info.key == -1) {
            countView.setText("抢先创建");
            countView.setTextColor(getContext().getResources().getColor(R.color.textColor_red));
            countView.setOnClickListener(createClickListener);
        } else {
            // A related_video_num of 12 shows 12 followed by the suffix, in grey.
            countView.setText(info.related_video_num + "作品");
            countView.setTextColor(getContext().getResources().getColor(R.color.textColor_grey));
            countView.setOnClickListener(null);
        }
    }
}
