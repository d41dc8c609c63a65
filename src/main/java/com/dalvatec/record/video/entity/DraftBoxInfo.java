/*
 * Holds one saved draft's file paths, trim range, duration, filter and owner id, plus list state:
 * an isCheck flag and an animStatus that starts at STATUS_NORMAL, with right and left as the other
 * values. getCreateTimeStr formats createAt as a yyyy-MM-dd date. When createAt is 0 it first
 * stores the current time into the field, so the date is fixed by the first call.
 */
package com.dalvatec.record.video.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DraftBoxInfo {

    public int id;
    public String key;
    public String fileName = "";
    public String videoCover = "";
    public String lyric = "";
    public String gif_cover = "";
    public String path = "";
    public String audioName = "";
    public String attach = "";
    public long createAt;
    public int start_time;
    public int end_time;
    public int duration;
    public int filter;
    public String userId;

    public boolean isCheck;

    public int animStatus = STATUS_NORMAL;

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_RIGHT = 1;
    public static final int STATUS_LEFT = 2;

    public String getCreateTimeStr() {
        if (createAt == 0) {
            createAt = System.currentTimeMillis();
        }
        // A new SimpleDateFormat is built on each call, using the default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(createAt));
    }
}
