package com.zaltatro.framework.lyric;

/**
 * Parsed lyrics: one row per line, each row split into words with their begin times (relative
 * to the row's begin) and durations, all in milliseconds. Translation and transliteration rows,
 * when present, run parallel to the word rows.
 */
public class LyricData {
    private final String[][] words;
    private final String[][] translateWords;
    private final String[][] transliterationWords;
    private final long[] rowBeginTimes;
    private final long[] rowDurations;
    private final long[][] wordBeginTimes;
    private final long[][] wordDurations;

    public LyricData(String[][] words, String[][] translateWords, String[][] transliterationWords,
                     long[] rowBeginTimes, long[] rowDurations, long[][] wordBeginTimes, long[][] wordDurations) {
        this.words = words;
        this.translateWords = translateWords;
        this.transliterationWords = transliterationWords;
        this.rowBeginTimes = rowBeginTimes;
        this.rowDurations = rowDurations;
        this.wordBeginTimes = wordBeginTimes;
        this.wordDurations = wordDurations;
    }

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
