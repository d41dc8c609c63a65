/*
 * Models a recording project as an ordered LinkedList of MediaPart segments, plus output file
 * paths derived from a key and an output directory. Each buildMediaPart variant appends a part
 * whose position is the total duration of the earlier parts, and makes it the current part.
 * getDuration and getCutDuration sum over the list, and getConcatPCM and getConcatYUV join part
 * paths into one input string for merging. getOutputVideoPath hands out one of two alternating
 * file names as a temp path; done or speedDone then promote it to the output path and delete the
 * previous output. saveDraft copies the files into the key's draft directory, repoints the paths
 * there and writes the object as JSON. The state also travels through Parcelable, where the read
 * order must match writeToParcel.
 */
package com.dalvatec.record.video.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zaltatro.dalvatec.storage.AppDirectory;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.utils.FileUtils;
import com.dalvatec.utils.JsonUtils;
import com.dalvatec.utils.StringUtils;
import com.zaltatro.common.player.coolshotplayer.PlayController;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

public class MediaObject implements Parcelable, IMediaObject, Serializable, Cloneable {

    public static final int MEDIA_PART_TYPE_RECORD = 0;//直接录制

    public static final int MEDIA_PART_TYPE_IMPORT_VIDEO = 1;//导入模板或相册
    public static final int MEDIA_PART_TYPE_IMPORT_IMAGE = 2;//导入图片

    public static final int MEDIA_PART_TYPE_RECORD_MP4 = 3;//录制的片段是MP4格式
    public static final int MEDIA_PART_TYPE_IMPORT_VIDEO_ONLINE = 4;//导入ts

    public static final int MEDIA_LIMIT_TIME = 500;//裁切最小时间


    /**
     * Alternating output suffixes appended to the key; getOutputVideoPath picks whichever differs
     * from the current output.
     */
    private static final String PATH_1 = "_dalvatec_1.mp4";
    private static final String PATH_2 = "_dalvatec_2.mp4";

    /**
     * Part most recently built; it is transient and is not written to the parcel, so after a
     * restore getCurrentPart falls back to the last list entry.
     */
    public transient volatile MediaPart mCurrentPart;

    /**
     * Base directory for every derived path; saveDraft replaces it with the draft directory.
     */
    private String mOutputDirectory;
    private String mOutputVideoPath;
    private String mSourceVideoPath;
    /**
     * Path last handed out by getOutputVideoPath; done or speedDone move it into mOutputVideoPath
     * and clear it.
     */
    private String mTempVideoPath;
    private String mOutputVideoFramePath;
    private String mOutputVideoThumbPath;
    private String mOutputVideoReversPath;
    private String mOutputVideoGifPath;
    /**
     * Used in every derived file name; getKey falls back to the output directory's name when this
     * is empty.
     */
    private String mKey;
    private int mMediaType;
    /**
     * Set to 10000 by each non-parcel constructor and read from the parcel otherwise;
     * setMaxDuration ignores values below 1000.
     */
    private int mMaxDuration;
    public long start_time;//总片段开始时间
    public long end_time;//总片段结束时间

    private SongInfoForRecord songInfo;//音频信息

    public int cropX;
    public int cropY;

    public int videoWidth;// 截取的视频宽度、高度
    public int videoHeight;

    public String authorName;//发布者姓名

    public String audioName;//音频名称
    public String audioId;//音频ID
    public String audioSizableCover;//音频封面

    public String face_resource_hash;//当前使用的特效 hash
    public int record_mode;

    public int audio_type = 1; // 音频类型


    public boolean hasTemplateVideo;//是否有模版视频

    public boolean needAttachSong;//是否需要合成音乐
    /**
     * Stored as an ordinal of PlayController.VIDEO_SPEED and turned back by getSpeed, so parcelled
     * or saved objects depend on that enum's order staying stable.
     */
    private int mSpeed = PlayController.VIDEO_SPEED.SPEED_NORMAL.ordinal();//播放速度

    public boolean needUpdateThumb = false;//删除某一段后，是否封面需要更新

    public boolean isSegment;//是否是段拍

    public int volumeVoice = 5;
    public int volumeMu = -10;

    /**
     * Parts in play order; positions, the preparedMediaObject timeline and both concat strings
     * follow this order.
     */
    public LinkedList<MediaPart> mediaList;

    public int talkId;//话题id
    public String talkTitle; //话题


    /**
     * Leaves the key, the output directory and every path null until they are set later.
     */
    public MediaObject() {
        mMediaType = 0;
        mMaxDuration = 10000;
        mediaList = new LinkedList<>();
    }

    /**
     * Uses outputDirectory as given: key "k" and directory "/d" give source "/d/k.mp4", frame
     * "/d/k_frame.jpg", thumb "/d/k_thumb.jpg" and gif "/d/k.gif". mOutputVideoPath stays null
     * until done or speedDone.
     */
    public MediaObject(String key, String outputDirectory) {
        mMediaType = 0;
        mMaxDuration = 10000;
        mediaList = new LinkedList<>();
        this.mKey = key;
        this.mOutputDirectory = outputDirectory;
        mSourceVideoPath = mOutputDirectory + File.separator + mKey + ".mp4";
        mOutputVideoFramePath = mOutputDirectory + File.separator + mKey + "_frame.jpg";
        mOutputVideoThumbPath = mOutputDirectory + File.separator + mKey + "_thumb.jpg";
        mOutputVideoGifPath = mOutputDirectory + File.separator + mKey + ".gif";
        mMaxDuration = 10000;
    }

    /**
     * Takes the directory first and appends the key to it with no separator, so the directory
     * needs a trailing separator: ("/d/", "k", t) gives directory "/d/k" and source "/d/k/k.mp4".
     * Only this constructor sets mMediaType from an argument.
     */
    public MediaObject(String outputDirectory, String key, int mediaType) {
        mMediaType = 0;
        mMaxDuration = 10000;
        mediaList = new LinkedList<>();
        this.mKey = key;
        this.mOutputDirectory = outputDirectory + mKey;
        mSourceVideoPath = mOutputDirectory + File.separator + mKey + ".mp4";
        mOutputVideoFramePath = mOutputDirectory + File.separator + mKey + "_frame.jpg";
        mOutputVideoThumbPath = mOutputDirectory + File.separator + mKey + "_thumb.jpg";
        mOutputVideoGifPath = mOutputDirectory + File.separator + mKey + ".gif";
        mMaxDuration = 10000;
        mMediaType = mediaType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one place without the other shifts every later value.
     */
    protected MediaObject(Parcel in) {
        mMediaType = in.readInt();
        mMaxDuration = in.readInt();
        mOutputDirectory = in.readString();
        mOutputVideoPath = in.readString();
        mTempVideoPath = in.readString();
        mSourceVideoPath = in.readString();
        mOutputVideoFramePath = in.readString();
        mOutputVideoThumbPath = in.readString();
        mOutputVideoReversPath = in.readString();
        mOutputVideoGifPath = in.readString();
        mKey = in.readString();
        start_time = in.readLong();
        end_time = in.readLong();
        this.songInfo = in.readParcelable(SongInfoForRecord.class.getClassLoader());
        // No other constructor runs here and the field has no initializer, so the list must be
        // created before readTypedList fills it.
        if (mediaList == null) {
            mediaList = new LinkedList<>();
        }
        in.readTypedList(mediaList, MediaPart.CREATOR);
        cropX = in.readInt();
        cropY = in.readInt();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        authorName = in.readString();
        audioName = in.readString();
        audioId = in.readString();
        audioSizableCover = in.readString();
        face_resource_hash = in.readString();
        record_mode = in.readInt();
        audio_type = in.readInt();
        needAttachSong = in.readByte() != 0;
        mSpeed = in.readInt();
        needUpdateThumb = in.readByte() != 0;
        isSegment = in.readByte() != 0;
        volumeVoice = in.readInt();
        volumeMu = in.readInt();
        hasTemplateVideo = in.readByte() != 0;
        talkId = in.readInt();
        talkTitle = in.readString();
    }

    /**
     * 检查MediaPart的文件是否存在
     *
     * @param mediaObject
     * @return true在，false不在
     */
    public static boolean check(MediaObject mediaObject) {
        LinkedList<MediaPart> mediaParts = mediaObject.mediaList;
        // getInputVideoPath falls back to the source path when no output file exists, so this
        // checks whichever video is in use.
        File oFile = new File(mediaObject.getInputVideoPath());

        if (oFile.exists()) {
            File pFile;
            // Returns false on the first missing part file; with no parts, the video file alone
            // decides.
            for (MediaPart mediaPart : mediaParts) {
                pFile = new File(mediaPart.getInputPath());
                if (!pFile.exists()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }


    }

    /**
     * Same location that saveDraft writes its JSON to: the key's draft directory plus a file named
     * exactly the key, with no extension.
     */
    public static String getDraftJsonPath(String key) {
        return AppDirectory.INSTANCE.getDraftDir(key) + File.separator + key;
    }

    /**
     * 预处理media 信息，用于播放器集成 需要。
     *
     * @param mediaObject
     */
    public static void preparedMediaObject(MediaObject mediaObject) {
        // Lays parts end to end on one timeline, e.g. durations 3000 and 2000 give 0–3000 and
        // 3000–5000. This overwrites startTime, which some build methods set to a wall-clock time.
        if (mediaObject == null || mediaObject.mediaList == null) {
            return;
        }

        int itemPosition = 0;

        for (MediaPart part : mediaObject.mediaList) {
            part.startTime = itemPosition;
            part.endTime = part.startTime + part.duration;
            itemPosition += part.duration;
        }
    }

    /**
     * Appends a new recording part, built with the current list size, and makes it current. Its
     * media and audio files are named from the part's tag with .v and .a in the output directory,
     * and startTime is the current wall-clock time.
     */
    public MediaPart buildMediaPart(int cameraType) {
        mCurrentPart = new MediaPart(mediaList.size());
        // Computed before the add, so it sums only the parts already present.
        mCurrentPart.position = getDuration();
        mCurrentPart.sourceMediaPath = mOutputDirectory + File.separator + mCurrentPart.tag + ".v";
        mCurrentPart.audioPath = mOutputDirectory + File.separator + mCurrentPart.tag + ".a";
        mCurrentPart.cameraId = cameraType;
        mCurrentPart.prepare();
        mCurrentPart.recording = true;
        mCurrentPart.startTime = System.currentTimeMillis();
        mCurrentPart.type = 1;

        mediaList.add(mCurrentPart);

        return mCurrentPart;

    }

    /**
     * Like the one-argument form, but it creates the output directory if needed, takes the media
     * suffix and start time from the caller, and skips prepare(). mkdir creates only the last
     * directory level, so the parent must already exist.
     */
    public MediaPart buildMediaPart(int cameraType, String suffix, long startTime) {
        mCurrentPart = new MediaPart(mediaList.size());
        mCurrentPart.position = getDuration();
        File fileDir = new File(mOutputDirectory);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        mCurrentPart.sourceMediaPath = mOutputDirectory + File.separator + mCurrentPart.tag + suffix;
        mCurrentPart.audioPath = mOutputDirectory + File.separator + mCurrentPart.tag + ".a";
        mCurrentPart.recording = true;
        mCurrentPart.cameraId = cameraType;
        mCurrentPart.startTime = startTime;
        mCurrentPart.type = 1;

        mediaList.add(mCurrentPart);

        return mCurrentPart;
    }

    /**
     * Registers an existing file of known length as a part: its timeline and its cut range both
     * cover 0 to duration. The recording flag is not set, and type is stored as given.
     */
    public MediaPart buildMediaPart(String sourcePath, int duration, int type) {
        mCurrentPart = new MediaPart(mediaList.size());
        mCurrentPart.position = getDuration();
        mCurrentPart.sourceMediaPath = sourcePath;
        mCurrentPart.audioPath = mOutputDirectory + File.separator + mCurrentPart.tag + ".a";
        mCurrentPart.duration = duration;
        mCurrentPart.startTime = 0;
        mCurrentPart.endTime = duration;
        mCurrentPart.cutStartTime = 0;
        mCurrentPart.cutEndTime = duration;
        mCurrentPart.type = type;

        mediaList.add(mCurrentPart);

        return mCurrentPart;
    }

    /**
     * Appends a recording part backed by a .ts file in the output directory; startTime comes from
     * the caller while timestamp records the creation time.
     */
    public MediaPart buildMediaPartOnline(long startTime) {
        mCurrentPart = new MediaPart(mediaList.size());
        mCurrentPart.position = getDuration();
        mCurrentPart.sourceMediaPath = mOutputDirectory + File.separator + mCurrentPart.tag + ".ts";
        mCurrentPart.audioPath = mOutputDirectory + File.separator + mCurrentPart.tag + ".a";
        mCurrentPart.recording = true;
        mCurrentPart.startTime = startTime;
        mCurrentPart.type = MEDIA_PART_TYPE_IMPORT_VIDEO_ONLINE;
        mCurrentPart.timestamp = System.currentTimeMillis();

        mediaList.add(mCurrentPart);

        return mCurrentPart;
    }

    /**
     * Stops and deletes each non-null part before emptying the list and dropping the current part.
     */
    public void clear() {
        if (mediaList != null) {
            for (MediaPart part : mediaList) {
                if (part != null) {
                    part.stop();
                    part.delete();
                }
            }
            mediaList.clear();
            mCurrentPart = null;
        }
    }

    @Override
    public MediaObject clone() {
        MediaObject cloneObject = null;
        try {
            cloneObject = (MediaObject) super.clone();
            cloneObject.mediaList = new LinkedList<>();
            cloneObject.mCurrentPart = null;
            MediaPart current = this.mCurrentPart;
            for (MediaPart part : this.mediaList) {
                MediaPart partClone = (MediaPart) part.clone();
                cloneObject.mediaList.add(partClone);
                if (part == current) {
                    cloneObject.mCurrentPart = partClone;
                }
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Promotes the path from the last getOutputVideoPath call to the output path, deletes the
     * previous output file if it exists, then calls finishEdit on every part. Without a prior
     * getOutputVideoPath call the temp path is null, so the output path becomes null.
     */
    public void done() {

        String lastVideoPath = mOutputVideoPath;

        mOutputVideoPath = mTempVideoPath;
        mTempVideoPath = null;

        if (lastVideoPath != null) {
            File lastVideoFile = new File(lastVideoPath);
            if (lastVideoFile.exists()) {
                lastVideoFile.delete();
            }
        }
        if (songInfo != null) {

        }

        for (MediaPart part : this.mediaList) {
            part.finishEdit();
        }
    }

    public int getAudio_type() {
        return audio_type;
    }

    /**
     * 获取所有音频音频拼接,用于合成音频
     *
     * @return
     */
    public String getConcatPCM() {
        // Joins each part's audio path, preferring tempAudioPath when it is non-empty. One part
        // gives its path alone; several give e.g. "concat:/d/0.a|/d/1.a"; an empty or null list
        // gives "".
        StringBuilder builder = new StringBuilder();
        if (mediaList != null && mediaList.size() > 0) {

            if (mediaList.size() == 1) {

                if (!StringUtils.isEmpty(mediaList.get(0).tempAudioPath)) {
                    builder.append(mediaList.get(0).tempAudioPath);
                } else {
                    builder.append(mediaList.get(0).audioPath);
                }
            } else {

                builder.append("concat:");
                int count = mediaList.size();
                for (int i = 0; i < count; i++) {
                    MediaPart part = mediaList.get(i);
                    if (!StringUtils.isEmpty(part.tempAudioPath)) {
                        builder.append(part.tempAudioPath);
                    } else {
                        builder.append(part.audioPath);
                    }
                    if (i + 1 < count) {
                        builder.append("|");
                    }
                }
            }
        }

        return builder.toString();
    }

    /**
     * 获取所有视频视频拼接,用于合成视频
     *
     * @return
     */
    public String getConcatYUV() {
        // Same shape as getConcatPCM but for video, preferring tempMediaPath over sourceMediaPath.
        StringBuilder builder = new StringBuilder();
        if (mediaList != null && mediaList.size() > 0) {

            if (mediaList.size() == 1) {

                if (!StringUtils.isEmpty(mediaList.get(0).tempMediaPath)) {
                    builder.append(mediaList.get(0).tempMediaPath);
                } else {
                    builder.append(mediaList.get(0).sourceMediaPath);
                }
            } else {

                builder.append("concat:");
                int count = mediaList.size();
                for (int i = 0; i < count; i++) {
                    MediaPart part = mediaList.get(i);
                    if (!StringUtils.isEmpty(part.tempMediaPath)) {
                        builder.append(part.tempMediaPath);

                    } else {
                        builder.append(part.sourceMediaPath);
                    }
                    if (i + 1 < count) {
                        builder.append("|");
                    }
                }
            }
        }

        return builder.toString();
    }

    public String getCoverGifPath() {
        return mOutputVideoGifPath;
    }

    public String getCoverJpgPath() {
        return mOutputVideoThumbPath;
    }

    /**
     * Returns the current part's tag, or 0 when the list is empty and no part is current.
     */
    public int getCurrentIndex() {
        MediaPart part = getCurrentPart();
        if (part == null) {
            return 0;
        }

        return part.tag;
    }

    /**
     * When none is set, uses the last part and caches it in mCurrentPart, which covers objects
     * restored from a parcel.
     */
    public MediaPart getCurrentPart() {

        if (mCurrentPart != null) {
            return mCurrentPart;
        }

        if (mediaList != null && mediaList.size() > 0) {
            mCurrentPart = mediaList.get(mediaList.size() - 1);
        }

        return mCurrentPart;
    }

    /**
     * Sums each part's getDuration(); the build methods use this for a new part's position.
     */
    @Override
    public int getDuration() {
        int duration = 0;
        if (mediaList != null) {
            for (MediaPart part : mediaList) {
                duration += part.getDuration();
            }
        }

        return duration;
    }

    /**
     * 获取裁切后总共时间
     *
     * @return
     */
    public int getCutDuration() {
        // Uses each part's cut range instead of getDuration(), e.g. cuts 0–3000 and 500–2000 give
        // 4500.
        int duration = 0;
        if (mediaList != null) {
            for (MediaPart part : mediaList) {
                duration += (part.cutEndTime - part.cutStartTime);
            }
        }

        return duration;
    }

    @Override
    public LinkedList<IMediaPart> getIMedaParts() {
        LinkedList<IMediaPart> parts = new LinkedList<>();
        parts.addAll(mediaList);

        return parts;
    }

    public String getInputVideoPath() {
        String videoPath = mOutputVideoPath;
        Log.e("z", "mOutputVideoPath");
        // Prefers the merged output from done or speedDone while its file exists; otherwise
        // getSourceVideoPath supplies the path, rebuilding it if empty.
        if (videoPath == null || !new File(videoPath).exists()) {
            videoPath = getSourceVideoPath();
        }
        return videoPath;
    }

    public String getKey() {
        // Without a key, takes the last segment of the output directory's name and keeps it.
        if (StringUtils.isEmpty(mKey)) {
            File outPutDirectory = new File(mOutputDirectory);
            mKey = outPutDirectory.getName();
        }
        return mKey;
    }

    public MediaPart getLastPart() {
        if (mediaList != null && mediaList.size() > 0) {
            return mediaList.get(mediaList.size() - 1);
        }

        return null;
    }

    public int getMaxDuration() {
        return mMaxDuration;
    }

    public LinkedList<MediaPart> getMediaParts() {
        return mediaList;
    }

    public String getOutputDirectory() {
        return mOutputDirectory;
    }

    public String getOutputVideoFramePath() {
        return mOutputVideoFramePath;
    }

    /**
     * Picks the name that differs from the current output: "k_dalvatec_1.mp4" leads to
     * "k_dalvatec_2.mp4", anything else leads to _1. It also sets mTempVideoPath for done or
     * speedDone.
     */
    public String getOutputVideoPath() {
        if (mOutputVideoPath != null && mOutputVideoPath.endsWith(PATH_1)) {
            return makeVideoOutputPath(PATH_2);
        }
        return makeVideoOutputPath(PATH_1);
    }

    private String makeVideoOutputPath(String suffix) {
        // Overwrites any earlier temp path that was never promoted; only the latest one is
        // promoted by done or speedDone.
        mTempVideoPath = mOutputDirectory + File.separator + mKey + suffix;
        return mTempVideoPath;
    }

    public MediaPart getPart(int positon) {
        // Returns null while no part is current or the index is at or past the end; a negative
        // index reaches LinkedList.get, which throws.
        if (mCurrentPart == null || positon >= mediaList.size()) {
            return null;
        }

        return mediaList.get(positon);
    }

    public SongInfoForRecord getSongInfo() {
        return songInfo;
    }

    /**
     * 设置音频信息
     *
     * @param songInfo
     */
    public void setSongInfo(SongInfoForRecord songInfo) {
        this.songInfo = songInfo;
    }

    public String getSourceVideoPath() {
        // Rebuilds <dir>/<key>.mp4 when empty and stores it for later calls.
        if (StringUtils.isEmpty(mSourceVideoPath)) {
            mSourceVideoPath = mOutputDirectory + File.separator + mKey + ".mp4";
        }
        return mSourceVideoPath;
    }

    public PlayController.VIDEO_SPEED getSpeed() {
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        return PlayController.VIDEO_SPEED.values()[mSpeed];
    }

    public String getVideoReversPath() {
        // Computed on each call with no separator before "reverse", e.g. directory "/d" and key
        // "k" give "/d/kreverse.mp4".
        return mOutputDirectory + File.separator + mKey + "reverse.mp4";
    }

    /**
     * Removes the part from the list, stops it and deletes it only when removeFile is true; a null
     * part returns after the first removal attempt.
     */
    public void removePart(MediaPart part, boolean removeFile) {

        if (mediaList != null) {
            mediaList.remove(part);
        }

        if (part == null)
            return;

        part.stop();

        if (removeFile) {
            part.delete();
        }

        mediaList.remove(part);

    }

    public void saveDraft() {
        saveDraft(false);
    }

    /**
     * Each part saves its own draft first. The video and the gif, thumbnail and frame images are
     * then copied under fixed names into the key's draft directory, and the paths are repointed to
     * the copies before the object is written as JSON.
     */
    public void saveDraft(boolean hasReverseVideo) {

        for (MediaPart part : mediaList) {

            part.saveDraft(mKey);

        }

        String draftDir = AppDirectory.INSTANCE.getDraftDir(mKey);
        String videoPath = draftDir + File.separator + mKey + ".mp4";
        String coverJpgPath = draftDir + File.separator + mKey + "_frame.jpg";
        String coverCutJpgPath = draftDir + File.separator + mKey + "_thumb.jpg";
        String coverGifPath = draftDir + File.separator + mKey + ".gif";

        if (hasReverseVideo) {
            // When hasReverseVideo is true the reversed file becomes the draft video instead of
            // the current input video.
            FileUtils.copyFile(getVideoReversPath(), videoPath); //复制视频
        } else {
            FileUtils.copyFile(getInputVideoPath(), videoPath); //复制视频
        }

        // Paths are repointed only after the copy above, because getInputVideoPath reads
        // mOutputVideoPath; clearing it makes later reads use the copied source video.
        this.mOutputDirectory = draftDir;
        this.mOutputVideoPath = null;
        this.mSourceVideoPath = videoPath;

        String jsonPath = draftDir + File.separator + mKey;

        // Each image is copied from its current path before the field is set to the draft copy;
        // swapping those two steps would copy the file onto itself.
        FileUtils.copyFile(getCoverGifPath(), coverGifPath);
        this.mOutputVideoGifPath = coverGifPath;

        FileUtils.copyFile(getCoverJpgPath(), coverCutJpgPath);
        this.mOutputVideoThumbPath = coverCutJpgPath;

        FileUtils.copyFile(getOutputVideoFramePath(), coverJpgPath);
        this.mOutputVideoFramePath = coverJpgPath;


        // Written after every path points into the draft directory, so a reloaded draft refers to
        // the copies.
        FileUtils.writeText(jsonPath, JsonUtils.toJson(this), false); //分段合成草稿
    }

    /**
     * Values below 1000 keep the previous limit, e.g. 800 leaves 10000 in place.
     */
    public void setMaxDuration(int mMaxDuration) {
        if (mMaxDuration < 1000)
            return;
        this.mMaxDuration = mMaxDuration;
    }

    public void setOutputVideoFramePath(String path) {
        this.mOutputVideoFramePath = path;
    }

    /**
     * Stores the ordinal and pushes it to every existing part; parts added later do not receive it
     * from this call.
     */
    public void setSpeed(PlayController.VIDEO_SPEED video_speed) {
        this.mSpeed = video_speed.ordinal();
        for (MediaPart part : mediaList) {
            part.setSpeed(this.mSpeed);//设置播放片段的播放速度
        }
    }

    /**
     * Same promotion and deletion of the previous output as done, but part edits are not finished;
     * instead needAttachSong is set whenever a song is present.
     */
    public void speedDone() {
        String lastVideoPath = mOutputVideoPath;

        mOutputVideoPath = mTempVideoPath;
        mTempVideoPath = null;

        if (lastVideoPath != null) {
            File lastVideoFile = new File(lastVideoPath);
            if (lastVideoFile.exists()) {
                lastVideoFile.delete();
            }
        }
        if (songInfo != null) {
            this.needAttachSong = true;
        }
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        if (mediaList != null) {

            stringBuffer.append("[" + mediaList.size() + "]");

            for (MediaPart part : mediaList) {
                stringBuffer.append(part.sourceMediaPath + ":" + part.duration + "\n");
            }
        }

        return stringBuffer.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediaType);
        dest.writeInt(mMaxDuration);
        dest.writeString(mOutputDirectory);
        dest.writeString(mOutputVideoPath);
        dest.writeString(mTempVideoPath);
        dest.writeString(mSourceVideoPath);
        dest.writeString(mOutputVideoFramePath);
        dest.writeString(mOutputVideoThumbPath);
        dest.writeString(mOutputVideoReversPath);
        dest.writeString(mOutputVideoGifPath);
        dest.writeString(mKey);
        dest.writeLong(start_time);
        dest.writeLong(end_time);
        dest.writeParcelable(songInfo, flags);
        dest.writeTypedList(mediaList);
        dest.writeInt(cropX);
        dest.writeInt(cropY);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeString(authorName);
        dest.writeString(audioName);
        dest.writeString(audioId);
        dest.writeString(audioSizableCover);
        dest.writeString(face_resource_hash);
        dest.writeInt(record_mode);
        dest.writeInt(audio_type);
        dest.writeByte((byte) (needAttachSong ? 1 : 0));
        dest.writeInt(mSpeed);
        dest.writeByte((byte) (needUpdateThumb ? 1 : 0));
        dest.writeByte((byte) (isSegment ? 1 : 0));
        dest.writeInt(volumeVoice);
        dest.writeInt(volumeMu);
        dest.writeByte((byte) (hasTemplateVideo ? 1 : 0));
        dest.writeInt(talkId);
        dest.writeString(talkTitle);
    }

    /**
     * Required by Parcelable; rebuilds an object through the Parcel constructor.
     */
    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
}
