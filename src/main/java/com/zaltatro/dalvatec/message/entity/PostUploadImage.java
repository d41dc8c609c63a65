/*
 * Request object built on PostJson carrying an image's emotion id, URL, extension, hash,
 * online_chat flag and target account.
 */
package com.zaltatro.dalvatec.message.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class PostUploadImage extends PostJson {

    public int emotionId;
    public int online_chat;
    public String extName;
    public String imageUrl;
    public int toAccountId;
    public String imageHash;
}
