/*
 * Lazily created singleton that owns at most one PlayController at a time; creating a controller
 * first releases the previous one through releaseSafe, and releasing clears the reference so
 * getPlayController returns null until the next create.
 */
package com.dalvatec.camera;

import android.content.Context;

import com.zaltatro.common.player.coolshotplayer.PlayController;

public class PlayerHolder {

    private static PlayerHolder instance;
    private PlayController playController;

    public static PlayerHolder getInstance() {
        if (instance == null) {
            instance = new PlayerHolder();
        }
        return instance;
    }

    public PlayController createPlayController(Context context) {
        releasePlayController();
        playController = PlayController.create(context);
        return playController;
    }

    public PlayController getPlayController() {
        return playController;
    }

    public void releasePlayController() {
        if (playController != null) {
            playController.releaseSafe();
            playController = null;
        }
    }
}
