/*
 * Names the video status codes and decides which of them are shown.
 */
package com.zaltatro.dalvatec.message.entity;

public class VideoStatusUtil {

    public static final int STATUS_REJECT = -1;
    public static final int STATUS_HIDE = -2;
    public static final int STATUS_ING = 0;
    public static final int STATUS_PASS = 1;
    public static final int STATUS_DEL = 2;
    public static final int STATUS_ROBOT_DEL = 3;

    /**
     * True for pass (1), in progress (0) and hide (-2); reject, delete, robot delete and any other
     * value give false.
     */
    public static boolean isVideoShow(int status) {
        return status == STATUS_PASS || status == STATUS_ING || status == STATUS_HIDE;
    }

}
