package com.zaltatro.common.player.coolshotplayer;

/**
 * One input file of a merge, convert or voice change, with its speed as the ordinal of
 * PlayController.VIDEO_SPEED (0 is normal speed).
 */
public class FileSegment {
    public String path;
    public int speed;

    public FileSegment(String path) {
        this.path = path;
    }
}
