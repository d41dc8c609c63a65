package com.dalvatec.emojicon;

import com.dalvatec.emojicon.emoji.Emojicon;

/**
 * Holds the listener type of the emoji grids.
 */
public class EmojiconGridFragment {

    /**
     * Told the emoji of a tapped cell. The delete cell comes as "EMOJI_DELETE", a padding cell as
     * "".
     */
    public interface EmojiconClickListener {
        void onEmojiconClick(Emojicon emojicon);
    }
}
