/*
 * Holds the fields of one video record, including counts, cover images, publisher details and
 * comment data, and carries it between Android components as a Parcelable. The parcel constructor
 * and writeToParcel must keep the same field order, because a Parcel is read back in the sequence
 * it was written. Identity rests only on video_id through equals and hashCode, so lists and sets
 * treat two objects with the same id as one video.
 */
package com.zaltatro.dalvatec.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dalvatec.home.entity.CommentListInfo;
import com.zaltatro.framework.lyric.LyricData;

public class VideoInfo implements Parcelable, Attention {

    public int status;
    public CommentInfo hot_comment;
    public int audio_id;
    public String audio_name;
    public String weight;
    public String video_url;
    public int video_type;
    public int like_status;
    public String nickname;
    public long created_at;
    public String cover_url;
    public String cover_thumb_url;
    public String content;
    public String logo_image_addr;
    public String tag_id;
    public String tag_name;
    public int video_id;
    public int publisher_id;
    public int like_cnt;
    public int total_comment;
    public int collect_num;
    public int share_num;
    public String video_hash;
    public int is_collect;
    public int is_noticed;

    public ResultUserInfo.data account;

    public String hash_128;
    public String file_name;
    public String lyricStr;
    public int change_rate;
    public float rate;

    public int lrc_start;
    public int lrc_end;
    public LyricData lyricData;
    public String sizable_cover;
    public String video_gif;
    public String play_cnt;
    public String author_name;
    public CommentList comment_list;

    /**
     * volatile makes a write on one thread visible to reads on others; in a parcel it travels as a
     * single byte, 1 for true and 0 for false.
     */
    public volatile boolean isChecked;
    public int excellent;
    public String label;
    public String video_frame;
    public int default_video;
    public int other_share;

    /**
     * Non-static inner class, so creating an instance needs an enclosing VideoInfo; it is not
     * written to the parcel.
     */
    public class CommentList {
        public CommentListInfo new_comment;
        public CommentListInfo hot_comment;
    }

    public VideoInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or inserting one read
     * shifts every later value, for example a string read where an int was written. Fields not
     * read here, such as account, lyricData, comment_list, rate and excellent, come back with Java
     * defaults (null, 0, 0f) after a round trip.
     */
    protected VideoInfo(Parcel in) {
        status = in.readInt();
        // CommentInfo's class loader is needed to rebuild the nested Parcelable; a null written by
        // writeParcelable reads back as null.
        hot_comment = in.readParcelable(CommentInfo.class.getClassLoader());
        audio_id = in.readInt();
        audio_name = in.readString();
        weight = in.readString();
        video_url = in.readString();
        video_type = in.readInt();
        like_status = in.readInt();
        nickname = in.readString();
        created_at = in.readLong();
        cover_url = in.readString();
        cover_thumb_url = in.readString();
        content = in.readString();
        logo_image_addr = in.readString();
        tag_id = in.readString();
        video_id = in.readInt();
        publisher_id = in.readInt();
        like_cnt = in.readInt();
        total_comment = in.readInt();
        collect_num = in.readInt();
        share_num = in.readInt();
        is_collect = in.readInt();
        is_noticed = in.readInt();
        video_hash = in.readString();
        sizable_cover = in.readString();
        video_gif = in.readString();
        play_cnt = in.readString();
        author_name = in.readString();
        isChecked = in.readByte() != 0;
        label = in.readString();
        tag_name = in.readString();
        video_frame = in.readString();
        default_video = in.readInt();
        other_share = in.readInt();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays when a
     * VideoInfo[] is unparceled.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoInfo videoInfo = (VideoInfo) o;

        // Only video_id is compared: two objects with video_id 42 but like_cnt 3 and 10 are equal,
        // so they match each other in contains, indexOf and sets.
        return video_id == videoInfo.video_id;

    }

    @Override
    public int hashCode() {
        // Returns video_id itself, which keeps equal ids at equal hashes as equals requires.
        return video_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the parcel constructor; a new field has to go in at the same
        // position in both.
        dest.writeInt(status);
        dest.writeParcelable(hot_comment, flags);
        dest.writeInt(audio_id);
        dest.writeString(audio_name);
        dest.writeString(weight);
        dest.writeString(video_url);
        dest.writeInt(video_type);
        dest.writeInt(like_status);
        dest.writeString(nickname);
        dest.writeLong(created_at);
        dest.writeString(cover_url);
        dest.writeString(cover_thumb_url);
        dest.writeString(content);
        dest.writeString(logo_image_addr);
        dest.writeString(tag_id);
        dest.writeInt(video_id);
        dest.writeInt(publisher_id);
        dest.writeInt(like_cnt);
        dest.writeInt(total_comment);
        dest.writeInt(collect_num);
        dest.writeInt(share_num);
        dest.writeInt(is_collect);
        dest.writeInt(is_noticed);
        dest.writeString(video_hash);
        dest.writeString(sizable_cover);
        dest.writeString(video_gif);
        dest.writeString(play_cnt);
        dest.writeString(author_name);
        // The flag is sent as a byte, which the constructor turns back into a boolean with != 0.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(label);
        dest.writeString(tag_name);
        dest.writeString(video_frame);
        dest.writeInt(default_video);
        dest.writeInt(other_share);
    }
}
