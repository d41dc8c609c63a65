/*
 * Pairs a count with a list of BlackList entries.
 */
package com.zaltatro.dalvatec.setting.entity;

import java.util.List;

public class BlackListInfo {
    public int count;
    public List<BlackList> black_list;
}
