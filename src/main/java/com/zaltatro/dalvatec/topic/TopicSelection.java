/*
 * Groups a list of topics with a selected flag.
 */
package com.zaltatro.dalvatec.topic;

import com.dalvatec.record.video.entity.Topic;

import java.util.List;

public class TopicSelection {
    /**
     * 话题列表
     */
    List<Topic> topics;
    /**
     * 是否选中
     */
    public boolean selected;
}
