/*
 * Maps each platform button's view id to its share platform. onCreate wires every mapped button
 * and the cancel button to one click handler, and the same map decides which buttons
 * setShareChannels hides and which platform a click reports.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.dalvatec.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.List;

/**
 * Bottom share sheet: one button per platform and the in-app message button (MORE, hidden unless a
 * subclass shows it). A tap hands the platform to onShare and closes the sheet.
 */
public abstract class ShareBaseDialog extends Dialog implements View.OnClickListener {
    private final SparseArray<SHARE_MEDIA> channels = new SparseArray<>();

    public ShareBaseDialog(Context context) {
        super(context, R.style.CircleProgressDialogStyle);
        channels.put(R.id.shared_weibo, SHARE_MEDIA.SINA);
        channels.put(R.id.shared_wechat, SHARE_MEDIA.WEIXIN);
        channels.put(R.id.shared_friends, SHARE_MEDIA.WEIXIN_CIRCLE);
        channels.put(R.id.shared_qq, SHARE_MEDIA.QQ);
        channels.put(R.id.shared_zone, SHARE_MEDIA.QZONE);
        channels.put(R.id.shared_message, SHARE_MEDIA.MORE);
    }

    /**
     * This method is package-private, so subclasses must live in this package.
     */
    abstract void onShare(SHARE_MEDIA shareMedia);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_base);
        // Every id in the map must exist in dialog_share_base, or findViewById returns null and
        // this line throws.
        for (int i = 0; i < channels.size(); i++) {
            findViewById(channels.keyAt(i)).setOnClickListener(this);
        }
        findViewById(R.id.shared_cancel).setOnClickListener(this);
        Window window = getWindow();
        window.setWindowAnimations(R.style.MenuWindowAnim);
        // The sheet spans the screen width, takes the height of its content and sits at the
        // bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
    }

    /**
     * Leaves only these platforms' buttons; the message button keeps its own visibility.
     */
    public void setShareChannels(SHARE_MEDIA... shown) {
        // This needs the layout that onCreate sets, so call it only after the dialog is created.
        // For example, passing WEIXIN and QQ hides weibo, friends and zone, and passing nothing
        // hides all five platform buttons.
        List<SHARE_MEDIA> keep = Arrays.asList(shown);
        for (int i = 0; i < channels.size(); i++) {
            SHARE_MEDIA media = channels.valueAt(i);
            if (media != SHARE_MEDIA.MORE) {
                findViewById(channels.keyAt(i)).setVisibility(keep.contains(media) ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setShowCancel(boolean show) {
        findViewById(R.id.shared_cancel).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The cancel button's id is not in the map, so a tap on it only dismisses; a platform
        // button calls onShare first and then dismisses.
        SHARE_MEDIA media = channels.get(v.getId());
        if (media != null) {
            onShare(media);
        }
        dismiss();
    }
}
