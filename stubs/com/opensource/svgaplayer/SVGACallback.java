// Stand-in for SVGAPlayer (JitPack only, not on Maven Central): the animation's callbacks.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onStep(int frame, double percentage);
}
