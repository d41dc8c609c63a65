// Stub, plain stand-in for the IM SDK, not in the tree: ECImageMessageBody.
package com.yuntongxun.ecsdk.im;

/** Stand-in for the IM SDK class ECImageMessageBody, which is not in the tree: only the members its callers use. */
public class ECImageMessageBody extends ECFileMessageBody {
    private int width;
    private int height;
    private boolean hPicture;
    private String thumbnailFileUrl;
    private String hDImageURL;

    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public boolean isHPicture() { return hPicture; }
    public void setIsHPicture(boolean hPicture) { this.hPicture = hPicture; }
    public String getThumbnailFileUrl() { return thumbnailFileUrl; }
    public void setThumbnailFileUrl(String thumbnailFileUrl) { this.thumbnailFileUrl = thumbnailFileUrl; }
    public String gethDImageURL() { return hDImageURL; }
    public void sethDImageURL(String hDImageURL) { this.hDImageURL = hDImageURL; }
}
