/*
 * Turns lyric text into a LyricData2 by reading it line by line into Row objects, sorting them by
 * begin time and copying them into the parallel arrays LyricData takes. KRC lines get their own
 * duration and word timings through krcRow. LRC lines keep a duration of -1, which the copy loop
 * replaces with the gap to the next sorted row, so rows must be sorted before durations are filled
 * in.
 */
package com.dalvatec.record.video.lrc;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricData2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses lyric text into LyricData. It reads KRC rows, "[begin,duration]" followed by words as
 * "<offset,duration,0>word" with the offset from the row's begin, and LRC rows, "[mm:ss.xx]text",
 * whose row lasts until the next one. Tag lines such as [ti:...] are skipped. Text without a
 * timed row comes back failed, with no lyric data.
 */
public class LrcParser {
    /**
     * Group 1 is the row begin and group 2 its duration, both in milliseconds, the unit LRC times
     * are converted to. Group 3 is the rest of the line, which krcRow scans for words.
     */
    private static final Pattern KRC_ROW = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    /**
     * The third number in the angle brackets is matched but dropped. A word's text runs up to the
     * next '<', so a word can be empty.
     */
    private static final Pattern KRC_WORD = Pattern.compile("<(\\d+),(\\d+),\\d+>([^<]*)");
    /**
     * Group 1 holds minutes and group 2 seconds with an optional fraction, e.g. [01:02.50] gives
     * 1*60000 + round(2.5*1000) = 62500 ms.
     */
    private static final Pattern LRC_TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
    /** How long the last LRC row lasts, having no next row to end it. */
    private static final long LAST_LRC_ROW_MS = 5000;

    private static class Row {
        long begin;
        /**
         * -1 marks an LRC row that has no duration of its own; parse fills it from the next row.
         */
        long duration = -1;
        /**
         * Entry k of each of the three lists describes the same word.
         */
        final List<String> words = new ArrayList<>();
        final List<Long> wordBegins = new ArrayList<>();
        final List<Long> wordDurations = new ArrayList<>();
    }

    public LyricData2 parse(String text) {
        LyricData2 result = new LyricData2();
        List<Row> rows = new ArrayList<>();
        if (text != null) {
            // Lines are trimmed, so leading spaces don't stop a line from matching the anchored
            // KRC pattern or starting with a time tag.
            for (String raw : text.split("\\r?\\n")) {
                String line = raw.trim();
                Matcher krc = KRC_ROW.matcher(line);
                if (krc.matches()) {
                    rows.add(krcRow(krc));
                    continue;
                }
                Matcher lrc = LRC_TIME.matcher(line);
                int end = 0;
                List<Long> times = new ArrayList<>();
                // Only tags packed together at the start of the line count.
                // "[00:01.00][00:05.00]hi" yields two times, "[00:01]a[00:02]b" yields one with
                // text "a[00:02]b", and a tag line like [ti:x] yields none because its value is
                // not digits.
                while (lrc.find() && lrc.start() == end) {
                    times.add(Long.parseLong(lrc.group(1)) * 60000 + Math.round(Double.parseDouble(lrc.group(2)) * 1000));
                    end = lrc.end();
                }
                // Each time gets its own row with the same text. A line without leading times adds
                // nothing.
                for (long time : times) {
                    Row row = new Row();
                    row.begin = time;
                    row.words.add(line.substring(end));
                    rows.add(row);
                }
            }
        }
        // Null text, or text with no timed line, returns here with failed set and without
        // assigning lyricData.
        if (rows.isEmpty()) {
            result.failed = true;
            return result;
        }
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                return Long.compare(a.begin, b.begin);
            }
        });
        int n = rows.size();
        String[][] words = new String[n][];
        long[] rowBegins = new long[n];
        long[] rowDurations = new long[n];
        long[][] wordBegins = new long[n][];
        long[][] wordDurations = new long[n][];
        for (int i = 0; i < n; i++) {
            Row row = rows.get(i);
            if (row.duration < 0) {
                // An LRC row lasts until the next sorted row begins, e.g. begins 1000 and 4000
                // give 3000. Two rows at the same time give the first a duration of 0. That single
                // word spans the whole row from offset 0.
                row.duration = i + 1 < n ? rows.get(i + 1).begin - row.begin : LAST_LRC_ROW_MS;
                row.wordBegins.add(0L);
                row.wordDurations.add(row.duration);
            }
            rowBegins[i] = row.begin;
            rowDurations[i] = row.duration;
            words[i] = row.words.toArray(new String[0]);
            wordBegins[i] = toArray(row.wordBegins);
            wordDurations[i] = toArray(row.wordDurations);
        }
        result.lyricData = new LyricData(words, null, null, rowBegins, rowDurations, wordBegins, wordDurations);
        return result;
    }

    private static Row krcRow(Matcher krc) {
        Row row = new Row();
        row.begin = Long.parseLong(krc.group(1));
        row.duration = Long.parseLong(krc.group(2));
        Matcher word = KRC_WORD.matcher(krc.group(3));
        while (word.find()) {
            row.wordBegins.add(Long.parseLong(word.group(1)));
            row.wordDurations.add(Long.parseLong(word.group(2)));
            row.words.add(word.group(3));
        }
        // A KRC row without <..> word tags becomes one word holding its whole text and lasting the
        // whole row.
        if (row.words.isEmpty()) {
            row.words.add(krc.group(3));
            row.wordBegins.add(0L);
            row.wordDurations.add(row.duration);
        }
        return row;
    }

    /**
     * Unboxes the list into a long array of the same length and order, the form LyricData's
     * constructor takes.
     */
    private static long[] toArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
