/*
 * Holds a count and a list of FaceData entries, each with key, version, name, hash, image and
 * download URLs, creation time and status, plus local existing and default flags.
 */
package com.dalvatec.record.video.entity;

import java.util.List;

public class FaceResource {

    public int count;
    public List<FaceData> face_resource;

    public static final class FaceData {
        public int key;
        public int version;
        public String name;
        public String hash;
        public String img_url;
        public String url;
        public long created_at;

        public int status;

        public boolean exists;//是否已经存在
        public boolean isDefault;//是否默认值
    }
}
