package com.dalvatec.record.video.entity;

import java.io.Serializable;

/**
 * Serializable data holder for a topic, with no behaviour of its own.
 */
public class Topic implements Serializable {
    public int key;
    public String name;
    public String desc;
    public long create_at;
    public int status;
    // the related video num of the Topic
    public int related_video_num;
}
