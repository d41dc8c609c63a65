/*
 * Callback interface for playback events, each given the video url. The nested adapter implements
 * every method as empty, so a caller can extend it and override only the events it needs.
 */
package com.dalvatec.coolshotmediaplayer;

/**
 * Playback event callbacks. Each one receives the video url.
 */
public interface MessageListener {
    void onStart(String url);

    void onFirstPlay(String url);

    void onReplay(String url);

    void onPauseClicked(String url);

    void onResumeClicked(String url);

    void onPlayCompleted(String url);

    void onPlayFailed(String url);

    /**
     * Has no state and no behaviour, so it is safe to subclass anywhere a MessageListener is
     * expected.
     */
    class MessageListenerAdapter implements MessageListener {
        @Override
        public void onStart(String url) {

        }

        @Override
        public void onFirstPlay(String url) {

        }

        @Override
        public void onReplay(String url) {

        }

        @Override
        public void onPauseClicked(String url) {

        }

        @Override
        public void onResumeClicked(String url) {

        }

        @Override
        public void onPlayCompleted(String url) {

        }

        @Override
        public void onPlayFailed(String url) {

        }
    }
}
