/*
 * Wraps a code and a DataBean holding returned and total counts plus a list of collected items,
 * each with video, audio, author, cover and publisher fields.
 */
package com.zaltatro.dalvatec.user.entity;

import java.util.List;

public class CollectInfo {

    public int code;
    public DataBean data;

    /**
     * Non-static inner class, so building one in code needs an enclosing CollectInfo instance, and
     * a CollectListBean likewise needs a DataBean.
     */
    public class DataBean {

        public int return_num;
        public int total_num;
        public List<CollectListBean> collect_list;

        public class CollectListBean {

            public String audio_name;
            public String author_name;
            public String content;
            public String cover_url;
            public String created_at;
            public String like_cnt;
            public String logo_image_addr;
            public String nickname;
            public int song_id;
            public String publisher_id;
            public int status;
            public String tag_id;
            public String video_gif;
            public String video_hash;
            public int video_id;
            public String video_url;
            public String weight;
            public boolean isChecked;
        }
    }
}
