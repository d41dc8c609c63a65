/*
 * Bundles the fields of one accompaniment track so the record can be passed through an Android
 * Parcel between components. writeToParcel writes the 24 fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Nothing checks field
 * names or types in the stream, so the read and write sequences must stay matched field for field.
 * All fields are public and mutable, and the no-argument constructor leaves them at Java defaults
 * (null strings, zero numbers).
 */
package com.zaltatro.dalvatec.music_library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 伴奏音乐
 */

public class AccompanimentInfo implements Parcelable {
    public String accHash;
    public String songName;
    public String suitHash;
    public int   fileSize;
    public int   playTime;
    public int   songHot;
    public String bitRate;
    public int   hasPitch;
    public int   scid;
    public String hashKey;
    public int   isTranKrc;
    public int   songType;
    public int   songKind;
    public String remark;
    public int   sourceType;
    public String singerName;
    public String composeHash;
    public String fileName;
    public long   singerId;
    public String albumURL;
    public int   krcId;
    public String extName;
    public int   krctype;
    public int   id;

    public AccompanimentInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; inserting, removing or
     * reordering a field on only one side makes every later field read the wrong bytes or the
     * wrong type.
     */
    protected AccompanimentInfo(Parcel in) {
        accHash = in.readString();
        songName = in.readString();
        suitHash = in.readString();
        fileSize = in.readInt();
        playTime = in.readInt();
        songHot = in.readInt();
        bitRate = in.readString();
        hasPitch = in.readInt();
        scid = in.readInt();
        hashKey = in.readString();
        isTranKrc = in.readInt();
        songType = in.readInt();
        songKind = in.readInt();
        remark = in.readString();
        sourceType = in.readInt();
        singerName = in.readString();
        composeHash = in.readString();
        fileName = in.readString();
        // singerId is the only long field, so it must stay readLong here to match writeLong on the
        // write side; an int read would consume only part of it and shift every later value.
        singerId = in.readLong();
        albumURL = in.readString();
        krcId = in.readInt();
        extName = in.readString();
        krctype = in.readInt();
        id = in.readInt();
    }

    /**
     * The Parcelable machinery uses this to rebuild instances from a Parcel; it has to stay a
     * public static final field named CREATOR to be found.
     */
    public static final Creator<AccompanimentInfo> CREATOR = new Creator<AccompanimentInfo>() {
        @Override
        public AccompanimentInfo createFromParcel(Parcel in) {
            return new AccompanimentInfo(in);
        }

        @Override
        public AccompanimentInfo[] newArray(int size) {
            return new AccompanimentInfo[size];
        }
    };

    /**
     * Zero means no flags; the record carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AccompanimentInfo{" +
                "accHash='" + accHash + '\'' +
                ", songName='" + songName + '\'' +
                ", suitHash='" + suitHash + '\'' +
                ", fileSize=" + fileSize +
                ", playTime=" + playTime +
                ", songHot=" + songHot +
                ", bitRate='" + bitRate + '\'' +
                ", hasPitch=" + hasPitch +
                ", scid=" + scid +
                ", hashKey='" + hashKey + '\'' +
                ", isTranKrc=" + isTranKrc +
                ", songType=" + songType +
                ", songKind=" + songKind +
                ", remark='" + remark + '\'' +
                ", sourceType=" + sourceType +
                ", singerName='" + singerName + '\'' +
                ", composeHash='" + composeHash + '\'' +
                ", fileName='" + fileName + '\'' +
                ", singerId=" + singerId +
                ", albumURL='" + albumURL + '\'' +
                ", krcId=" + krcId +
                ", extName='" + extName + '\'' +
                ", krctype=" + krctype +
                ", id=" + id +
                '}';
    }

    /**
     * The flags argument is ignored; any field added here needs a matching read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accHash);
        dest.writeString(songName);
        dest.writeString(suitHash);
        dest.writeInt(fileSize);
        dest.writeInt(playTime);
        dest.writeInt(songHot);
        dest.writeString(bitRate);
        dest.writeInt(hasPitch);
        dest.writeInt(scid);
        dest.writeString(hashKey);
        dest.writeInt(isTranKrc);
        dest.writeInt(songType);
        dest.writeInt(songKind);
        dest.writeString(remark);
        dest.writeInt(sourceType);
        dest.writeString(singerName);
        dest.writeString(composeHash);
        dest.writeString(fileName);
        dest.writeLong(singerId);
        dest.writeString(albumURL);
        dest.writeInt(krcId);
        dest.writeString(extName);
        dest.writeInt(krctype);
        dest.writeInt(id);
    }
}
