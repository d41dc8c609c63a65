/*
 * Plain data holder for a video's numeric id, hash, cover URL and publisher id.
 */
package com.dalvatec.record.video.entity;

public class DalvatecVideoInfo {
    public int video_id;
    public String video_hash;
    public String cover_url;
    public String publisher_id;
}
