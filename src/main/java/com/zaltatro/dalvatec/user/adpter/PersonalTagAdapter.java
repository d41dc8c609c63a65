/*
 * Lists personal tags, each with a name and a tick that shows while the tag's isChoose flag is
 * set. Tapping a row flips that flag on the tag object itself. In MODE_SINGLE the adapter also
 * remembers the last tapped tag, so choosing another tag clears the earlier one; any other mode
 * lets several tags stay chosen. Each tap redraws the whole list.
 */
package com.zaltatro.dalvatec.user.adpter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.user.entity.PersonalTag;

import java.util.List;

public class PersonalTagAdapter extends AbstractHolderAdapter<PersonalTag> {


    /**
     * Any other mode value allows multiple choices, including the 0 used by the one-argument
     * constructor.
     */
    public static final int MODE_SINGLE = 1;
    private final int mode;

    /**
     * Last tag tapped in single mode, or the one given to setSelectedTag. Its flag is cleared when
     * a different tag is chosen.
     */
    private PersonalTag selectedTag;

    public PersonalTagAdapter(List<PersonalTag> personalTags) {
        this(personalTags, 0);
    }

    public PersonalTagAdapter(List<PersonalTag> personalTags, int mode) {
        super(personalTags);
        this.mode = mode;
    }

    /**
     * Only stores the reference. It changes no tag's isChoose flag and does not refresh the list.
     */
    public void setSelectedTag(PersonalTag selectedTag) {
        this.selectedTag = selectedTag;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    protected PersonalTagViewHolder createViewHolder(ViewGroup parent) {
        return new PersonalTagViewHolder(parent, R.layout.item_personal_label);
    }

    private class PersonalTagViewHolder extends BaseViewHolder<PersonalTag> {
        private final TextView nameView;
        private final ImageView tickView;

        public PersonalTagViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            nameView = (TextView) findView(R.id.name);
            tickView = (ImageView) findView(R.id.tick);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips on the shared data object, so the choice lives in the list
                    // passed to the constructor.
                    getData().isChoose = !getData().isChoose;
                    if (mode == MODE_SINGLE) {
                        // In single mode, choosing a tag clears the previously chosen one
                        if (getData().isChoose && selectedTag != null && !selectedTag.equals(getData())) {
                            selectedTag.isChoose = false;
                        }

                        // Updated even when the tap unchose the tag, so the next tap on another
                        // tag finds nothing to clear.
                        selectedTag = getData();
                    }
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        protected void bindData() {
            nameView.setText(getData().name);
            if (getData().isChoose) {
                tickView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the tick's space, so the names stay aligned whether or not they
                // are chosen.
                tickView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
