/*
 * Shows a verification WebView in a dialog 82% of the screen width and reports the outcome to an
 * EventTracker. Cancel reports onCancel, a() reports onClose, and a(code, msg) reports
 * onVerifyResult; the last two dismiss after reporting. setVerifyToken must be called before the
 * content container's first layout with a nonzero width. The WebView is built only once, using
 * whatever token is set at that moment.
 */
package com.zaltatro.dalvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.utils.ScreenUtils;

public class SlideVerifyDialog extends Dialog implements com.token.verifysdk.a_2.a_3 {

    private final EventTracker callback;
    private final FrameLayout contentLayout;
    private String verifyToken;

    public SlideVerifyDialog(Context context, final EventTracker callback) {
        super(context, R.style.AppDialogUntransparent);
        this.callback = callback;

        View root = View.inflate(context, R.layout.dialog_slide_verify_code, null);
        // Width example: a 1080 px screen gives 885 px (1080 × 0.82 = 885.6, truncated by the int
        // cast).
        setContentView(root, new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.82F), ViewGroup.LayoutParams.WRAP_CONTENT));

        contentLayout = (FrameLayout) findViewById(R.id.content);

        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog first, then reports through onCancel().
                cancel();
                if (callback != null)
                    callback.onCancel();
            }
        });

        // The verify page is added once the container has a width to size it by
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final int width = contentLayout.getWidth();
                if (width > 0) {
                    // The listener is removed at the first positive width, so the WebView is added
                    // only once.
                    contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    WebView webView = com.token.verifysdk.a_2.a().a(getContext(), verifyToken, SlideVerifyDialog.this);
                    // Height is 0.76 of the width; for example, 800 px wide gives 608 px tall.
                    contentLayout.addView(webView, new FrameLayout.LayoutParams(width, (int) (width * 0.76F)));
                }
            }
        });

    }

    @Override
    public void a() {
        if (callback != null)
            callback.onClose();
        dismiss();
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
        // Asks for a new layout pass, which lets the listener above run with this token if it has
        // not added the WebView yet.
        contentLayout.requestLayout();
    }

    @Override
    public void a(String code, String msg) {
        if (callback != null)
            callback.onVerifyResult(code, msg);
        dismiss();
    }

}
