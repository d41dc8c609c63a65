/*
 * Holds a list of Friend entries with an integer return_num, as public fields.
 */
package com.zaltatro.dalvatec.friend.entity;

import com.zaltatro.dalvatec.message.entity.Friend;

import java.util.List;

public class FriendsList {

	public List<Friend> list;
	
	public int return_num;

}
