/*
 * Adds a list of photo url and hash pairs to PostJson; the list starts empty, so entries can be
 * added directly.
 */
package com.zaltatro.dalvatec.user.entity;

import com.zaltatro.dalvatec.http.PostJson;

import java.util.ArrayList;
import java.util.List;

public class PostPhotos extends PostJson {
    public List<PostPhoto> photos = new ArrayList<>();

    public static class PostPhoto {
        public String photos_url;
        public String photos_hash;
    }
}
