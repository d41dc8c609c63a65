/*
 * Models one recorded clip as a set of file paths plus timing, crop, cut and speed state, and
 * carries it through recording, editing and saving as a draft. While recording, prepare() opens
 * output streams, the write methods append encoded bytes and stop() closes them. Each edit reads
 * getInputPath() and writes getOutputPath(); done() then makes that output current, so PATH1 and
 * PATH2 take turns holding the newest result. finishEdit() and saveDraft() copy the newest result
 * to a fixed file and reset the edit chain. The Parcel constructor and writeToParcel must list
 * fields in the same order.
 */
package com.dalvatec.record.video.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvatec.camera.CameraPaths;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.dalvatec.utils.FileUtils;
import com.zaltatro.common.player.coolshotplayer.PlayController.VIDEO_SPEED;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MediaPart implements Parcelable, IMediaPart, Serializable, Cloneable {
    /**
     * PATH1 and PATH2 are the two edit outputs used in turn; both are rebuilt from mDir and tag by
     * createNewOutputPaths.
     */
    private String PATH1;
    private String PATH2;
    private String PATH_AFTER;

    public long timestamp;
    public int tag;
    /**
     * Every output path is built under this folder, so it must be set before createNewOutputPaths
     * runs.
     */
    public String mDir = CameraPaths.getDcimDir();//工程的文件夹目录

    public String sourceMediaPath;
    public String audioPath;
    public String tempMediaPath;
    public String tempAudioPath;
    private String outputPath;

    public int type = 0;

    public int duration;
    public int position;
    public int cameraId;
    public int yuvWidth;
    public int yuvHeight;
    public boolean remove;
    public long startTime;
    public long currentTime;
    public long endTime;
    /**
     * Volatile so a change made on one thread is seen by readers on other threads.
     */
    public volatile boolean recording;

    /**
     * Transient fields are left out of Java serialization and are also not written to the Parcel.
     */
    public transient Bitmap cover;
    public transient float scale;//画面缩放比
    public transient float cropX;
    public transient float cropY;
    public float width;
    public float height;
    public boolean isRevert;

    public boolean isCut;
    public int cutStartTime = -1;
    public int cutEndTime = -1;

    /**
     * Stored as a VIDEO_SPEED ordinal; getSpeedValue and getSpeed index values() with it, so it
     * must stay within the enum's range.
     */
    private int speed = VIDEO_SPEED.SPEED_NORMAL.ordinal();

    /**
     * Maps a VIDEO_SPEED ordinal to a playback factor from 0.5 to 2.0; SPEED_NORMAL and any
     * constant not listed keep 1.0, and an index outside values() throws
     * ArrayIndexOutOfBoundsException.
     */
    public static float getSpeedValue(int speed) {
        float speedValue = 1.0f;
        switch (VIDEO_SPEED.values()[speed]) {
            case SPEED_ONE_EIGHTH:
                speedValue = speedValue * 1 / 2;
                break;
            case SPEED_ONE_SIXTH:
                speedValue = speedValue * 5 / 8;
                break;
            case SPEED_QUARTER:
                speedValue = speedValue * 3 / 4;
                break;
            case SPEED_HALF:
                speedValue = speedValue * 7 / 8;
                break;
            case SPEED_DOUBLE:
                speedValue = speedValue * 5 / 4;
                break;
            case SPEED_FOUR_TIMES:
                speedValue = speedValue * 3 / 2;
                break;
            case SPEED_SIX_TIMES:
                speedValue = speedValue * 7 / 4;
                break;
            case SPEED_EIGHT_TIMES:
                speedValue = speedValue * 2;
                break;
        }
        return speedValue;
    }

    /**
     * Reverses getSpeedValue by rounding the factor up to the next listed step, e.g. 1.3 gives
     * SPEED_FOUR_TIMES, whose factor is 1.5; zero, negative values and anything above 2.0 fall
     * back to SPEED_NORMAL.
     */
    public static int getSpeedValueType(float speed) {
        if (speed > 0) {
            if (speed <= 0.5) {
                return VIDEO_SPEED.SPEED_ONE_EIGHTH.ordinal();
            } else if (speed <= 0.625) {
                return VIDEO_SPEED.SPEED_ONE_SIXTH.ordinal();
            } else if (speed <= 0.75) {
                return VIDEO_SPEED.SPEED_QUARTER.ordinal();
            } else if (speed <= 0.875) {
                return VIDEO_SPEED.SPEED_HALF.ordinal();
            } else if (speed <= 1) {
                return VIDEO_SPEED.SPEED_NORMAL.ordinal();
            } else if (speed <= 1.25) {
                return VIDEO_SPEED.SPEED_DOUBLE.ordinal();
            } else if (speed <= 1.5) {
                return VIDEO_SPEED.SPEED_FOUR_TIMES.ordinal();
            } else if (speed <= 1.75) {
                return VIDEO_SPEED.SPEED_SIX_TIMES.ordinal();
            } else if (speed <= 2.0) {
                return VIDEO_SPEED.SPEED_EIGHT_TIMES.ordinal();
            }
        }
        return VIDEO_SPEED.SPEED_NORMAL.ordinal();
    }

    public long teachVideoStartTime;

    @Override
    public boolean isRemove() {
        return remove;
    }

    public transient FileOutputStream mCurrentOutputVideo;
    public transient FileOutputStream mCurrentOutputAudio;

    /**
     * Output paths are derived from the default mDir, so a part made here writes its edits under
     * that folder until saveDraft moves it.
     */
    public MediaPart(int tag) {
        this.tag = tag;
        createNewOutputPaths(tag);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; transient fields come back at
     * their defaults.
     */
    protected MediaPart(Parcel in) {
        PATH1 = in.readString();
        PATH2 = in.readString();
        PATH_AFTER = in.readString();
        timestamp = in.readLong();
        tag = in.readInt();
        mDir = in.readString();
        sourceMediaPath = in.readString();
        audioPath = in.readString();
        tempMediaPath = in.readString();
        tempAudioPath = in.readString();
        outputPath = in.readString();
        type = in.readInt();
        duration = in.readInt();
        position = in.readInt();
        cameraId = in.readInt();
        yuvWidth = in.readInt();
        yuvHeight = in.readInt();
        remove = in.readByte() != 0;
        startTime = in.readLong();
        currentTime = in.readLong();
        endTime = in.readLong();
        recording = in.readByte() != 0;
        width = in.readFloat();
        height = in.readFloat();
        isRevert = in.readByte() != 0;
        isCut = in.readByte() != 0;
        cutStartTime = in.readInt();
        cutEndTime = in.readInt();
        speed = in.readInt();
        teachVideoStartTime = in.readLong();
    }

    public static final Creator<MediaPart> CREATOR = new Creator<MediaPart>() {
        @Override
        public MediaPart createFromParcel(Parcel in) {
            return new MediaPart(in);
        }

        @Override
        public MediaPart[] newArray(int size) {
            return new MediaPart[size];
        }
    };

    @Override
    public int getDuration() {
        // Falls back to the time elapsed since startTime while no positive duration is set, e.g.
        // startTime 1000 and currentTime 4500 give 3500.
        return duration > 0 ? duration : (int) (currentTime - startTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PATH1);
        dest.writeString(PATH2);
        dest.writeString(PATH_AFTER);
        dest.writeLong(timestamp);
        dest.writeInt(tag);
        dest.writeString(mDir);
        dest.writeString(sourceMediaPath);
        dest.writeString(audioPath);
        dest.writeString(tempMediaPath);
        dest.writeString(tempAudioPath);
        dest.writeString(outputPath);
        dest.writeInt(type);
        dest.writeInt(duration);
        dest.writeInt(position);
        dest.writeInt(cameraId);
        dest.writeInt(yuvWidth);
        dest.writeInt(yuvHeight);
        dest.writeByte((byte) (remove ? 1 : 0));
        dest.writeLong(startTime);
        dest.writeLong(currentTime);
        dest.writeLong(endTime);
        dest.writeByte((byte) (recording ? 1 : 0));
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeByte((byte) (isRevert ? 1 : 0));
        dest.writeByte((byte) (isCut ? 1 : 0));
        dest.writeInt(cutStartTime);
        dest.writeInt(cutEndTime);
        dest.writeInt(speed);
        dest.writeLong(teachVideoStartTime);
    }

    public String getInputPath() {
        // Gives the newest edit result if that file exists, otherwise the source file.
        return outputPath != null && new File(outputPath).exists() ? outputPath : sourceMediaPath;
    }

    public String getOutputPath() {
        // Picks whichever of PATH1 and PATH2 is not the current result, so an edit never writes
        // over its own input; with no result yet this is PATH1.
        return !PATH1.equals(outputPath) ? PATH1 : PATH2;
    }

    public void createNewOutputPaths(int tag) {
        PATH1 = mDir + File.separator + tag + "_1.mp4";
        PATH2 = mDir + File.separator + tag + "_2.mp4";
        PATH_AFTER = mDir + File.separator + tag + "_after.mp4";
    }

    /**
     * Reads getInputPath before outputPath is cleared, so the newest edit is what gets copied;
     * afterwards getInputPath returns PATH_AFTER.
     */
    public void finishEdit() {
        FileUtils.copyFile(getInputPath(), PATH_AFTER);
        sourceMediaPath = PATH_AFTER;
        outputPath = null;
    }

    /**
     * mDir is reassigned before createNewOutputPaths, so later edit outputs are created inside the
     * draft folder.
     */
    public void saveDraft(String projName) {
        //复制处理的视频到新的草稿目录下，并重置各种路径
        String draftDir = AppDirectory.INSTANCE.getDraftDir(projName);
        String draftName = draftDir + File.separator + tag + ".mp4";
        FileUtils.copyFile(getInputPath(), draftName);
        sourceMediaPath = draftName;
        outputPath = null;
        mDir = draftDir;
        createNewOutputPaths(tag);
    }

    public void delete() {
        // Removes the source, audio and temp files; PATH1, PATH2 and PATH_AFTER are removed only
        // when one of them is the source path.
        FileUtils.deleteFile(sourceMediaPath);
        FileUtils.deleteFile(audioPath);
        FileUtils.deleteFile(tempMediaPath);
        FileUtils.deleteFile(tempAudioPath);
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Call after an edit has written getOutputPath(): that file becomes current and the other one
     * is deleted. Starting with no result, the first edit writes PATH1, done deletes PATH2 and
     * sets PATH1; the next edit writes PATH2, done deletes PATH1.
     */
    public void done() {
        if (PATH1.equals(outputPath)) {
            new File(PATH1).delete();
            outputPath = PATH2;
        } else {
            new File(PATH2).delete();
            outputPath = PATH1;
        }
    }

    /**
     * An open failure becomes an IllegalStateException, so the caller learns of it before any
     * audio is written.
     */
    public void prepareAudio(){
        try {
            mCurrentOutputAudio = new FileOutputStream(audioPath);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void prepare() {
        try {
            // Truncates sourceMediaPath. A file that cannot be opened fails the part, rather than
            // leaving a null stream that drops every write.
            mCurrentOutputVideo = new FileOutputStream(sourceMediaPath);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Audio is opened only after the video stream has opened.
        prepareAudio();
    }

    /**
     * Bytes are dropped while no stream is open (before prepare or after stop), and write errors
     * are printed rather than raised.
     */
    public void writeVideoData(byte[] h264Data) {
        if (mCurrentOutputVideo != null) {
            try {
                mCurrentOutputVideo.write(h264Data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeAudioData(byte[] h264Data) {
        if (mCurrentOutputAudio != null) {
            try {
                mCurrentOutputAudio.write(h264Data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flushes and closes each stream, then nulls it, so later writes are dropped and a second call
     * does nothing.
     */
    public void stop() {
        if (mCurrentOutputVideo != null) {
            try {
                mCurrentOutputVideo.flush();
                mCurrentOutputVideo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCurrentOutputVideo = null;
        }
        if (mCurrentOutputAudio != null) {
            try {
                mCurrentOutputAudio.flush();
                mCurrentOutputAudio.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCurrentOutputAudio = null;
        }
    }

    /**
     * Rescales duration from the old factor to the new one, so this.speed is assigned only
     * afterwards. For example, 8000 at factor 1.0 set to factor 2.0 gives 1.0 * (8000 / 2.0) =
     * 4000; setting it back gives 2.0 * (4000 / 1.0) = 8000.
     */
    public void setSpeed(int speed) {
        float speedValue = getSpeedValue(this.speed);
        float newSpeedValue = getSpeedValue(speed);
        duration = (int) (speedValue * (duration / newSpeedValue));
        this.speed = speed;
    }

    public VIDEO_SPEED getSpeed() {
        return VIDEO_SPEED.values()[speed];
    }
}
