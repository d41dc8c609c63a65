// Stand-in for SVGAPlayer (JitPack only, not on Maven Central): a parsed animation.
package com.opensource.svgaplayer;

/**
 * Holds the animation file as read. The stand-in does not decode its frames; one loop of it lasts
 * the length given here.
 */
public class SVGAVideoEntity {
    static final long LOOP_MILLIS = 1000;

    private final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
