package com.dalvatec.record.music_library.entity;

import java.util.List;

/**
 * One song list plus the total_num and return_num counts as received.
 */
public class SongListForRecord {
    public List<SongInfoForRecord> song;

    public int total_num;

    public int return_num;
}
