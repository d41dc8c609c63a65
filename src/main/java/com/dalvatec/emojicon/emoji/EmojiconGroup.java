package com.dalvatec.emojicon.emoji;

/**
 * The emojis shown together on one panel.
 */
public class EmojiconGroup {

    private final Emojicon[] emojicons;

    public EmojiconGroup(Emojicon[] emojicons) {
        this.emojicons = emojicons;
    }

    public Emojicon[] getEmojicons() {
        return emojicons;
    }
}
