/*
 * Search result row that adds age, gender, distance, paging and invite fields to
 * UserRecommendInfo; gender starts as "m" until assigned.
 */
package com.zaltatro.dalvatec.home.entity;

import com.zaltatro.dalvatec.user.entity.UserRecommendInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;

public class SearchUser extends UserRecommendInfo {

    public int add_time;
    public String other_id;
    public String other_name;
    public int age;
    public String gender = "m";
    public String constellation;
    public long heartbeat;

    /**
     * Both pairs of flags use 0 and 1, so the field being read decides which pair applies.
     */
    public static final int UNFOCUS = 0;//未关注
    public static final int FOCUS = 1;//已关注
    public static final int UNINVITED = 0;
    public static final int INVITED = 1;

    public VideoInfo video;
    public int page;
    public int distance;

    public int addSize;
    public int invateSize;
    public int is_new_add;
    public int is_invited;

}
