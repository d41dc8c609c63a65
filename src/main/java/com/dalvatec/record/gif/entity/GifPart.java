/*
 * Represents one recorded segment whose file buildFileOutput opens, writeData appends to, stop
 * closes and delete closes and removes. The stream is transient and is not parceled, so a copy
 * rebuilt from a Parcel or from Java serialization has no stream, and writeData does nothing on it
 * until buildFileOutput runs again.
 */
package com.dalvatec.record.gif.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvatec.record.video.entity.IMediaPart;
import com.dalvatec.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 视频片段
 */
public class GifPart implements Parcelable, IMediaPart,Serializable {
    public int tag;
    public transient FileOutputStream mCurrentOutput;
    public long startTime = 0L, endTime = 0L;
    public String filePath;
    public int duration;
    /**
     * Set when a write failed and the file was deleted; reported through isRemove.
     */
    public boolean remove;

    public long frameSize;
    public int speed;

    public GifPart() {
    }

    public void buildFileOutput() {
        try {
            mCurrentOutput = new FileOutputStream(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * After an IO failure the stream is closed and nulled and the file deleted, so every later
     * write is skipped.
     */
    public void writeData(byte[] jpeg) {
        if (mCurrentOutput != null) {
            try {
                mCurrentOutput.write(jpeg);
            } catch (IOException e) {
                e.printStackTrace();
                delete();
                remove = true;
            }
        }
    }

    public void stop() {
        if (mCurrentOutput != null) {
            try {
                mCurrentOutput.flush();
                mCurrentOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulled so a second stop or delete does not close the stream again.
            mCurrentOutput = null;
        }
    }

    public void delete() {
        stop();
        FileUtils.deleteFile(filePath);
    }

    /**
     * Field order must match writeToParcel.
     */
    protected GifPart(Parcel in) {
        tag = in.readInt();
        speed = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readInt();
        remove = in.readByte() != 0;
        frameSize = in.readLong();
        filePath = in.readString();
    }

    public static final Creator<GifPart> CREATOR = new Creator<GifPart>() {
        @Override
        public GifPart createFromParcel(Parcel in) {
            return new GifPart(in);
        }

        @Override
        public GifPart[] newArray(int size) {
            return new GifPart[size];
        }
    };

    @Override
    public int getDuration() {
        // Computed from the timestamps rather than the duration field, with the long difference
        // cast to int.
        return (int) (endTime - startTime);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tag);
        dest.writeInt(speed);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(duration);
        dest.writeByte(((byte) (remove ? 1 : 0)));
        dest.writeLong(frameSize);
        dest.writeString(filePath);
    }

    @Override
    public boolean isRemove() {
        return remove;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
