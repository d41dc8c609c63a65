package com.dalvatec.record.music_library.entity;

import java.util.List;

/**
 * One song list plus the total_num and return_num counts as received; T is the song entity of
 * the side that reads it (SongInfoForRecord in the record module, SongInfo in the app).
 */
public class SongListForRecord<T> {
    public List<T> song;

    public int total_num;

    public int return_num;
}
