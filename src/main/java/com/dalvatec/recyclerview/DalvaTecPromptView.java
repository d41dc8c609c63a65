/*
 * A vertical, centred layout inflated from dalvatec_prompt_view that shows an icon and a text for
 * one of two prompts. setEmptyType and setErrorType only record the type; the screen doesn't
 * change until updatePrompt sets the matching drawable and string. The constructor calls
 * updatePrompt, so a new view starts on the empty prompt.
 */
package com.dalvatec.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;

/**
 * Empty or error prompt shown in place of a list. setEmptyType and setErrorType pick the prompt,
 * updatePrompt shows it. A click on the prompt goes to the listener set by
 * setOnPromptClickListener.
 */
public class DalvaTecPromptView extends LinearLayout {

    /**
     * Values of type. Any value other than TYPE_ERROR is shown as the empty prompt.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ERROR = 1;

    private final ImageView iconView;
    private final TextView textView;
    private int type = TYPE_EMPTY;

    public DalvaTecPromptView(Context context) {
        this(context, null);
    }

    public DalvaTecPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.dalvatec_prompt_view, this);
        iconView = (ImageView) findViewById(R.id.prompt_icon);
        textView = (TextView) findViewById(R.id.prompt_text);
        // Must come after the two lookups, since updatePrompt writes to iconView and textView.
        updatePrompt();
    }

    public void setEmptyType() {
        type = TYPE_EMPTY;
    }

    public void setErrorType() {
        type = TYPE_ERROR;
    }

    public int getType() {
        return type;
    }

    public void updatePrompt() {
        if (type == TYPE_ERROR) {
            iconView.setImageResource(R.drawable.dalvatec_prompt_error);
            textView.setText(R.string.dalvatec_prompt_error);
        } else {
            iconView.setImageResource(R.drawable.dalvatec_prompt_empty);
            textView.setText(R.string.dalvatec_prompt_empty);
        }
    }

    /**
     * The listener goes on the whole prompt view, so a tap anywhere on it counts.
     */
    public void setOnPromptClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
