// Stand-in for the Umeng share SDK (not served by Maven Central): an emoji (GIF) to share.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMEmoji {
    private final Object source;
    private UMImage thumb;

    public UMEmoji(Context context, String url) {
        source = url;
    }

    public UMEmoji(Context context, File file) {
        source = file;
    }

    public Object getSource() {
        return source;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumbImage() {
        return thumb;
    }
}
