// Stub, plain stand-in for the IM SDK, not in the tree: ECVideoMessageBody.
package com.yuntongxun.ecsdk.im;

/** Stand-in for the IM SDK class ECVideoMessageBody, which is not in the tree: only the members its callers use. */
public class ECVideoMessageBody extends ECFileMessageBody {
    private int width;
    private int height;
    private String thumbnailUrl;

    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
}
