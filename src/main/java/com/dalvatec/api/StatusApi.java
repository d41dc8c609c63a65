package com.dalvatec.api;

/**
 * The meaning of each type value is set by the implementation.
 */
public interface StatusApi {
    void showStatus(int type, String message);

    void setStatus(int type);
}
