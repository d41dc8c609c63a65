/*
 * Implements a three-tab bottom bar (message, find, my) inflated from a layout, where each tab is
 * a container whose first child TextView shows the icon and label. Taps on a container go through
 * onClick, and selectTab performs the same switch from code. Both update selectedTabId, flip the
 * selected state of the old and new container, and choose between a default theme for the find tab
 * and a highlighted theme for the others. Switching is blocked while guiding or while no external
 * listener is set, and red-dot drawables sit in the overlays of the message and my labels.
 */
package com.zaltatro.dalvatec.home.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.badge.RedDotDrawable;

public class HomeTabBar extends FrameLayout implements View.OnClickListener {
    /**
     * Both icon arrays are indexed message, find, my, the order in which the two theme methods
     * apply them.
     */
    private final int[] defaultIcons = {R.drawable.tap_white_news_off, R.drawable.tap_white_home_on, R.drawable.tap_white_personage_off};
    private final int[] highlightIcons = {R.drawable.selector_tap_news_dalvatec, R.drawable.tap_white_home_off, R.drawable.selector_tap_persion_dalvatec};
    private final TextView findTab;
    private final TextView messageTab;
    private final TextView myTab;
    private View.OnClickListener clickListener;
    private RedDotDrawable messagePoint;
    private boolean isGuiding;
    private boolean isHighlighted;
    /**
     * Holds the view id of the selected container, or -1 before any tab has been chosen; the
     * previous id is used to clear that container's selected state.
     */
    private int selectedTabId;
    private RedDotDrawable userPoint;

    public HomeTabBar(Context context) {
        this(context, null);
    }

    public HomeTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public HomeTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.selectedTabId = -1;
        LayoutInflater.from(context).inflate(R.layout.home_page_tab_bar, this);
        // Each container's first child must be a TextView, or these casts fail.
        ViewGroup findTabContainer = (ViewGroup) findViewById(R.id.homepage_find);
        this.findTab = (TextView) findTabContainer.getChildAt(0);
        findTabContainer.setOnClickListener(this);
        ViewGroup myTabContainer = (ViewGroup) findViewById(R.id.homepage_my);
        this.myTab = (TextView) myTabContainer.getChildAt(0);
        // The red dot is added to the label's overlay, so it draws on top of the TextView without
        // affecting its layout; it starts hidden and callers toggle it through getUserPoint.
        this.userPoint = new RedDotDrawable(this.myTab);
        this.userPoint.setDotVisible(false);
        this.myTab.getOverlay().add(this.userPoint);
        myTabContainer.setOnClickListener(this);
        ViewGroup messageTabContainer = (ViewGroup) findViewById(R.id.homepage_messgae);
        this.messageTab = (TextView) messageTabContainer.getChildAt(0);
        this.messagePoint = new RedDotDrawable(this.messageTab);
        this.messagePoint.setDotVisible(false);
        this.messageTab.getOverlay().add(this.messagePoint);
        messageTabContainer.setOnClickListener(this);
        setBackgroundResource(R.drawable.homepage_recommended_bottom_bg);
    }

    /**
     * The isHighlighted flag makes repeat calls no-ops, so switching between the message and my
     * tabs does not reapply resources. This theme uses color-state-list text and removes the bar
     * background.
     */
    private void applyHighlightTheme() {
        if (!this.isHighlighted) {
            this.isHighlighted = true;
            this.messageTab.setCompoundDrawablesWithIntrinsicBounds(0, this.highlightIcons[0], 0, 0);
            this.messageTab.setTextColor(getResources().getColorStateList(R.color.selector_home_text_color));
            this.findTab.setCompoundDrawablesWithIntrinsicBounds(0, this.highlightIcons[1], 0, 0);
            this.findTab.setTextColor(getResources().getColorStateList(R.color.selector_home_text_color));
            this.myTab.setCompoundDrawablesWithIntrinsicBounds(0, this.highlightIcons[2], 0, 0);
            this.myTab.setTextColor(getResources().getColorStateList(R.color.selector_home_text_color));
            setBackgroundResource(0);
        }
    }

    private void applyDefaultTheme() {
        if (this.isHighlighted) {
            this.isHighlighted = false;
            this.messageTab.setCompoundDrawablesWithIntrinsicBounds(0, this.defaultIcons[0], 0, 0);
            this.messageTab.setTextColor(getResources().getColor(R.color.white));
            this.findTab.setCompoundDrawablesWithIntrinsicBounds(0, this.defaultIcons[1], 0, 0);
            this.findTab.setTextColor(getResources().getColor(R.color.white));
            this.myTab.setCompoundDrawablesWithIntrinsicBounds(0, this.defaultIcons[2], 0, 0);
            this.myTab.setTextColor(getResources().getColor(R.color.white));
            setBackgroundResource(R.drawable.homepage_recommended_bottom_bg);
        }
    }

    /**
     * Unlike onClick, this never calls the external listener, but it still requires one to be set
     * and honours the guide lock. Example: selectTab(true) while find is selected picks the
     * message container, applies the highlighted theme and deselects find; a second call does
     * nothing because the id already matches.
     */
    public void selectTab(boolean isMessage) {
        int id = isMessage ? R.id.homepage_messgae : R.id.homepage_find;
        View currentTab = findViewById(id);
        int last = this.selectedTabId;
        if (!this.isGuiding && this.clickListener != null && this.selectedTabId != id) {
            this.selectedTabId = id;
            if (id == R.id.homepage_find) {
                applyDefaultTheme();
            } else {
                applyHighlightTheme();
            }
            if (last != -1) {
                findViewById(last).setSelected(false);
            }
            currentTab.setSelected(true);
            invalidate();
        }
    }

    public RedDotDrawable getMessagePoint() {
        return this.messagePoint;
    }

    public RedDotDrawable getUserPoint() {
        return this.userPoint;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        int last = this.selectedTabId;
        // Tapping the already selected tab is ignored, so the listener only hears real switches;
        // it runs before the theme and selected states change.
        if (!this.isGuiding && this.clickListener != null && this.selectedTabId != id) {
            this.selectedTabId = id;
            this.clickListener.onClick(view);
            if (id == R.id.homepage_find) {
                applyDefaultTheme();
            } else {
                applyHighlightTheme();
            }
            if (last != -1) {
                findViewById(last).setSelected(false);
            }
            view.setSelected(true);
            invalidate();
        }
    }

    /**
     * While true, both onClick and selectTab return without changing anything.
     */
    public void setGuide(boolean isGuide) {
        this.isGuiding = isGuide;
    }

    /**
     * Stores the listener for tab taps instead of passing it to View, so clicks on the bar itself
     * are not delivered to it; setting a listener is also what enables tab switching.
     */
    @Override // android.view.View
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }
}
