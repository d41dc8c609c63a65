package com.zaltatro.framework.lyric;

/**
 * A parsed lyric: per row its begin time and duration, and per row the words with their own
 * begin times and durations; translation and transliteration rows run parallel to the words.
 * Times are in milliseconds.
 */
public class LyricData {
    public String[][] words;
    public String[][] translateWords;
    public String[][] transliterationWords;
    public long[] rowBeginTimes;
    public long[] rowDurations;
    public long[][] wordBeginTimes;
    public long[][] wordDurations;

    public String[][] getWords() {
        return words;
    }

    public String[][] getTranslateWords() {
        return translateWords;
    }

    public String[][] getTransliterationWords() {
        return transliterationWords;
    }

    public long[] getRowBeginTimes() {
        return rowBeginTimes;
    }

    public long[] getRowDurations() {
        return rowDurations;
    }

    public long[][] getWordBeginTimes() {
        return wordBeginTimes;
    }

    public long[][] getWordDurations() {
        return wordDurations;
    }
}
