/*
 * One comment page: total_num, count, and the CommentInfo list.
 */
package com.zaltatro.dalvatec.home.entity;

import com.zaltatro.dalvatec.user.entity.CommentInfo;

import java.util.List;

public class CommentListInfo {

    public int total_num;
    public List<CommentInfo> comment;
    public int count;
}
