/*
 * Comment quota: remaining is max minus used, e.g. 10 − 3 = 7; increase uses one more.
 */
package com.zaltatro.dalvatec.home.entity;

public class MessageCount {

    public int video_comment_count;
    public int video_comment_max_count;

    public int getCommentableCount() {
        return video_comment_max_count - video_comment_count;
    }

    public void increase() {
        video_comment_count++;
    }

}
