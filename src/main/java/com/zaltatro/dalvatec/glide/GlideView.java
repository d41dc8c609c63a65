/*
 * An ImageView that plays GIFs through Glide, loaded from a drawable resource id or from a URL.
 * Each load builds a Glide request that decodes as GIF, caches the source data on disk and shows
 * placeholderResId until the image arrives. loadUrlSkipCache also bypasses the memory cache. A
 * separate tag slot keyed by R.id.glide_image_id lets callers attach their own object without
 * using the view's default tag.
 */
package com.zaltatro.dalvatec.glide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.dalvatec.R;

@SuppressLint("AppCompatCustomView")
public class GlideView extends ImageView {

    /**
     * Read each time a load starts, so setPlaceHodler affects only the loads that follow it.
     */
    private int placeholderResId = R.drawable.emojipop_img_default;

    public GlideView(Context context) {

        this(context, null);
    }

    public GlideView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public GlideView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    public void loadResource(int resId) {

        // loadResource, loadUrl and loadUrlSkipCache build the same chain; only the source and the
        // extra skipMemoryCache call differ.
        Glide.with(getContext())
                .load(Integer.valueOf(resId))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderResId)
                .into(this);
    }

    public void loadUrl(String url) {

        Glide.with(getContext())
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderResId)
                .into(this);
    }

    /**
     * Skipping the memory cache forces a fresh decode, but the disk cache of the source data still
     * applies.
     */
    public void loadUrlSkipCache(String url) {

        Glide.with(getContext())
                .load(url)
                .asGif()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderResId)
                .into(this);

    }

    public Object getViewTag() {

        return getTag(R.id.glide_image_id);
    }

    public void setPlaceHodler(int placeholderResId) {

        this.placeholderResId = placeholderResId;
    }

    public void setViewTag(Object object) {

        setTag(R.id.glide_image_id, object);
    }
}
