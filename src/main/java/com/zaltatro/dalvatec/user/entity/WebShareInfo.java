/*
 * Holds web share details; the transient bitmap is skipped by Java serialization.
 */
package com.zaltatro.dalvatec.user.entity;

import android.graphics.Bitmap;

public class WebShareInfo {

    public String url;
    public String title;
    public String desc;
    public String image;
    public transient Bitmap imgBtimap;
}
