/*
 * Supplies the three pages of an emotion picker: page 0 is an emoji grid, page 1 holds the user's
 * own emotions and page 2 the collected ones, both taken from the EmotionInfo given at
 * construction. Each page is inflated anew in instantiateItem, added to the container and returned
 * as its own key. isViewFromObject therefore compares the view with that key by identity, and
 * destroyItem removes that same view.
 */
package com.zaltatro.dalvatec.message.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.emojicon.EmojiconGridFragment;
import com.dalvatec.emojicon.EmojiconsView;
import com.dalvatec.emojicon.emoji.Emojicon;
import com.dalvatec.emojicon.emoji.EmojiconGroup;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.message.emotion.EmotionView;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.message.entity.chat.EmotionInfo;

import java.util.ArrayList;
import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {
    private Context context;
    private List<EmotionView> emotionViews;
    private final EmotionInfo emotionInfo;
    private EmojiconGridFragment.EmojiconClickListener emojiClickListener;
    private EmotionView.OnEmotionClickListener emotionClickListener;

    public EmotionPagerAdapter(Context context,
                               EmotionInfo emotionInfo,
                               EmojiconGridFragment.EmojiconClickListener emojiClickListener,
                               EmotionView.OnEmotionClickListener emotionClickListener) {
        this.emotionViews = new ArrayList<>();
        this.context = context;
        this.emotionInfo = emotionInfo;
        this.emojiClickListener = emojiClickListener;
        this.emotionClickListener = emotionClickListener;

        this.emotionViews.clear();
    }

    @Override
    public int getCount() {
        // Fixed at three to match the cases in instantiateItem; any other position would yield a
        // null page.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Page 0 is never in emotionViews, so this remove changes nothing for it.
        emotionViews.remove(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        switch (position) {
            case 0:
                // Inflating with a null parent drops the root's layout_ attributes from XML;
                // addView then gives the view the container's default layout params.
                view = LayoutInflater.from(context).inflate(R.layout.fragment_message_chat_emoji_item, null);
                EmojiconsView fragment = (EmojiconsView) view;
                fragment.setOnEmojiconClickedListener(emojiClickListener);
                // Emojis of type 1 go into a single group for the grid.
                EmojiconGroup group = new EmojiconGroup(Emojicon.emojiconsOfType(1));
                fragment.setPages(group);
                break;
            case 1:
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_message_chat_emotion_item, null);
                EmotionView emotion = (EmotionView) view;
                emotion.setOnEmotionClickedListener(emotionClickListener);
                if (position == 1) {
                    // my_emotion and collect_emotion must be non-null here, because both are read
                    // without a check.
                    emotion.setData(emotionInfo.my_emotion.emotion, Emotion.IS_MY_EMOTION);
                } else if (position == 2) {
                    emotion.setData(emotionInfo.collect_emotion.emotion, Emotion.IS_COLLECT_EMOTION);
                }
                // Every instantiation of page 1 or 2 appends here, and destroyItem removes it
                // from this list again.
                emotionViews.add(emotion);
                break;
            default:
                break;
        }
        if (view != null) {
            container.addView(view);
        }
        return view;
    }
}
