/*
 * A LinearLayout that hosts the chat emotion panel. The panel has a row of three icon tabs, a
 * stretching spacer and a record button, with a ViewPager of emotion pages below them.
 * initEmotionView must be called once before use: it inflates the layout, builds the tab row
 * through setupMenu, attaches the pager with an EmotionPagerAdapter and asks IMModel for the
 * emotion list. setEmotionInfo later swaps in an adapter for new data while keeping the current
 * page. Tab highlighting and the record button's visibility follow the page through
 * pageChangeListener, and a tab click moves the pager.
 */
package com.zaltatro.dalvatec.message.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.emojicon.EmojiconGridFragment;
import com.dalvatec.utils.FormatUtils;
import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.RecordLauncher;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.message.adapter.EmotionPagerAdapter;
import com.zaltatro.dalvatec.message.emotion.EmotionView;
import com.zaltatro.dalvatec.message.entity.chat.EmotionInfo;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.provider.UserSession;

public class EmotionContainerView extends LinearLayout {

    private EmotionPagerAdapter pagerAdapter;
    /**
     * Starts as an empty EmotionInfo so the first adapter, built in initEmotionView, gets a
     * non-null object even before setEmotionInfo supplies loaded data.
     */
    private EmotionInfo emotionInfo = new EmotionInfo();
    private ViewPager emotionPager;
    /**
     * Both listeners are kept so setEmotionInfo can hand the same ones to each replacement
     * adapter.
     */
    private EmojiconGridFragment.EmojiconClickListener emojiListener;
    private EmotionView.OnEmotionClickListener emotionListener;

    public EmotionContainerView(Context context) {
        super(context, null);
    }

    public EmotionContainerView(Context context, AttributeSet attrs) {

        super(context, attrs, 0);
    }

    public EmotionContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds one view per tab, indexed like the pager pages. setupMenu fills it and
     * pageChangeListener reads it, so page positions must stay below the tab count.
     */
    private View[] tabViews;
    private View selectedTab;
    private TextView recordTip;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            for (View tabView : tabViews) {
                tabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            }
            selectedTab = tabViews[position];
            selectedTab.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.textColor_hint));
            // show or hide record tip view
            if(position == 1 || position == 2){
                recordTip.setVisibility(VISIBLE);
            }else{
                recordTip.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void setupMenu(View initedEmotionView) {
        ViewGroup menuContainer = (ViewGroup) initedEmotionView.findViewById(R.id.message_emotion_menu);

        // 录制按钮
        recordTip = new TextView(getContext());

        int[] icons = new int[]{R.drawable.newspage_emojipop_tap_emoji_default,
                R.drawable.newspage_emojipop_tap_mine,
                R.drawable.newspage_emojipop_tap_coloection};
        tabViews = new View[icons.length];
        for (int i = 0; i < icons.length; i++) {
            // Copying the index into a per-iteration local lets each listener capture its own
            // index; for example, the third tab always selects page 2.
            int position = i;
            ImageView menuItem = new ImageView(getContext());
            int padding = FormatUtils.dpToPx(8);
            menuItem.setPadding(padding, padding, padding, padding);
            menuItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            menuItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ViewPager fires onPageSelected only when the page actually changes, and here
                    // the pager may be null. The toggle below is repeated so the record button
                    // follows every click.
                    if (emotionPager != null) {
                        emotionPager.setCurrentItem(position);
                    }
                    // show or hide record tip view
                    if(position == 1 || position == 2){
                        recordTip.setVisibility(VISIBLE);
                    }else{
                        recordTip.setVisibility(INVISIBLE);
                    }
                }
            });
            menuItem.setImageResource(icons[i]);
            tabViews[i] = menuItem;
            // The first tab starts highlighted to match the pager's default page 0.
            if (i == 0) {
                selectedTab = menuItem;
                selectedTab.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.textColor_hint));
            }

            // width 49dp, height 43dp
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(FormatUtils.dpToPx(49), FormatUtils.dpToPx(43));
            menuContainer.addView(menuItem, lp);
        }

        // Hidden at first because page 0 is the starting page and the button belongs only to pages
        // 1 and 2.
        recordTip.setVisibility(INVISIBLE);
        recordTip.setText("\u5f55\u5236\u8868\u60c5");
        recordTip.setGravity(Gravity.CENTER);
        recordTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        recordTip.setBackgroundResource(R.drawable.newspage_emojipop_btn_record);
        recordTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.requireSession()) {
                    RecordLauncher.startFreeRecorder(getContext());
                }
            }
        });

        // 空白
        LayoutParams viewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 lets this empty view take all leftover width, which pushes the record button to
        // the far end of the row after the tabs.
        viewLayoutParams.weight = 1.0F;
        menuContainer.addView(new View(getContext()), viewLayoutParams);

        LayoutParams recordTipLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menuContainer.addView(recordTip, recordTipLayoutParams);
    }

    public void initEmotionView(EmojiconGridFragment.EmojiconClickListener emojiListener, EmotionView.OnEmotionClickListener emotionListener) {
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // MATCH_PARENT params are therefore supplied when it is added.
        View menuView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_message_chat_bottom, null);
        addView(menuView, new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setupMenu(menuView);

        // view pager
        emotionPager = (ViewPager) menuView.findViewById(R.id.message_emoticon_pager);
        // A limit of 100 keeps up to 100 pages on each side of the current one alive instead of
        // destroying and recreating them during swipes.
        emotionPager.setOffscreenPageLimit(100);
        emotionPager.addOnPageChangeListener(pageChangeListener);

        this.emojiListener = emojiListener;
        this.emotionListener = emotionListener;

        pagerAdapter = new EmotionPagerAdapter(getContext(), emotionInfo, emojiListener, emotionListener);
        emotionPager.setAdapter(pagerAdapter);

        // 获取emotion数据
        IMModel model = ModelManager.getManager().getModel(getContext(), IMModel.class);
        // Requests items from 0 to Integer.MAX_VALUE. This class does not read the result;
        // setEmotionInfo is the path by which new data reaches the pager.
        model.getChatEmotionList(0, Integer.MAX_VALUE);
    }

    /**
     * Builds a fresh adapter instead of updating the old one. ViewPager.setAdapter resets the
     * current item to 0, so the index is saved first and restored afterwards. Before
     * initEmotionView, only the field changes, and initEmotionView then builds its adapter from
     * it.
     */
    public void setEmotionInfo(EmotionInfo emotionInfo) {
        this.emotionInfo = emotionInfo;
        this.pagerAdapter = new EmotionPagerAdapter(getContext(), this.emotionInfo, emojiListener, emotionListener);
        if (emotionPager != null) {
            int index = emotionPager.getCurrentItem();
            emotionPager.setAdapter(pagerAdapter);
            emotionPager.setCurrentItem(index);
        }
    }
}
