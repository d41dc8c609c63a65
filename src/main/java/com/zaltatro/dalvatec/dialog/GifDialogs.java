/*
 * Plays a GIF once as a full-size overlay view added on top of an Activity's views, then removes
 * the view when the single play completes.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.dalvatec.R;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifDialogs {

    public static void showLikeGif(Activity activity) {
        showGif(activity, R.drawable.like_gif);
    }

    public static void showGif(Activity activity, int gifResId) {
        final ViewGroup parent = getOverlayParent(activity);
        final View dialogView = View.inflate(activity, R.layout.dialog_gif, null);
        GifImageView gifImageView = (GifImageView) dialogView.findViewById(R.id.dialog_gif);
        try {
            GifDrawable gifDrawable = new GifDrawable(activity.getResources(), gifResId);
            // A loop count of 1 makes onAnimationCompleted fire after one play, which is what
            // removes the overlay.
            gifDrawable.setLoopCount(1);
            gifImageView.setImageDrawable(gifDrawable);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    // The same parent that received the view removes it, so the overlay leaves
                    // nothing behind.
                    parent.removeView(dialogView);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // On a load failure, it returns before addView, so no overlay is shown.
            return;
        }

        // MATCH_PARENT on both sides covers the parent entirely while the GIF plays.
        parent.addView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    private static ViewGroup getOverlayParent(Activity activity) {
        // Above API 19 the content view is used, otherwise the decor view's root
        return Build.VERSION.SDK_INT > 19 ? (ViewGroup) activity.findViewById(android.R.id.content) :
                (ViewGroup) activity.getWindow().getDecorView().getRootView();
    }
}
