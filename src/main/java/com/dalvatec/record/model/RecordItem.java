/*
 * Mutable holder of three public strings, each null until set.
 */
package com.dalvatec.record.model;

public class RecordItem {
    public String name;
    public String value;
    public String description;
}
