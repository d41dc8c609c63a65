/*
 * Public fields for an uploaded GIF; extension defaults to "gif".
 */
package com.dalvatec.record.gif.entity;

public class UploadGif {
    public String ext="gif";
    public String name;
    public String url;
    public String hash_str;
    public int machine_check;
    public String face_resource_hash;
    public int hide;
}
