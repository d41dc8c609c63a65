/*
 * Holds one row's words and times. Owners set the style fields, then call measure, which stores
 * the margins and widths and splits the words into lines; getHeight and every draw method depend
 * on that. setBounds records where the row sits, and setCellHeight can fix the height in place of
 * the computed one. Each draw method walks the same lines and words, and sungFraction decides per
 * word where the played colour ends. The language field adds a second text row under the words.
 */
package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.text.TextPaint;

import com.zaltatro.framework.lyric.model.type.LyricType;
import com.zaltatro.framework.lyric2.util.paint.PaintUtil;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;
import com.zaltatro.framework.lyric3.helper.LyricCellHelper;
import com.zaltatro.framework.lyric3.mode.RenderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One lyric row: its words with their times, laid out into lines no wider than the view, and
 * drawn karaoke style: the sung part of each word in the played colour, the rest in the not
 * played colour. Word begin times are relative to the row's begin time.
 */
public class LyricCell {
    public int index;
    /**
     * Draws a word clipped between two x positions; it must be set whenever a word can be partly
     * sung.
     */
    public LyricCellHelper drawHelper;
    public boolean multiLine;
    public RenderMode renderMode = RenderMode.NORMAL;
    public boolean drawBackground;
    public boolean drawForeground;
    public int backgroundColor;
    public int foregroundColor;
    /**
     * Fully sung words and the sung part of the current word use playedColor; unsung parts and the
     * sub text use notPlayColor.
     */
    public int notPlayColor;
    public int playedColor;
    public int playFrontColor;
    /**
     * Applied again after every colour change, since Paint.setColor also replaces the alpha.
     */
    public int alpha = 255;
    /**
     * Translation or Transliteration adds a second text row; any other value shows the original
     * words only.
     */
    public LyricType language;

    private final String[] words;
    private final String[] translation;
    private final String[] transliteration;
    private final long rowDuration;
    private final long rowBegin;
    /**
     * All three are milliseconds of the song; rowBegin is the origin for the relative word times.
     */
    private final long nextRowBegin;
    private final long[] wordBegins;
    private final long[] wordDurations;
    /**
     * Drawing changes this paint's colour and alpha on every word, so it leaves them changed.
     */
    private final TextPaint paint;

    /** Index of the first word of each laid-out line. */
    private final List<Integer> lineStarts = new ArrayList<>();
    private float marginTop;
    private float marginBottom;
    private float rowMargin;
    private float maxWidth;
    private float textHeight;
    /**
     * -1 means no fixed height, so getHeight computes one; any value from 0 up replaces the
     * computation.
     */
    private float cellHeight = -1;
    private float top;
    private float bottom;

    public LyricCell(String[] words, String[] translation, String[] transliteration, long rowDuration,
                     long rowBegin, long nextRowBegin, long[] wordBegins, long[] wordDurations,
                     TextPaint paint, LyricType language) {
        // A null word array becomes empty, so the loops below run zero times and the row is one
        // empty line.
        this.words = words == null ? new String[0] : words;
        this.translation = translation;
        this.transliteration = transliteration;
        this.rowDuration = rowDuration;
        this.rowBegin = rowBegin;
        this.nextRowBegin = nextRowBegin;
        this.wordBegins = wordBegins;
        this.wordDurations = wordDurations;
        this.paint = paint;
        this.language = language;
    }

    /**
     * Breaks the words into lines of at most playWidth (one line when the cell is not multi
     * line) and computes the height: the lines, the margins, and the second text row for a
     * translation or transliteration.
     */
    public void measure(float marginTop, float marginBottom, float rowMargin, float playWidth, float maxWidth, int viewWidth) {
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.rowMargin = rowMargin;
        this.maxWidth = maxWidth;
        textHeight = PaintUtil.getTextHeight(paint);
        lineStarts.clear();
        // The first line always starts at word 0, so even an empty row has one line.
        lineStarts.add(0);
        if (multiLine) {
            float lineWidth = 0;
            for (int i = 0; i < words.length; i++) {
                float w = paint.measureText(words[i]);
                // A word wraps only when the line already holds something, so a word wider than
                // playWidth gets a line of its own. With playWidth 300 and widths 120, 150 and 80,
                // the third word starts a new line and lineStarts is [0, 2].
                if (lineWidth > 0 && lineWidth + w > playWidth) {
                    lineStarts.add(i);
                    lineWidth = 0;
                }
                lineWidth += w;
            }
        }
    }

    public void updateLanguage() {
    }

    public void setBounds(float top, float bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public float getHeight() {
        if (cellHeight >= 0) {
            return cellHeight;
        }
        // Two lines with textHeight 40, margins of 10 each and rowMargin 8 give 20 + 80 + 8 = 108,
        // plus 48 more with a sub text row; before measure, textHeight is still 0.
        float lines = lineStarts.isEmpty() ? 1 : lineStarts.size();
        float height = marginTop + marginBottom + lines * textHeight + (lines - 1) * rowMargin;
        if (subText() != null) {
            height += rowMargin + textHeight;
        }
        return height;
    }

    public float getCellHeight() {
        return getHeight();
    }

    public void setCellHeight(float cellHeight) {
        this.cellHeight = cellHeight;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public float getTopOffset() {
        return top;
    }

    public float getBottomOffset() {
        return bottom;
    }

    public long getStartTime() {
        return rowBegin;
    }

    public long getEndTime() {
        return rowBegin + rowDuration;
    }

    public long getNextStartTime() {
        return nextRowBegin;
    }

    public long getDuration() {
        return rowDuration;
    }

    /**
     * The offset of the line being sung at playTime, measured like getTop.
     */
    public float getLineOffset(long playTime) {
        // Finds the line of the latest started word; with lines starting at words 0 and 2 and word
        // 3 playing, the result is top + marginTop + textHeight + rowMargin.
        int line = lineOf(wordAt(playTime));
        return top + marginTop + line * (textHeight + rowMargin);
    }

    public void drawNormal(Canvas canvas, int paddingLeft, int paddingRight, float y, long playTime,
                           BaseLyricView view, boolean highLight) {
        // y is the cell's top; the first baseline lies marginTop plus the font's ascent below it.
        float baseline = y + marginTop - paint.ascent();
        for (int line = 0; line < lineStarts.size(); line++) {
            int from = lineStarts.get(line);
            // The last line runs to the end of the words.
            int to = line + 1 < lineStarts.size() ? lineStarts.get(line + 1) : words.length;
            float x = startX(view, paddingLeft, paddingRight, lineWidth(from, to));
            drawRun(canvas, from, to, x, baseline, playTime);
            baseline += textHeight + rowMargin;
        }
        // After the loop the baseline is already one line below the last one, so the sub text gets
        // its own row.
        drawSubText(canvas, view, paddingLeft, paddingRight, baseline);
    }

    /**
     * One line; when it is wider than the view it scrolls with the singing so the word being sung
     * stays in view.
     */
    public void drawMarquee(Canvas canvas, int paddingLeft, int paddingRight, float y, long playTime,
                            BaseLyricView view, boolean highLight) {
        float baseline = y + marginTop - paint.ascent();
        float width = lineWidth(0, words.length);
        float x;
        // A line that fits, or any line that is not highlighted, stays still and is placed by
        // gravity at a width of at most maxWidth.
        if (width <= maxWidth || !highLight) {
            x = startX(view, paddingLeft, paddingRight, Math.min(width, maxWidth));
        } else {
            float sung = lineWidth(0, wordAt(playTime));
            float shift = Math.max(0, Math.min(width - maxWidth, sung - maxWidth / 2));
            x = paddingLeft - shift;
        }
        canvas.save();
        // The clip keeps the scrolled text within the visible width; it is undone before the sub
        // text, which is drawn unclipped.
        canvas.clipRect(paddingLeft, y, paddingLeft + maxWidth, y + getHeight());
        drawRun(canvas, 0, words.length, x, baseline, playTime);
        canvas.restore();
        drawSubText(canvas, view, paddingLeft, paddingRight, baseline + textHeight + rowMargin);
    }

    public void drawCustom(Canvas canvas, int paddingLeft, int paddingRight, float y, long playTime,
                           BaseLyricView view, boolean highLight, CellDrawer drawer) {
        if (drawer != null) {
            // A custom drawer takes over the whole cell; without one the cell draws itself as in
            // drawNormal.
            drawer.draw(canvas, this, paddingLeft, paddingRight, y, playTime, view, highLight);
        } else {
            drawNormal(canvas, paddingLeft, paddingRight, y, playTime, view, highLight);
        }
    }

    private void drawRun(Canvas canvas, int from, int to, float x, float baseline, long playTime) {
        // Word times are relative to the row, so the play time is shifted once by the row's begin.
        long rowTime = playTime - rowBegin;
        for (int i = from; i < to; i++) {
            String word = words[i];
            float w = paint.measureText(word);
            float sung = sungFraction(i, rowTime) * w;
            paint.setColor(sung > 0 ? playedColor : notPlayColor);
            paint.setAlpha(alpha);
            // An unsung or fully sung word is drawn once; a partly sung word is drawn twice, split
            // at x + sung, so a 100 px word half sung splits at x + 50.
            if (sung <= 0 || sung >= w) {
                canvas.drawText(word, x, baseline, paint);
            } else {
                drawHelper.drawText(canvas, word, x, baseline, x, x + sung, paint);
                paint.setColor(notPlayColor);
                paint.setAlpha(alpha);
                drawHelper.drawText(canvas, word, x, baseline, x + sung, x + w, paint);
            }
            // Words sit side by side with no added gap, each advancing x by its measured width.
            x += w;
        }
    }

    private void drawSubText(Canvas canvas, BaseLyricView view, int paddingLeft, int paddingRight, float baseline) {
        String sub = subText();
        if (sub != null) {
            paint.setColor(notPlayColor);
            paint.setAlpha(alpha);
            canvas.drawText(sub, startX(view, paddingLeft, paddingRight, paint.measureText(sub)), baseline, paint);
        }
    }

    private String subText() {
        String[] sub = language == LyricType.Translation ? translation
                : language == LyricType.Transliteration ? transliteration : null;
        if (sub == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The sub text's pieces are joined with no separator.
        for (String s : sub) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * 0 before the word starts, 1 once it is over, the sung share in between.
     */
    private float sungFraction(int word, long rowTime) {
        // A word without a begin time counts as sung only once the whole row's duration has
        // passed.
        if (wordBegins == null || word >= wordBegins.length) {
            return rowTime >= rowDuration ? 1 : 0;
        }
        long begin = wordBegins[word];
        long duration = wordDurations != null && word < wordDurations.length ? wordDurations[word] : 0;
        if (rowTime < begin) {
            return 0;
        }
        // A word with no positive duration switches from unsung to sung at its begin.
        if (duration <= 0 || rowTime >= begin + duration) {
            return 1;
        }
        // With begin 1000, duration 500 and rowTime 1200, the word is 0.4 sung.
        return (rowTime - begin) / (float) duration;
    }

    private int wordAt(long playTime) {
        long rowTime = playTime - rowBegin;
        int at = 0;
        // The highest index whose begin time has passed; before the first begin, or when there are
        // no times, this stays 0.
        for (int i = 0; wordBegins != null && i < wordBegins.length && i < words.length; i++) {
            if (wordBegins[i] <= rowTime) {
                at = i;
            }
        }
        return at;
    }

    private int lineOf(int word) {
        int line = 0;
        // The last line whose first word is at or before the given word.
        for (int i = 0; i < lineStarts.size(); i++) {
            if (lineStarts.get(i) <= word) {
                line = i;
            }
        }
        return line;
    }

    private float lineWidth(int from, int to) {
        float width = 0;
        for (int i = from; i < to; i++) {
            width += paint.measureText(words[i]);
        }
        return width;
    }

    private float startX(BaseLyricView view, int paddingLeft, int paddingRight, float width) {
        int gravity = view.getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
        if (gravity == android.view.Gravity.LEFT) {
            return paddingLeft;
        }
        if (gravity == android.view.Gravity.RIGHT) {
            return view.getWidth() - paddingRight - width;
        }
        // Gravity other than left or right centres within maxWidth, measured from paddingLeft:
        // padding 20, maxWidth 400 and width 300 give 70.
        return paddingLeft + (maxWidth - width) / 2;
    }
}
