/*
 * Mutable data holder for one topic's count, title, links, hash and description.
 */
package com.zaltatro.dalvatec.topic;

public class TopicInfo {
    public int count;
    public String title;
    public String url;
    public String hash;
    public String imageUrl;
    public String description;
}
