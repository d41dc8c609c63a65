package com.dalvatec.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of one emoji cell. Emojis are drawn by the system font; setUseSystemDefault records
 * the choice of the panel.
 */
@android.annotation.SuppressLint("AppCompatCustomView")
public class EmojiconTextView extends TextView {

    private boolean useSystemDefault;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }

    public boolean isUseSystemDefault() {
        return useSystemDefault;
    }
}
