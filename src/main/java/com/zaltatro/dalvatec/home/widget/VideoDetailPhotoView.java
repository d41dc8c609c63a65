/*
 * Combines a circular avatar with a small add button in its bottom-right corner and forwards
 * clicks on either to one external listener. An avatar click is passed on at once. An add-button
 * click does something only when UserSession reports a session: it plays a rotate, icon-swap and
 * fade-out sequence, then hides and resets the button, and only then notifies the listener.
 * setIsAttention shows or hides the add button from outside.
 */
package com.zaltatro.dalvatec.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvatec.utils.FormatUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.provider.UserSession;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

public class VideoDetailPhotoView extends FrameLayout implements View.OnClickListener {
    private final long animDuration = 300;
    private View.OnClickListener clickListener;
    private ImageView addButton;
    private SimpleDraweeView photoView;

    public VideoDetailPhotoView(Context context) {
        this(context, null);
    }

    public VideoDetailPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDetailPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.photoView = new SimpleDraweeView(getContext());
        this.photoView.setTag(Integer.valueOf(65297));
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        RoundingParams params = new RoundingParams();
        params.setBorder(-1, FormatUtils.dpToPx(1.0f));
        params.setRoundAsCircle(true);
        this.photoView.setHierarchy(hierarchyBuilder.setPlaceholderImage(R.drawable.img_default_user).setRoundingParams(params).build());
        addView(this.photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addButton = new ImageView(getContext());
        this.addButton.setTag(65282);
        this.addButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addButton.setImageResource(R.drawable.viedopage_btn_add);
        int size = FormatUtils.dpToPx(15.0f);
        // 15dp square. It draws over the avatar because it is added later.
        addView(this.addButton, new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
        // Both children report to this view, which tells them apart by identity in onClick.
        this.photoView.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(final View view) {
        // With no listener set, an avatar click is dropped.
        if (view == this.photoView) {
            if (this.clickListener != null) {
                this.clickListener.onClick(view);
                return;
            }
            return;
        }
        // Without a session an add-button tap does nothing, and the listener is not told.
        if (UserSession.hasSession()) {
            // rotate the add button, swap to the "added" icon, then fade and shrink it away
            final ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0f, 90.0f});
            rotation.setDuration(300L);
            // One listener serves both stages: after the rotation it starts the fade and shrink
            // and registers itself on that animator as well, and the comparison with rotation
            // tells the two ends apart.
            rotation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animation == rotation) {
                        view.setRotation(0.0f);
                        ((ImageView) view).setImageResource(R.drawable.viedopage_gif_added);
                        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", new float[]{1.0f, 0.0f});
                        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0f, 0.0f});
                        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0f, 0.0f});
                        ObjectAnimator alphaAnimation = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{alpha, scaleX, scaleY});
                        alphaAnimation.setDuration(400L).start();
                        alphaAnimation.addListener(this);
                        return;
                    }
                    // The button is hidden with alpha, scale and icon reset, so a
                    // later setIsAttention(false) shows it as new.
                    view.setVisibility(View.GONE);
                    view.setAlpha(1.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    ((ImageView) view).setImageResource(R.drawable.viedopage_btn_add);
                    view.setEnabled(true);
                    if (VideoDetailPhotoView.this.clickListener != null) {
                        VideoDetailPhotoView.this.clickListener.onClick(view);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }
            });
            // Disabled for the whole sequence so repeat taps cannot start a second animation; the
            // final end handler enables it again.
            view.setEnabled(false);
            rotation.start();
        }
    }

    public void setImageURI(String avatarUrl) {
        this.photoView.setImageURI(avatarUrl);
    }

    /**
     * true hides the add button; false shows it again, with its icon already reset by the click
     * sequence.
     */
    public void setIsAttention(boolean isAttenion) {
        this.addButton.setVisibility(isAttenion ? View.GONE : View.VISIBLE);
    }

    /**
     * Kept for the child clicks only and not passed to View, so taps on this frame outside the
     * children are not reported.
     */
    @Override // android.view.View
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }
}
