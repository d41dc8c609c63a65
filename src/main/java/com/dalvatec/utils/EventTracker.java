/*
 * Forwards event ids, optionally with a value, to the statistics API from ApiProvider and logs
 * each one at debug level.
 */
package com.dalvatec.utils;

import com.dalvatec.draft.ApiProvider;

public class EventTracker {
    public static void trackEvent(int eventId) {
        ApiProvider.getStatisticsApi().onEvent(eventId);

        Logger.debug("umengEvent", "eventId = " + eventId);

    }

    public static void trackEventWithValue(int eventId,String value) {
        ApiProvider.getStatisticsApi().onEvent(eventId,value);

        Logger.debug("umengEvent", "eventId = "+eventId+" ,value = "+value );

    }
}
