package com.zaltatro.dalvatec.song.retrofit;

import com.zaltatro.dalvatec.song.entity.SongTab;

import java.util.List;

/**
 * The song tags of the music library, as /show/v1/song/show_tag sends them.
 */
public class TagList {
    public List<SongTab> tag_list;
}
