/*
 * Shows one page of emotions in a grid and forwards taps on them to an
 * EmotionView.OnEmotionClickListener. setEmotionData copies an array into the list behind the
 * EmotionAdapter and refreshes it. The same array is kept so that onSaveInstanceState can parcel
 * it in a SavedState. onRestoreInstanceState then feeds it back through setEmotionData.
 */
package com.zaltatro.dalvatec.message.emotion;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaltatro.dalvatec.message.entity.chat.Emotion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EmotionGridView extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Last array passed in, kept for saving state; emotionList holds the copy the adapter reads.
     */
    private Emotion[] emotions;
    private List<Emotion> emotionList;
    private EmotionAdapter adapter;
    private EmotionView.OnEmotionClickListener listener;

    public EmotionGridView(Context context) {
        this(context, null);
    }

    public EmotionGridView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOnItemClickListener(this);
        setSaveEnabled(true);
        emotionList = new ArrayList<>();
        // The adapter is bound to emotionList itself, so later changes must go through that list
        // rather than a new one.
        adapter = new EmotionAdapter(context, emotionList);
        setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, taps are ignored.
        if (null != listener) {
            listener.onEmotionClick((Emotion) (parent.getItemAtPosition(position)));
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not made by this class go straight to GridView.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            emotions = ss.emotions;
            setEmotionData(emotions);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.emotions = emotions;
        return ss;
    }

    public void setEmotionData(Emotion[] data) {
        this.emotions = data;
        // Both branches clear first, so null gives an empty grid and a new array replaces the old
        // items rather than appending to them.
        if (emotions == null) {
            emotionList.clear();
        } else {
            emotionList.clear();
            Collections.addAll(emotionList, emotions);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnEmojiconClickedListener(EmotionView.OnEmotionClickListener listener) {
        this.listener = listener;
    }


    /**
     * Carries the GridView state plus the emotion array across a save and restore.
     */
    public static class SavedState extends BaseSavedState {
        Emotion[] emotions;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            Parcelable[] emojiconParcelables = in.readParcelableArray(Emotion.class.getClassLoader());
            // A null array leaves emotions null, which setEmotionData treats as empty.
            if (emojiconParcelables != null) {
                // Arrays.copyOf turns the Parcelable[] that was read into an Emotion[]; an element
                // of another type would throw ArrayStoreException.
                this.emotions = Arrays.copyOf(emojiconParcelables, emojiconParcelables.length,
                        Emotion[].class);
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written as a parcelable array, which the reading constructor reads back with
            // Emotion's class loader.
            out.writeParcelableArray(emotions, flags);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
