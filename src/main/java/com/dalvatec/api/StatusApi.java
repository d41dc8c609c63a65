package com.dalvatec.api;

/**
 * The meaning of each event id is set by the implementation.
 */
public interface StatusApi {
    void onEvent(int eventId, String value);

    void onEvent(int eventId);
}
