/*
 * Base type holding an item type code; TYPE_ADD_BOTTOM is one such code.
 */
package com.zaltatro.dalvatec.home.entity;

public class BaseBottom {

    public int itemType;
    public static final int TYPE_ADD_BOTTOM = 1001;

}
