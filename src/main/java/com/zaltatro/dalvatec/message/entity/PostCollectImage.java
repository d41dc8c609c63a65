/*
 * Request object built on PostJson that carries a single id.
 */
package com.zaltatro.dalvatec.message.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class PostCollectImage extends PostJson {

    public int id;

}
