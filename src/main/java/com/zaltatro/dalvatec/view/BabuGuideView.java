/*
 * A guide overlay that inflates a layout with one SVGA animation view and moves through the guide
 * steps each time a finger lifts from that view. The touch listener counts lifts in step. The
 * first lift plays guide2.svga and the second plays guide3.svga. The third hides and detaches the
 * overlay, stores true under "_is_babu_guide_show" in PreferenceStore, then calls the
 * RemoveGuideListener if one is set.
 */
package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.zaltatro.dalvatec.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class BabuGuideView extends RelativeLayout {

    private SVGAImageView svgaImageView;

    private SVGAParser svgaParser;

    /**
     * Count of ACTION_UP events so far; it only grows, so 1 and 2 pick the next animation and any
     * higher value removes the overlay.
     */
    private int step;

    private RemoveGuideListener removeListener;

    public BabuGuideView(Context context) {
        this(context, null);
    }

    public BabuGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BabuGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initView();
    }

    /**
     * Runs from every constructor through init. The cast requires guide_svag_1 in the layout to be
     * an SVGAImageView.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.babu_video_guide_layout, this);
        svgaImageView = (SVGAImageView) findViewById(R.id.guide_svag_1);
        svgaImageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event returns true, so the view keeps the gesture after ACTION_DOWN and
                // receives its ACTION_UP. Moves and cancels leave step unchanged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        step++;
                        switch (step) {
                            case 1:
                                playGuide("guide2.svga");
                                return true;
                            case 2:
                                playGuide("guide3.svga");
                                return true;
                            // Reached on the third lift and any later one. The parent must be a
                            // ViewGroup for the cast, and the flag is stored before the listener
                            // runs.
                            default:
                                setVisibility(GONE);

                                ((ViewGroup) getParent()).removeView(BabuGuideView.this);
                                PreferenceStore.putBoolean("_is_babu_guide_show", true);
                                if (removeListener != null) {
                                    removeListener.onRemoved();
                                }
                                return true;
                        }
                    // Every branch of the inner switch returns, so ACTION_UP never falls through
                    // to here.
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Each call replaces the parser. The stream comes from the context's class loader at "assets/"
     * plus fileName. If parsing fails, onError does nothing, so the current drawable stays and the
     * next lift still advances step.
     */
    private void playGuide(String fileName) {
        svgaParser = new SVGAParser(getContext());
        svgaParser.parse(getContext().getClass().getClassLoader().getResourceAsStream("assets/" + fileName), fileName, new SVGAParser.ParseCompletion() {
            @Override
            public void onError() {

            }

            // Wrapping the parsed entity in a new SVGADrawable replaces the previous animation
            // before starting it.
            @Override public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
            }
        });
    }

    public void setRemoveGuideListener(RemoveGuideListener removeListener) {
        this.removeListener = removeListener;
    }

    public interface RemoveGuideListener {
        void onRemoved();
    }
}
