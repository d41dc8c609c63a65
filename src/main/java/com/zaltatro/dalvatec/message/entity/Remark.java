/*
 * Holds a single remark_name value.
 */
package com.zaltatro.dalvatec.message.entity;

public class Remark {

    public String remark_name;
}
