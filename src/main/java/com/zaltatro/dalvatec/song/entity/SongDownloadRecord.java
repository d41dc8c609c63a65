/*
 * Immutable holder pairing a song with an int tag and a list position.
 */
package com.zaltatro.dalvatec.song.entity;

public class SongDownloadRecord {

    public final int tag;
    public final int pos;
    public final SongInfo info;

    public SongDownloadRecord(int tag, int pos, SongInfo info) {
        this.tag = tag;
        this.pos = pos;
        this.info = info;
    }
}
