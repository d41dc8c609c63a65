package com.dalvatec.emojicon.emoji;

/**
 * One emoji, held as its text.
 */
public class Emojicon {

    public static final int TYPE_PEOPLE = 1;
    public static final int TYPE_NATURE = 2;
    public static final int TYPE_OBJECTS = 3;
    public static final int TYPE_PLACES = 4;
    public static final int TYPE_SYMBOLS = 5;

    // First and last code point of each type, in type order.
    private static final int[][] RANGES = {
            {0x1F600, 0x1F64F},
            {0x1F400, 0x1F43E},
            {0x1F380, 0x1F3CA},
            {0x1F680, 0x1F6C5},
            {0x2600, 0x26FF},
    };

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getUnicode() {
        return emoji;
    }

    /**
     * The emojis of one type, in code point order; an unknown type gives none.
     */
    public static Emojicon[] emojiconsOfType(int type) {
        if (type < TYPE_PEOPLE || type > RANGES.length) {
            return new Emojicon[0];
        }
        int first = RANGES[type - 1][0];
        int last = RANGES[type - 1][1];
        Emojicon[] emojicons = new Emojicon[last - first + 1];
        for (int i = 0; i < emojicons.length; i++) {
            emojicons[i] = new Emojicon(new String(Character.toChars(first + i)));
        }
        return emojicons;
    }
}
