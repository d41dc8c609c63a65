/*
 * Wraps a response code and a video status, named by VIDEO_AUDITING (0) or VIDEO_OK (1).
 */
package com.zaltatro.dalvatec.user.entity;

public class VideoStatus {

    public int code;
    public DataBean data;

    public static final int VIDEO_AUDITING = 0;
    public static final int VIDEO_OK = 1;
    public class DataBean {

        public int video_status;
    }
}
