/*
 * Mutable record pairing a path with a region given by a float top corner and int width and
 * height; the no-argument constructor leaves path null and every number zero.
 */
package com.zaltatro.common.player.coolshotplayer.filter;

public class RegionSegment {
    public String path;
    public float region_top_x;
    public float region_top_y;
    public int region_width;
    public int region_height;

    public RegionSegment(){

    }

    public RegionSegment(String path, float region_top_x, float region_top_y, int region_width,
                         int region_height) {
        this.path = path;
        this.region_top_x = region_top_x;
        this.region_top_y = region_top_y;
        this.region_width = region_width;
        this.region_height = region_height;
    }
}
