// Stand-in (small working replacement) for me.relex:photodraweeview, which no registry serves: tap callback of PhotoDraweeView.
package me.relex.photodraweeview;

import android.view.View;

/**
 * x and y are the tap point as fractions (0 to 1) of the view's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
