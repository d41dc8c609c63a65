package com.dalvatec.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.dalvatec.R;

/**
 * Full-page prompt: loading, network error, server error or no data, one at a time. Each prompt is
 * a layout kept under its id (R.id.prompt_loading, prompt_network, prompt_server,
 * prompt_emptyData); setPromptLayout swaps one. The shown layout gets that id, and taps on it go
 * to the listener set by setPromptClick. It starts on the loading prompt.
 */
public class XDalvaTecPromptView extends FrameLayout {

    private final SparseIntArray layouts = new SparseIntArray();
    private OnClickListener promptClick;

    public XDalvaTecPromptView(Context context) {
        super(context);
        layouts.put(R.id.prompt_loading, R.layout.dalvatec_x_prompt_loading);
        layouts.put(R.id.prompt_network, R.layout.dalvatec_x_prompt_network);
        layouts.put(R.id.prompt_server, R.layout.dalvatec_x_prompt_server);
        layouts.put(R.id.prompt_emptyData, R.layout.dalvatec_x_prompt_empty);
        showLoading();
    }

    public void setPromptLayout(int id, int layout) {
        layouts.put(id, layout);
    }

    public void setPromptClick(OnClickListener listener) {
        this.promptClick = listener;
    }

    public void showLoading() {
        showPrompt(R.id.prompt_loading);
    }

    public void showNetworkError() {
        showPrompt(R.id.prompt_network);
    }

    /**
     * A null or empty message keeps the layout's own text.
     */
    public void showServerError(String message) {
        View view = showPrompt(R.id.prompt_server);
        TextView title = (TextView) view.findViewById(R.id.prompt_title);
        if (title != null && !TextUtils.isEmpty(message)) {
            title.setText(message);
        }
    }

    public View getEmptyView() {
        return showPrompt(R.id.prompt_emptyData);
    }

    public void hidePrompt() {
        setVisibility(View.GONE);
    }

    private View showPrompt(int id) {
        removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(layouts.get(id), this, false);
        view.setId(id);
        if (id != R.id.prompt_loading) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (promptClick != null) {
                        promptClick.onClick(v);
                    }
                }
            });
        }
        addView(view);
        setVisibility(View.VISIBLE);
        return view;
    }
}
