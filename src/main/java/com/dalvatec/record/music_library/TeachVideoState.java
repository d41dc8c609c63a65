/*
 * Holds static values shared across the process; SongListAdapter shows a song's teach badge only
 * while the state is 0.
 */
package com.dalvatec.record.music_library;

public class TeachVideoState {
    public static boolean enabled;
    private static int teachVideoState=0;

    public static int getTeachVideoState() {
        return teachVideoState;
    }

    public static void setTeachVideoState(int videoState) {
        teachVideoState = videoState;
    }
}
