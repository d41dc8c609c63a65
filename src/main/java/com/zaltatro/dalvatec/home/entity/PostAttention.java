/*
 * PostJson request body naming two accounts and a related video id.
 */
package com.zaltatro.dalvatec.home.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class PostAttention extends PostJson {

    public int from_account_id; // 搭讪者账号id
    public int to_account_id;   // 被搭讪者账号id
    public int video_id;        // 配图视频ID
}
