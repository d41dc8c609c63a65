/*
 * Holds the emotions shown on one page of the emotion pager; the list is kept by reference.
 */
package com.zaltatro.dalvatec.message.emotion;

import com.zaltatro.dalvatec.message.entity.chat.Emotion;

import java.util.List;

public class EmotionPage {
    public List<Emotion> emotions;

    public EmotionPage(List<Emotion> emotions) {
        this.emotions = emotions;
    }
}
