package com.zaltatro.dalvatec.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvatec.utils.FormatUtils;
import com.d.a.a_2;
import com.d.a.i;
import com.d.a.k;
import com.facebook.drawee.e.b_2;
import com.facebook.drawee.e.e_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.provider.UserSession;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Avatar with a small add button. Both are wired to onClick here. The outer listener from
 * setOnClickListener receives the tapped child, and for the add button only after its animation
 * finishes.
 */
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
        b_2 hierarchyBuilder = new b_2(getResources());
        e_2 params = new e_2();
        params.a(-1, FormatUtils.dpToPx(1.0f));
        params.a(true);
        this.photoView.setHierarchy(hierarchyBuilder.b(R.drawable.img_default_user).a(params).s());
        addView(this.photoView, -1, -1);
        this.addButton = new ImageView(getContext());
        this.addButton.setTag(65282);
        this.addButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addButton.setImageResource(R.drawable.viedopage_btn_add);
        int size = FormatUtils.dpToPx(15.0f);
        // 15dp square; gravity 85 is BOTTOM|RIGHT. It draws over the avatar because it is added
        // later.
        addView(this.addButton, new FrameLayout.LayoutParams(size, size, 85));
        this.photoView.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(final View view) {
        if (view == this.photoView) {
            if (this.clickListener != null) {
                this.clickListener.onClick(view);
                return;
            }
            return;
        }
        // When not logged in, taps on the add button do nothing and the listener is not called.
        if (UserSession.hasSession()) {
            // rotate the add button, swap to the "added" icon, then fade and shrink it away
            final i rotation = i.a(view, "rotation", new float[]{0.0f, 90.0f});
            rotation.b(300L);
            rotation.a(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(a_2 animation) {
                    // One listener handles both stages. Comparing with rotation tells whether the
                    // first stage has just ended.
                    if (animation == rotation) {
                        view.setRotation(0.0f);
                        ((ImageView) view).setImageResource(R.drawable.viedopage_gif_added);
                        k alpha = k.a("alpha", new float[]{1.0f, 0.0f});
                        k scaleX = k.a("scaleX", new float[]{1.0f, 0.0f});
                        k scaleY = k.a("scaleY", new float[]{1.0f, 0.0f});
                        i alphaAnimation = i.a(view, new k[]{alpha, scaleX, scaleY});
                        alphaAnimation.b(400L).a();
                        // This same listener is attached again, so the end of the fade lands in
                        // the branch below.
                        alphaAnimation.a(this);
                        return;
                    }
                    // The button is hidden (8 is GONE) with alpha, scale and icon reset, so a
                    // later setIsAttention(false) shows it as new.
                    view.setVisibility(8);
                    view.setAlpha(1.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    ((ImageView) view).setImageResource(R.drawable.viedopage_btn_add);
                    if (VideoDetailPhotoView.this.clickListener != null) {
                        VideoDetailPhotoView.this.clickListener.onClick(view);
                    }
                }

                @Override
                public void onAnimationCancel(a_2 animation) {
                    // Cancel is treated as end, so an interrupted stage still moves on and the
                    // listener still fires.
                    onAnimationEnd(animation);
                }
            });
            rotation.a();
        }
    }

    public void setImageURI(String avatarUrl) {
        this.photoView.setImageURI(avatarUrl);
    }

    public void setIsAttention(boolean isAttenion) {
        // 8 is GONE, 0 is VISIBLE.
        this.addButton.setVisibility(isAttenion ? 8 : 0);
    }

    @Override // android.view.View
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }
}
