/*
 * Groups two emotion lists, collected and own, each with its counts. Both groups start non-null,
 * but their lists start null.
 */
package com.zaltatro.dalvatec.message.entity.chat;

import java.util.List;

/**
 * 我的表情与收藏标签
 */

public class EmotionInfo {

    public EmotionBean collect_emotion = new EmotionBean();
    public EmotionBean my_emotion = new EmotionBean();

    public static class EmotionBean {

        public int total_num;
        public int return_num;
        public List<Emotion> emotion;
    }
}
