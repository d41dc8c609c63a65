/*
 * Request object built on PostJson for a chat message: sender and receiver accounts, type, text,
 * image URI and hash, video id and video cover URL.
 */
package com.zaltatro.dalvatec.message.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class PostUploadMessage extends PostJson {

    public int online_chat;
    public int type;
    public int from_account_id;
    public String img_uri;
    public String img_hash;
    public String message;
    public String video_cover_url;
    public int to_account_id;
    public int video_id;
}
