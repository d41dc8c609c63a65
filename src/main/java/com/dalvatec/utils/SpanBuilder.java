package com.dalvatec.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;

/**
 * Builds styled text piece by piece. Each setter styles the piece added last.
 */
public class SpanBuilder {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int pieceStart;

    private SpanBuilder() {
    }

    public static SpanBuilder create(CharSequence text) {
        return new SpanBuilder().append(text);
    }

    public SpanBuilder append(CharSequence text) {
        pieceStart = builder.length();
        builder.append(text == null ? "" : text);
        return this;
    }

    public SpanBuilder setColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    /**
     * Size in pixels.
     */
    public SpanBuilder setTextSize(int size) {
        return setSpan(new AbsoluteSizeSpan(size));
    }

    public SpanBuilder setClickSpan(ClickableSpan span) {
        return setSpan(span);
    }

    /**
     * Indents the piece: first for its first line, rest for the lines after it, in pixels.
     */
    public SpanBuilder setLeadingMargin(int first, int rest) {
        return setSpan(new LeadingMarginSpan.Standard(first, rest));
    }

    public SpannableStringBuilder build() {
        return builder;
    }

    private SpanBuilder setSpan(Object span) {
        builder.setSpan(span, pieceStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
