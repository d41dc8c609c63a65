/*
 * Groups friends under one header string; items starts as an empty list.
 */
package com.zaltatro.dalvatec.message.entity;

import java.util.ArrayList;
import java.util.List;

public class FriendSection {
    public List<Friend> items = new ArrayList<>();
    public String header;
}
