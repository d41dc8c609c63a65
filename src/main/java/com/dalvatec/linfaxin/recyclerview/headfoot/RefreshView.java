/*
 * Inflates dalvatec_refresh_view into itself and ties its own visibility to a two-value state;
 * setState is the only method that changes it.
 */
package com.dalvatec.linfaxin.recyclerview.headfoot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.dalvatec.R;

/**
 * Header of a pull-to-refresh list: hidden while NORMAL, showing a spinner while LOADING.
 */
public class RefreshView extends LinearLayout {

    public enum State {
        NORMAL, LOADING
    }

    private State state = State.NORMAL;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.dalvatec_refresh_view, this);
        // Sets GONE at construction, because the field's initial value alone does not hide the
        // view.
        setState(State.NORMAL);
    }

    public void setState(State state) {
        this.state = state;
        setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
    }

    public State getState() {
        return state;
    }
}
