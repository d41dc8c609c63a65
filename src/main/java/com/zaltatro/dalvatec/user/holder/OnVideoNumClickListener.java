/*
 * Header holders call this on a video-count tap when videos exist.
 */
package com.zaltatro.dalvatec.user.holder;

public interface OnVideoNumClickListener {
    /**
     * 发布视频数量被点击的回调。
     * */
    void onVideoNumClick();
}
