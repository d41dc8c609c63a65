/*
 * Binds each Emojicon to an inflated item view, reusing recycled views through a ViewHolder kept
 * in the view's tag. The sentinel entry "EMOJI_DELETE" shows the delete drawable instead of text.
 */
package com.dalvatec.emojicon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalvatec.emojicon.emoji.Emojicon;

import java.util.List;

class EmojiconAdapter extends ArrayAdapter<Emojicon> {
    /**
     * Applied to an EmojiconTextView only when its view is first inflated; the List constructor
     * always leaves it false.
     */
    private boolean useSystemDefault = false;

    public EmojiconAdapter(Context context, List<Emojicon> data) {
        super(context, R.layout.emojicon_item, data);
        useSystemDefault = false;
    }

    public EmojiconAdapter(Context context, Emojicon[] data, boolean useSystemDefault) {
        super(context, R.layout.emojicon_item, data);
        this.useSystemDefault = useSystemDefault;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled view already carries its holder, so inflation and the findViewById lookup
        // happen once per view.
        if (v == null) {
            v = View.inflate(getContext(), R.layout.emojicon_item, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (EmojiconTextView) v.findViewById(R.id.emojicon_icon);
            holder.icon.setUseSystemDefault(useSystemDefault);
            v.setTag(holder);
        }

        Emojicon emoji = getItem(position);
        ViewHolder holder = (ViewHolder) v.getTag();
        if (emoji.getUnicode().equals("EMOJI_DELETE")) {
            holder.icon.setText(null);
            holder.icon.setBackgroundResource(R.drawable.sym_keyboard_delete_holo_dark);
        } else {
            // The background must be cleared because a recycled view may last have shown the
            // delete key.
            holder.icon.setBackgroundResource(0);
            holder.icon.setText(emoji.getUnicode());
        }
        return v;
    }

    static class ViewHolder {
        EmojiconTextView icon;
    }
}
