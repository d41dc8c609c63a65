/*
 * Mutable holder of effect settings: shader strings, frame path, position, placement, looping,
 * frame count and size, duration, frame dimensions and type.
 */
package com.zaltatro.common.player.coolshotplayer.filter;

public class EffectAttr {
    public String fragmentShader;
    public String vertexShader;
    public String framePath;
    public long position;
    public int y;
    public int x;
    public boolean loop;
    public int frameCount;
    public int frameSize;
    public int duration;
    public int frameWidth;
    public int frameHeight;
    public int type;
}
