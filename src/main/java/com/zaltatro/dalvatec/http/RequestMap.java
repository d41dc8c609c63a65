package com.zaltatro.dalvatec.http;

import java.util.HashMap;

/**
 * Parameters of a POST body, signed with dateline and token before sending.
 */
public class RequestMap extends HashMap<String, String> {

    /**
     * Adds dateline (seconds) and the token over all parameters put so far.
     */
    public void buildToken_datelineParams() {
        put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        put("token", HttpsUtils.getToken(this));
    }
}
