/*
 * Holds a label payload: an int array of tag values plus grouped hobby lists.
 */
package com.zaltatro.dalvatec.user.entity;

public class AllLabelList {
    public int[] tag_list;
    public HobbyList hobby_list;
}
