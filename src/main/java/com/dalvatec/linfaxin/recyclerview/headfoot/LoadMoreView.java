/*
 * Inflates dalvatec_load_more_view into itself and uses its progress bar and text view. setState
 * is the only method that changes them. The footer's own visibility depends on the state together
 * with noMoreHide, so changing either one goes through setState.
 */
package com.dalvatec.linfaxin.recyclerview.headfoot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;

/**
 * Footer of a load-more list. NORMAL waits for the next page, LOADING shows a spinner, NO_MORE
 * tells the end of the list and LOAD_FAIL asks for a tap to retry.
 */
public class LoadMoreView extends LinearLayout {

    public enum State {
        NORMAL, LOADING, NO_MORE, LOAD_FAIL
    }

    private final ProgressBar progressView;
    private final TextView textView;
    private State state = State.NORMAL;
    /**
     * Only takes effect in the NO_MORE state; setNoMoreHide applies a change at once.
     */
    private boolean noMoreHide;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.dalvatec_load_more_view, this);
        // The layout must hold both ids, or these fields stay null and the first setState call
        // throws.
        progressView = (ProgressBar) findViewById(R.id.load_more_progress);
        textView = (TextView) findViewById(R.id.load_more_text);
        // The field's initial value does not touch the views, so this call sets the first text and
        // hides the spinner.
        setState(State.NORMAL);
    }

    public void setState(State state) {
        this.state = state;
        progressView.setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case LOADING:
                textView.setText(R.string.dalvatec_load_more_loading);
                break;
            case NO_MORE:
                textView.setText(R.string.dalvatec_load_more_no_more);
                break;
            case LOAD_FAIL:
                textView.setText(R.string.dalvatec_load_more_fail);
                break;
            default:
                textView.setText(R.string.dalvatec_load_more_normal);
                break;
        }
        // For example, NO_MORE with noMoreHide true gives GONE; NO_MORE with noMoreHide false, or
        // any other state, gives VISIBLE.
        setVisibility(state == State.NO_MORE && noMoreHide ? View.GONE : View.VISIBLE);
    }

    public State getState() {
        return state;
    }

    public void setNoMoreHide(boolean noMoreHide) {
        this.noMoreHide = noMoreHide;
        setState(state);
    }
}
