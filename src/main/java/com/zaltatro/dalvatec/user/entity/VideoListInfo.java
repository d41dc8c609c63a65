/*
 * Holds a list of videos with total and returned counts.
 */
package com.zaltatro.dalvatec.user.entity;

import java.util.List;

public class VideoListInfo {

    public int total_num;
    public int return_num;
    public List<VideoInfo> video_list;

}
