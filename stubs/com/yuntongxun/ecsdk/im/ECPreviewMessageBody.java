// Stub, plain stand-in for the IM SDK, not in the tree: ECPreviewMessageBody.
package com.yuntongxun.ecsdk.im;

/** Stand-in for the IM SDK class ECPreviewMessageBody, which is not in the tree: only the members its callers use. */
public class ECPreviewMessageBody extends ECFileMessageBody {
    private String title;
    private String descContent;
    private String url;
    private String thumbnailFileUrl;

    public void setTitle(String title) { this.title = title; }
    public void setDescContent(String descContent) { this.descContent = descContent; }
    public void setUrl(String url) { this.url = url; }
    public String getThumbnailFileUrl() { return thumbnailFileUrl; }
    public void setThumbnailFileUrl(String thumbnailFileUrl) { this.thumbnailFileUrl = thumbnailFileUrl; }
}
