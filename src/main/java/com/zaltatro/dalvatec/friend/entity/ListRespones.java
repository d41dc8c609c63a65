/*
 * A generic holder that pairs a list of T items with an integer return_num.
 */
package com.zaltatro.dalvatec.friend.entity;

import java.util.List;

public class ListRespones<T> {
	
	public List<T> list;
	
	public int return_num;

}
