/*
 * Holds two int flags for the follow and fan relationship with a user.
 */
package com.zaltatro.dalvatec.find.entity;

public class AttentionResult {

    /*
     * 已经是该用户的关注
     */
    public int is_noticed;

    /*
     * 已经是该用户的粉丝
     */
    public int is_fan;
}
