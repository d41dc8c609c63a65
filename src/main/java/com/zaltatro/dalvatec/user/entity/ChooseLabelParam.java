/*
 * Bundles a tag string and an int key with a ResultUserInfo.data profile object.
 */
package com.zaltatro.dalvatec.user.entity;

public class ChooseLabelParam {
    public String tag;
    public int key;

    public ResultUserInfo.data data;
}
