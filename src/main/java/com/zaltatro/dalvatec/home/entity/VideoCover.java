/*
 * Video cover entry with an inherited itemType; objectFromData parses one from JSON with a fresh
 * Gson on each call.
 */
package com.zaltatro.dalvatec.home.entity;

import com.google.gson.Gson;

public class VideoCover extends BaseBottom {

    public String video_url;
    public String cover_url;
    public int video_id;
    public int publisher_id;
    public String logo_image_addr;
    public String nickname;
    public int like_cnt;

    public static VideoCover objectFromData(String str) {
        return new Gson().fromJson(str, VideoCover.class);
    }


}
