/*
 * Typed result whose Data holds a video list, a total count, a recommend_pos index and a
 * VideoRecommendList of users that is typed as Attention.
 */
package com.zaltatro.dalvatec.user.entity;

import com.zaltatro.dalvatec.http.ResultJson;

import java.util.List;

public class ResultVideoInfo extends ResultJson<ResultVideoInfo.Data> {

    public class Data {

        public VideoRecommendList recommend_user;

        public int total_num;
        public int recommend_pos;
        public List<VideoInfo> video_list;
    }

    public class VideoRecommendList implements Attention {

        public int count;
        public List<UserRecommendInfo> recommend;
        public int recommend_index;
        public boolean hasVideoList;
    }
}
