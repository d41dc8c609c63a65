/*
 * Holds the fields of one video upload as public mutable members with no logic; each one stays at
 * Java's default, zero or null, until a caller sets it.
 */
package com.dalvatec.record.video.entity;

public class UploadVideo {
    public int duration;
    public String cover_hash;
    public String gif_cover;
    public String content;
    public String video_hash;
    public String at_id_list;
    public float rate;
    public String lrc_start;
    public String lrc_end;
    public String audio_id;
    public String cover_url;
    public String cover_thumb_url;
    public String publisher_id;
    public String face_resource_hash;
    public int change_rate;
    public int mode_type;
    public String audio_name;
    public int audio_type;
    public int tag_id;
    public int other_share;
}
