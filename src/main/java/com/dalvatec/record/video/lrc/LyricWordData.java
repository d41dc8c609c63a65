/*
 * Holds timed lines of text as a list of sentences, each with a start time, end time and text, and
 * moves them between components through Parcel. The outer list is written and read as a typed
 * list, and each Sentence writes and reads its own fields in matching order. toString prints every
 * sentence as a time range followed by its text.
 */
package com.dalvatec.record.video.lrc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LyricWordData implements Parcelable {
    public List<Sentence> sentences;

    public LyricWordData() {
        // Starts empty rather than null, so callers can add to it at once.
        sentences = new ArrayList<>(0);
    }

    protected LyricWordData(Parcel in) {
        // Rebuilds the list with Sentence.CREATOR to match writeTypedList in writeToParcel.
        sentences = in.createTypedArrayList(Sentence.CREATOR);
    }

    public static final Creator<LyricWordData> CREATOR = new Creator<LyricWordData>() {
        @Override
        public LyricWordData createFromParcel(Parcel in) {
            return new LyricWordData(in);
        }

        @Override
        public LyricWordData[] newArray(int size) {
            return new LyricWordData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sentences);
    }

    public static class Sentence implements Parcelable {
        public long startTime, endTime;
        public String text;

        public Sentence() {
        }

        /**
         * Field order must match Sentence.writeToParcel: start time, end time, text.
         */
        protected Sentence(Parcel in) {
            startTime = in.readLong();
            endTime = in.readLong();
            text = in.readString();
        }

        public static final Creator<Sentence> CREATOR = new Creator<Sentence>() {
            @Override
            public Sentence createFromParcel(Parcel in) {
                return new Sentence(in);
            }

            @Override
            public Sentence[] newArray(int size) {
                return new Sentence[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeString(text);
        }
    }

    @Override
    public String toString() {
        if (sentences != null) {
            int count = sentences.size();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                Sentence words = sentences.get(i);
                builder.append("[").append(words.startTime).append(",").append(words.endTime).append(")");
                builder.append("\n");
                builder.append(words.text);
                builder.append("\n");
            }
            return builder.toString();
        }
        return super.toString();
    }
}
