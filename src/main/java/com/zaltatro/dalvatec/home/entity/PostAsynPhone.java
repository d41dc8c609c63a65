/*
 * PostJson request body carrying an integer type and an ids string.
 */
package com.zaltatro.dalvatec.home.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class PostAsynPhone extends PostJson {
    public int type;
    public String ids;
}
