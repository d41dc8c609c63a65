package com.zaltatro.dalvatec.glide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.b_2;
import com.zaltatro.dalvatec.R;

@SuppressLint("AppCompatCustomView")
public class GlideView extends ImageView {

    /**
     * Read at each load call, so setPlaceHodler only changes loads started after it.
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
        // extra h() call differ.
        g_2.b(getContext())
                .a(Integer.valueOf(resId))
                .a()
                .a(b_2.SOURCE)
                .a(placeholderResId)
                .a(this);
    }

    public void loadUrl(String url) {

        g_2.b(getContext())
                .a(url)
                .a()
                .a(b_2.SOURCE)
                .a(placeholderResId)
                .a(this);
    }

    public void loadUrlSkipCache(String url) {

        g_2.b(getContext())
                .a(url)
                .h()
                .a()
                .a(b_2.SOURCE)
                .a(placeholderResId)
                .a(this);

    }

    public Object getViewTag() {

        // Keyed tag slot, so it never touches the unkeyed tag set by setTag(Object).
        return getTag(R.id.glide_image_id);
    }

    public void setPlaceHodler(int placeholderResId) {

        this.placeholderResId = placeholderResId;
    }

    public void setViewTag(Object object) {

        setTag(R.id.glide_image_id, object);
    }
}
