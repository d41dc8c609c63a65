/*
 * Shows one page of emojis in a GridView, reports taps to an EmojiconClickListener, and saves its
 * emojis as their unicode strings. setEmojiDataOnly stores the array and builds a fresh
 * EmojiconAdapter. On restore, the saved strings are turned back into Emojicon objects and sent
 * through that same method, so a restored page gets a new adapter. The click listener is not
 * saved; it stays whatever was set on this view instance.
 */
package com.dalvatec.emojicon;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalvatec.emojicon.emoji.Emojicon;

/**
 * One page of the emoji panel as a grid. It keeps the emojis it was given, so the page survives
 * save and restore.
 */
public class EmojiconGridView extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Stays null if null is passed in; the adapter then gets an empty array, and nothing is
     * written on save.
     */
    private Emojicon[] emojicons;
    private EmojiconGridFragment.EmojiconClickListener listener;

    public EmojiconGridView(Context context) {
        this(context, null);
    }

    public EmojiconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
        // Android saves and restores view state only for views that also have an id.
        setSaveEnabled(true);
    }

    public void setOnEmojiconClickedListener(EmojiconGridFragment.EmojiconClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the emojis; the click listener is kept.
     */
    public void setEmojiDataOnly(Emojicon[] data) {
        this.emojicons = data;
        setAdapter(new EmojiconAdapter(getContext(), data == null ? new Emojicon[0] : data, false));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The adapter's items must be Emojicon instances, or this cast throws.
            listener.onEmojiconClick((Emojicon) parent.getItemAtPosition(position));
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // When no data was ever set, unicodes stays null, and restore then leaves the current
        // adapter alone.
        if (emojicons != null) {
            ss.unicodes = new String[emojicons.length];
            for (int i = 0; i < emojicons.length; i++) {
                // Every element must be non-null, because each one is asked for its text.
                ss.unicodes[i] = emojicons[i].getUnicode();
            }
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other state belongs to the superclass alone and is handed on unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (ss.unicodes != null) {
            Emojicon[] data = new Emojicon[ss.unicodes.length];
            for (int i = 0; i < data.length; i++) {
                data[i] = new Emojicon(ss.unicodes[i]);
            }
            setEmojiDataOnly(data);
        }
    }

    public static class SavedState extends BaseSavedState {
        /**
         * Written with writeStringArray and read back with createStringArray, so a null array
         * comes back as null.
         */
        String[] unicodes;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            unicodes = in.createStringArray();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeStringArray(unicodes);
        }

        /**
         * Parcelable types need this static field so the framework can rebuild the saved state
         * from a Parcel.
         */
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
