package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.PostJson;

/**
 * Body of POST /show/v1/logout: only dateline and token; the session goes in the X-Session-ID header.
 */
public class PostLogout extends PostJson {
}
