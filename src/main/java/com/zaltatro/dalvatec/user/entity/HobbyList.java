/*
 * Holds two separate groups of LabelList entries, type_1 and type_2.
 */
package com.zaltatro.dalvatec.user.entity;

import java.util.List;

public class HobbyList {
    public List<LabelList> type_1;
    public List<LabelList> type_2;
}
