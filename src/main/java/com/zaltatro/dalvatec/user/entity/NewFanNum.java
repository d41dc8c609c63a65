/*
 * Two int counters, total_count and total_new, with no other state.
 */
package com.zaltatro.dalvatec.user.entity;

public class NewFanNum {
    public int total_count;
    public int total_new;
}
