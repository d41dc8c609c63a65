/*
 * Holds the stored state of one download: its key in the task store, the target file, the expected
 * and received byte counts, and a STATE_* value. DownloadManager creates it, saves it after each
 * change and compares it with the file on disk to decide whether to skip, resume or restart.
 */
package com.studio.autoupdate.download;

/**
 * One download as the task store keeps it: the file, how much of it has arrived and its state.
 */
public class DownloadTask {

    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Row id returned by TaskSource.insert when the task is first created.
     */
    private long id;
    private String filePath;
    private String fileName;
    /**
     * Expected total bytes; -1 while the server has not sent a length, then set to the bytes
     * actually received once the transfer finishes.
     */
    private long fileSize;
    /**
     * Bytes in the file so far, counting those kept from a resumed transfer.
     */
    private long haveRead;
    private String mimeType;
    /**
     * One of STATE_DOWNLOADING, STATE_COMPLETED or STATE_FAILED.
     */
    private int state;
    /**
     * The caller's key, which DownloadManager uses to look the task up with "key = ?".
     */
    private String key;
    private int classId;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getHaveRead() {
        return haveRead;
    }

    public void setHaveRead(long haveRead) {
        this.haveRead = haveRead;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    public String getExt5() {
        return ext5;
    }

    public void setExt5(String ext5) {
        this.ext5 = ext5;
    }
}
