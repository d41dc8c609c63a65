package com.dalvatec.coolshotmediaplayer;

/**
 * Playback event callbacks. Each one receives a message string.
 */
public interface MessageListener {
    void onStart(String msg);

    void onStop(String msg);

    void onPause(String msg);

    void onResume(String msg);

    void onError(String msg);

    void onWarning(String msg);

    void onComplete(String msg);

    /**
     * All bodies are empty, so subclasses override only the events they need.
     */
    class MessageListenerAdapter implements MessageListener {
        @Override
        public void onStart(String msg) {

        }

        @Override
        public void onStop(String msg) {

        }

        @Override
        public void onPause(String msg) {

        }

        @Override
        public void onResume(String msg) {

        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onWarning(String msg) {

        }

        @Override
        public void onComplete(String msg) {

        }
    }
}
