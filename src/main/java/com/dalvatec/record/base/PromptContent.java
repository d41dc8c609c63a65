/*
 * Optional icon, title and subtitle for a prompt page. Each defaults to null and bindView does
 * nothing, so subclasses override only what they need.
 */
package com.dalvatec.record.base;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class PromptContent {
    public Drawable getIcon(){
        return null;
    }

    public void bindView(View view){

    }

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }
}
