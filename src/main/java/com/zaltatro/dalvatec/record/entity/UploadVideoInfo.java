/*
 * Plain holder of three public string fields with no behavior of its own.
 */
package com.zaltatro.dalvatec.record.entity;

public class UploadVideoInfo {
    public String url;
    public String thumb_url;
    public String Content_MD5;
}
