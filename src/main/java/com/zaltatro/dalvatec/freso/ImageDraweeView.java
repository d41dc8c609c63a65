package com.zaltatro.dalvatec.freso;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageDraweeView extends SimpleDraweeView {


    /**
     * The shorter constructors pass null attributes and default style 0, so every path ends in the
     * three-argument super constructor.
     */
    public ImageDraweeView(Context context) {
        this(context, null);
    }

    public ImageDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }
}
