/*
 * Holds one GIF recording: an output directory, a key naming the built files, the raw source path
 * and an ordered list of GifPart segments, plus frame delay, overlay text and a face resource
 * hash. buildGifPart appends a new part and makes it current, while removePart and clear take
 * parts away and delete their files. getDuration sums the parts' durations. setText and setDelay
 * clear hasUpload and set hasChange when their value changes. The object travels by Parcel, so the
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.dalvatec.record.gif.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvatec.record.video.entity.IMediaObject;
import com.dalvatec.record.video.entity.IMediaPart;
import com.dalvatec.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * 拍摄GIF视频段落
 */
public class GifObject implements Parcelable, IMediaObject,Serializable {
    /**
     * Stem shared by getBuildPath, getBigBuildPath and getBase64PicPath.
     */
    private String mKey;
    private String mOutputDirectory;
    private String mSrcPath;
    private LinkedList<GifPart> mGifList;

    private GifPart mCurrentPart;
    /**
     * Bytes in one ARGB frame, copied into every part built by buildGifPart.
     */
    private long mFrameSize;

    public static final String GIF_SUFFIX = ".gif";
    public static final String DATA_SUFFIX = ".data";

    private int delay = 200;//gif间隔
    private String text;
    private String face_resource_hash;

    /**
     * Starts true, so a new object counts as changed until setHasChange(false) is called.
     */
    private boolean hasChange = true;
    private boolean hasUpload;//没改变 且上传了 据此判断是否需要再次上传

    public int getDelay() {
        return delay;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setOutputDirectory(String directory) {
        this.mOutputDirectory = directory;
    }

    public void setSrcPath(String srcPath) {
        this.mSrcPath = srcPath;
    }

    public String getSrcPath() {
        return mSrcPath;
    }

    /**
     * Acts only when the list exists: closes and deletes each part's file, empties the list, drops
     * the current part and then deletes the whole output directory.
     */
    public void clear() {
        if (getGifList() != null) {
            for (GifPart item : getGifList()) {
                if (item != null)
                    item.delete();
            }
            getGifList().clear();
            mCurrentPart = null;
            FileUtils.deleteRecursively(mOutputDirectory);
        }
    }


    public GifObject(String key, int width, int height, String directory) {
        // Example: 480 × 480 gives 921,600 bytes.
        this.mFrameSize = (width) * (height) * 4;//4个字节
        this.mKey = key;
        this.mOutputDirectory = directory;
        this.mGifList = new LinkedList<GifPart>();
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
     * field.
     */
    protected GifObject(Parcel in) {
        mKey = in.readString();
        mSrcPath = in.readString();
        mOutputDirectory = in.readString();
        mFrameSize = in.readLong();
        delay = in.readInt();
        text = in.readString();
        hasChange = in.readByte() != 0;
        hasUpload = in.readByte() != 0;
        face_resource_hash = in.readString();
        // mGifList has no initializer, so it is always null here and a fresh list is made for
        // readTypedList to fill.
        if (mGifList == null) {
            mGifList = new LinkedList<GifPart>();
        }
        in.readTypedList(mGifList, GifPart.CREATOR);

    }

    public static final Creator<GifObject> CREATOR = new Creator<GifObject>() {
        @Override
        public GifObject createFromParcel(Parcel in) {
            return new GifObject(in);
        }

        @Override
        public GifObject[] newArray(int size) {
            return new GifObject[size];
        }
    };

    public String getBigBuildPath() {
        // Directory and key are joined with no separator between them: directory "/d/" and key "k"
        // give "/d/kBig.gif".
        return getOutputDirectory() + getKey() + "Big" + GIF_SUFFIX;
    }

    public String getBuildPath() {
        return getOutputDirectory() + getKey() + GIF_SUFFIX;
    }

    public String getBase64PicPath() {
        // Destination of the comma-separated Base64 thumbnails written by GifExporter.
        return getOutputDirectory() + getKey() + ".pic";
    }

    public String getKey() {
        return mKey;
    }

    public String getOutputDirectory() {
        return mOutputDirectory;
    }

    public LinkedList<GifPart> getGifList() {
        return mGifList;
    }

    public void setGifList(LinkedList<GifPart> mGifList) {
        this.mGifList = mGifList;
    }

    /**
     * 创建新的片段并打开其输出文件
     *
     * @param suffix 文件后缀
     * @return 新建的片段
     */

    public GifPart buildGifPart(String suffix, long timeStamp) {
        mCurrentPart = new GifPart();
        // The tag is one more than the last part's tag, so parts get 0, 1, 2 and so on, and a new
        // tag does not match an existing part after a removal.
        mCurrentPart.tag = getGifList().isEmpty() ? 0 : getGifList().getLast().tag + 1;
        // Unlike the build paths, this inserts File.separator: directory "/d", tag 2 and suffix
        // ".data" give "/d/2.data".
        mCurrentPart.filePath = mOutputDirectory + File.separator + mCurrentPart.tag + suffix;
        // Start and end are equal, so the new part's duration is 0 until endTime moves on.
        mCurrentPart.startTime = timeStamp;
        mCurrentPart.endTime = timeStamp;
        mCurrentPart.frameSize = mFrameSize;
        // Opens the file now; if that fails the stream stays null and the part's writeData ignores
        // data.
        mCurrentPart.buildFileOutput();
        getGifList().add(mCurrentPart);
        return mCurrentPart;
    }

    /**
     * Removes the part from the list and, if deleteFile is true, closes its stream and deletes its
     * file; the current part is left unchanged even if it was this one.
     */
    public void removePart(GifPart mediaPart, boolean deleteFile) {
        if (getGifList() != null) {
            getGifList().remove(mediaPart);
        }
        if (mediaPart != null) {
            if (deleteFile) {
                mediaPart.delete();
            }
            getGifList().remove(mediaPart);
        }
    }

    public GifPart getCurrentPart() {
        return mCurrentPart;
    }

    public void setCurrentPart(GifPart mCurrentPart) {
        this.mCurrentPart = mCurrentPart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mSrcPath);
        dest.writeString(mOutputDirectory);
        dest.writeLong(mFrameSize);
        dest.writeInt(delay);
        dest.writeString(text);
        dest.writeByte((byte) (hasChange ? 1 : 0));
        dest.writeByte((byte) (hasUpload ? 1 : 0));
        dest.writeString(face_resource_hash);
        // Parts are written last, matching where the Parcel constructor reads them.
        dest.writeTypedList(mGifList);
    }

    @Override
    public int getDuration() {
        int duration = 0;
        if (mGifList != null) {
            for (GifPart part : mGifList) {
                duration += part.getDuration();
            }
        }
        return duration;
    }

    @Override
    public LinkedList<IMediaPart> getIMedaParts() {
        // A new list on each call, so changing it does not affect mGifList.
        LinkedList list = new LinkedList();
        list.addAll(mGifList);
        return list;
    }

    public String getFace_resource_hash() {
        return face_resource_hash;
    }

    public void setFace_resource_hash(String face_resource_hash) {
        this.face_resource_hash = face_resource_hash;
    }

    public void setText(String text) {
        // Only a non-null value that differs counts as a change; storing null leaves both flags
        // alone.
        if (text != null && !text.equals(this.text)) {
            hasUpload = false;
            hasChange = true;
        }
        this.text = text;
    }

    public void setDelay(int delay) {
        // Same rule as setText: any different value marks a change.
        if (delay != this.delay) {
            hasUpload = false;
            hasChange = true;
        }
        this.delay = delay;
    }

    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }


    /**
     * Sets only hasUpload; hasChange stays until setHasChange is called.
     */
    public void uploaded() {
        this.hasUpload = true;
    }

    public boolean hasUpload() {
        return hasUpload;
    }

    public boolean hasChange() {
        return hasChange;
    }
}
