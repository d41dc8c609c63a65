/*
 * Report request body: type picks video or user reporting, content_type takes a CONTENT_TYPE_
 * value, and video_id, account_id and content fill in the details.
 */
package com.zaltatro.dalvatec.home.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class PostReport extends PostJson {

    public static final int CONTENT_TYPE_MY_SAY = 0;
    public static final int CONTENT_TYPE_SEX = 1;
    public static final int CONTENT_TYPE_AD = 2;
    public static final int CONTENT_TYPE_VIOLENCE = 3;
    public static final int CONTENT_TYPE_REACT = 4;
    public static final int CONTENT_TYPE_VULGAR = 5;

    /**
     * 1.请求举报视频接口 2.请求举报用户接口
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_USER = 2;

    public int type;

    /**
     * 1.举报内容的视频id
     */
    public int video_id;

    public int account_id;

    /**
     * Free text sent with the report.
     */
    public String content;

    /**
     * 内容类型
     */
    public int content_type;
}
