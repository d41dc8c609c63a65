/*
 * Overlays a sequence of endlessly looping GIF hints on a dimmed container, advancing one step
 * each time a finger lifts. guideFlags, read from the "guide_count" argument, is a bit set: bit 2
 * shows guide1 and then guide2, and bit 4 shows guide3 anchored bottom-right. Each bit is cleared
 * once its last image is shown. When no bit is left, the overlay removes itself and tells the
 * HomeModel caller through onGuideStateChanged(false, 0). The current GIF stops in onPause,
 * restarts in onResume and is released on each step and in onDestroy.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GuideFragment extends BaseDalvatecPageFragment {
    private ImageView imageView;
    private GifDrawable gifDrawable;
    private float density;
    /**
     * The default of 1 sets neither bit 2 nor bit 4, so the first showNextStep closes the guide at
     * once.
     */
    private int guideFlags;
    /**
     * Stays 0 until the first showGuide call, which is how showNextStep tells whether guide1 has
     * already been shown.
     */
    private int currentResId;

    private void showNextStep() {
        // With flags 6, successive calls show guide1, guide2 and guide3, then close the overlay.
        // With flags 4, the only image shown is guide3.
        if ((guideFlags & 2)==2) {
            if (currentResId == 0) {
                showGuide(R.drawable.guide1);
            } else {
                showGuide(R.drawable.guide2);
                guideFlags &= ~2;
            }
        } else if ((guideFlags & 4)==4) {
            showGuide(R.drawable.guide3);
            alignGifBottomRight();
            guideFlags &= ~4;
        } else {
            // The drawable is cleared before removal so the view no longer points at the GIF
            // released by the touch handler.
            imageView.setImageDrawable(null);
            getFragmentHelper().removeFragment(this);
            ((HomeInterface)getModel(HomeModel.class).getCaller()).onGuideStateChanged(false,0);
        }
    }

    private void alignGifBottomRight() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // The margins are converted with the density captured in initViewOnAnimEnd, for example
        // 24px and 60px at density 3.
        params.rightMargin = (int) (8 * density);
        params.bottomMargin = (int) (20 * density);
        imageView.setLayoutParams(params);
    }

    private void releaseGif() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    private void showGuide(int resId) {
        try {
            currentResId = resId;
            gifDrawable = new GifDrawable(getResources(), resId);
            // A loop count of 0 makes the GIF repeat without end until it is stopped.
            gifDrawable.setLoopCount(0);
            imageView.setImageDrawable(gifDrawable);
            gifDrawable.start();
        } catch (IOException | OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean isArgumentsValid(Bundle bundle) {
        guideFlags = bundle.getInt("guide_count", 1);
        return super.isArgumentsValid(bundle);
    }

    @Override
    public void initViewOnAnimEnd(View container) {
        density = getResources().getDisplayMetrics().density;
        getContainer().setBackgroundResource(R.color.black_60);
        showNextStep();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        imageView = new GifImageView(getContext());
        return imageView;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP advances the guide, so one tap moves exactly one step. The old GIF is
        // recycled before the next one is decoded.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            releaseGif();
            showNextStep();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPause() {
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (gifDrawable != null) {
            gifDrawable.start();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Not in onDestroyView: a covered page keeps its views and comes back without
        // initViewOnAnimEnd, still showing this drawable.
        releaseGif();
        super.onDestroy();
    }
}
