/*
 * Keeps the chat's emotion panel and soft keyboard from showing together. A Builder binds the
 * views and attaches the click handlers, while the helper toggles the panel's visibility and the
 * input method and reports each change to the listener as a height. Call build last, since the
 * handlers are attached there and read the input and button bound at that moment.
 */
package com.zaltatro.dalvatec.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches the chat input between the soft keyboard and the emotion panel: the emotion button
 * shows the panel in the keyboard's place (or gives the keyboard back), a tap on the input brings
 * the keyboard and hides the panel, and back closes an open panel. The listener hears the height
 * the panel took or gave back.
 */
public class EmojiKeyboardHelper {
    private final Activity activity;
    private View contentView;
    /**
     * Must be bound whenever an emotion button is. isPanelShown and hidePanel check it for null,
     * but showPanel uses it directly.
     */
    private View emotionView;
    /**
     * showKeyboard focuses this view, and hideKeyboard closes the input method through its window
     * token. Without it, hideKeyboard does nothing.
     */
    private EditText editText;
    private OnPanelListener listener;

    private EmojiKeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isPanelShown() {
        return emotionView != null && emotionView.getVisibility() == View.VISIBLE;
    }

    /**
     * Acts only when the panel is visible, so the listener hears 0 once per close, not on every
     * tap of the input.
     */
    public void hidePanel() {
        if (isPanelShown()) {
            emotionView.setVisibility(View.GONE);
            notifyChanged(0);
        }
    }

    /**
     * The keyboard is hidden first so the two never stack. The listener gets the height the
     * panel's layout params ask for, or 0 without params; a MATCH_PARENT or WRAP_CONTENT height
     * arrives as its negative constant.
     */
    private void showPanel() {
        hideKeyboard();
        emotionView.setVisibility(View.VISIBLE);
        notifyChanged(emotionView.getLayoutParams() != null ? emotionView.getLayoutParams().height : 0);
    }

    /**
     * Closes an open panel and answers true; with no panel open back is not used.
     */
    public boolean onBackPressed() {
        if (isPanelShown()) {
            hidePanel();
            return true;
        }
        return false;
    }

    private void hideKeyboard() {
        // A missing manager or unbound input leaves the keyboard as it is.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && editText != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        // The input takes focus first, so the keyboard that opens types into it.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, 0);
        }
    }

    private void notifyChanged(int height) {
        if (listener != null) {
            listener.onPanelChanged(height);
        }
    }

    public interface OnPanelListener {
        /**
         * Gets the panel's height when it opens and 0 when it closes.
         */
        void onPanelChanged(int keyboardHeight);
    }

    /**
     * The emotion button stays on the builder rather than the helper, because only its click
     * handler needs it.
     */
    public static class Builder {
        private final EmojiKeyboardHelper helper;
        private View emotionButton;

        public Builder(Activity activity) {
            helper = new EmojiKeyboardHelper(activity);
        }

        public Builder bindContentView(View contentView) {
            helper.contentView = contentView;
            return this;
        }

        public Builder bindEmotionView(View emotionView) {
            helper.emotionView = emotionView;
            return this;
        }

        public Builder bindEditText(EditText editText) {
            helper.editText = editText;
            return this;
        }

        public Builder bindEmotionButton(View emotionButton) {
            this.emotionButton = emotionButton;
            return this;
        }

        public Builder setListener(OnPanelListener listener) {
            helper.listener = listener;
            return this;
        }

        public EmojiKeyboardHelper build() {
            if (emotionButton != null) {
                emotionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the panel and reopening the keyboard together gives the input
                        // its keyboard back in one tap.
                        if (helper.isPanelShown()) {
                            helper.hidePanel();
                            helper.showKeyboard();
                        } else {
                            helper.showPanel();
                        }
                    }
                });
            }
            if (helper.editText != null) {
                helper.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.hidePanel();
                    }
                });
            }
            return helper;
        }
    }
}
