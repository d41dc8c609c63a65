package com.zaltatro.dalvatec.login;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An InputFilter that drops every typed character accept() refuses.
 */
public abstract class InputFilterBase implements InputFilter {

    protected abstract boolean accept(char c);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (accept(c)) {
                if (kept != null) {
                    kept.append(c);
                }
            } else if (kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            }
        }
        // null keeps the input as typed
        return kept;
    }

    /**
     * Passwords: visible ASCII only (no spaces, no other scripts).
     */
    public static class PrintableAsciiFilter extends InputFilterBase {
        @Override
        protected boolean accept(char c) {
            return c > ' ' && c < 0x7f;
        }
    }

    /**
     * Free text sent inside XML or JSON: no control characters and no markup brackets.
     */
    public static class XmlCharFilter extends InputFilterBase {
        @Override
        protected boolean accept(char c) {
            return c != '<' && c != '>' && c != '&' && (c >= ' ' || c == '\n');
        }
    }
}
