// Stub, plain stand-in for the IM SDK, not in the tree: ECFileMessageBody.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Stand-in for the IM SDK class ECFileMessageBody, which is not in the tree: only the members its callers use. */
public class ECFileMessageBody extends ECMessageBody {
    private String remoteUrl;
    private String localUrl;
    private String fileName;
    private String fileExt;
    private long length;
    private long originFileLength;
    private boolean compress = true;
    private boolean downloaded;

    public String getRemoteUrl() { return remoteUrl; }
    public void setRemoteUrl(String remoteUrl) { this.remoteUrl = remoteUrl; }
    public String getLocalUrl() { return localUrl; }
    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setFileExt(String fileExt) { this.fileExt = fileExt; }
    public void setLength(long length) { this.length = length; }
    public void setOriginFileLength(long originFileLength) { this.originFileLength = originFileLength; }
    public boolean isCompress() { return compress; }
    public void setIsCompress(boolean compress) { this.compress = compress; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
}
