/*
 * Android input filter that checks characters one at a time through isAllowed. filter calls
 * onFilterStart, then reports every disallowed character of the resulting text through onRejected,
 * and ends with onFilterEnd. The report covers the existing text before the edit, the inserted
 * text, then the existing text after it. This lets a subclass count rejections across the whole
 * field, and rejected inserted characters are removed unless keepRejected is set.
 */
package com.dalvatec.utils;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public abstract class CharFilter implements InputFilter {

    private boolean keepRejected;

    /**
     * Package-private, so only subclasses in this package can be built.
     */
    CharFilter(boolean keepRejected) {
        this.keepRejected = keepRejected;
    }

    public void onFilterStart() {
    }

    public abstract boolean isAllowed(char c);

    public void onRejected(char c) {
    }

    public void onFilterEnd() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        onFilterStart();

        // Report rejected chars of the existing text before the edit
        for (int i = 0; i < dstart; i++) {
            char c = dest.charAt(i);
            if (!isAllowed(c)) {
                onRejected(c);
            }
        }

        // Filter the inserted text
        SpannableStringBuilder sb = null;
        int count = 0;
        // The builder is created at the first rejection and copies the whole inserted range, and
        // count is then the builder index of that character. After that, allowed characters
        // advance count and rejected ones are deleted at it. Example: inserting "aXbY" with X and
        // Y rejected gives "abY", then "ab".
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isAllowed(c)) {
                count++;
            } else {
                if (keepRejected) {
                    count++;
                } else {
                    if (sb == null) {
                        sb = new SpannableStringBuilder(source, start, end);
                        count = i - start;
                    }

                    sb.delete(count, count + 1);
                }
                onRejected(c);
            }

        }

        // Report rejected chars of the existing text after the edit
        for (int i = dend; i < dest.length(); i++) {
            char c = dest.charAt(i);
            if (!isAllowed(c)) {
                onRejected(c);
            }
        }

        onFilterEnd();

        // Null tells InputFilter to accept the source unchanged, which happens when nothing was
        // removed or keepRejected is true.
        return sb;
    }

    public static class XmlCharFilter extends CharFilter {

        public XmlCharFilter() {
            super(false);
        }

        /**
         * Surrogate code units 0xD800–0xDFFF fall in no range, so both halves of any character
         * outside the basic plane are rejected.
         */
        private boolean isXmlChar(char c) {
            return ((c == 0x09) ||
                    (c == 0x0a) ||
                    (c == 0x0d) ||
                    ((c >= 0x20) && (c <= 0xd7ff)) ||
                    ((c >= 0xe000) && (c <= 0xfffd)) ||
                    ((c >= 0x10000) && (c <= 0x10ffff)));
        }

        @Override
        public boolean isAllowed(char c) {
            return isXmlChar(c);
        }
    }
}
