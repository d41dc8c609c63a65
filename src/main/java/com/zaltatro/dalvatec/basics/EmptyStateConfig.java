/*
 * Supplies an empty-state image, message and button text, each null unless a subclass overrides
 * its getter, and gives subclasses a hook to set values on the empty view.
 */
package com.zaltatro.dalvatec.basics;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class EmptyStateConfig {

    /**
     * @return 显示的图片
     */
    public Drawable getDrawable() {
        return null;
    }

    /**
     * @return 提示文字
     */
    public String getMessage() {
        return null;
    }

    /**
     * @return 按钮文字
     */
    public String getActionText() {
        return null;
    }

    /**
     * 如果需要对一些控件进行设置值,可以设置改view中显示
     *
     * @param emptyView
     */
    public void bindView(View emptyView) {}
}
