package com.zaltatro.dalvatec.dialog.tracking;

import java.util.Date;

/**
 * Every method here has an empty body, so calls on a plain instance have no effect.
 */
public class EventTracker {

    public void track() {
    }

    public void trackEvent(String event) {
    }

    public void trackCount(String event, int count) {
    }

    public void trackPair(String key, String value) {
    }

    public void trackDate(Date date) {
    }

    public void flush() {
    }

    public void trackInterval(String event, int interval) {
    }

    public void reset() {
    }
}
