/*
 * Adapts a list of Emotion items to grid cells, each holding a single GlideView icon. Ordinary
 * emotions load their image from a URL. The delete item is drawn from a local drawable and is
 * switched on or off by how many items the list holds.
 */
package com.zaltatro.dalvatec.message.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.glide.GlideView;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;

import java.util.ArrayList;
import java.util.List;

class EmotionAdapter extends ArrayAdapter<Emotion> {

    /**
     * Holds the same list that is handed to the superclass, so its size tracks what the grid
     * shows.
     */
    private List<Emotion> emotions = new ArrayList<>();

    public EmotionAdapter(Context context, List<Emotion> emotions) {
        super(context, R.layout.emotion_item, emotions);
        this.emotions = emotions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated once and reused; the ViewHolder saves repeated findViewById calls on
        // each bind.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emotion_item, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (GlideView) convertView.findViewById(R.id.emotion_icon);
            convertView.setTag(holder);
        }
        Emotion emojicon = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (emojicon.type == Emotion.TYPE_DELETE) {
            // A size of one means the delete item is alone on the page, so it is disabled and its
            // Emotion is marked not enabled; otherwise it is re-enabled.
            if (emotions.size() == 1) {
                holder.icon.setImageResource(R.drawable.newspage_emojipop_btn_delete_disable);
                holder.icon.setEnabled(false);
                emojicon.isEnable = Emotion.IS_NOT_ENABLE;
            } else {
                holder.icon.setEnabled(true);
                emojicon.isEnable = Emotion.IS_ENABLE;
                holder.icon.setImageResource(R.drawable.selector_btn_emotion_delete);
            }
        } else {
            holder.icon.loadUrlSkipCache(emojicon.url);
        }
        return convertView;
    }

    static class ViewHolder {
        GlideView icon;
    }


}
