// Stand-in for SVGAPlayer (JitPack only, not on Maven Central): reads an animation file.
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the whole stream; a missing or empty stream is an error. It answers on the calling thread.
 */
public class SVGAParser {

    public SVGAParser(Context context) {
    }

    public void parse(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        if (inputStream == null) {
            callback.onError();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            inputStream.close();
        } catch (IOException e) {
            callback.onError();
            return;
        }
        if (out.size() == 0) {
            callback.onError();
        } else {
            callback.onComplete(new SVGAVideoEntity(out.toByteArray()));
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
