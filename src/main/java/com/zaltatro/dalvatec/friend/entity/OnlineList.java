/*
 * Holds an online_list of Friend entries plus the integer fields return_num and private_chat.
 */
package com.zaltatro.dalvatec.friend.entity;

import com.zaltatro.dalvatec.message.entity.Friend;

import java.util.List;

public class OnlineList {

	public List<Friend> online_list;
	
	public int return_num;
	
	public int private_chat;
}
