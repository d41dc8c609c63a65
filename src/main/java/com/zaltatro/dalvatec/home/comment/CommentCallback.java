/*
 * Lets comment rows open the input for a comment and read the current video.
 */
package com.zaltatro.dalvatec.home.comment;

import com.zaltatro.dalvatec.user.entity.CommentInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;

public interface CommentCallback {
    void showCommentInput(CommentInfo comment);

    VideoInfo getVideo();
}
