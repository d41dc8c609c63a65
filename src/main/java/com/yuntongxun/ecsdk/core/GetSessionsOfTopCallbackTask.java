/*
 * Reports the list of top sessions to its listener on the UI thread, posted from
 * IMCallbackDispatcher.onGetSessionsOfTop with the raw JSON string still unparsed.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class GetSessionsOfTopCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnGetSessionsOfTopListener listener;
    final int code;
    final String topContacts;

    GetSessionsOfTopCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnGetSessionsOfTopListener listener, int code, String topContacts) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
        this.topContacts = topContacts;
    }

    @Override
    public final void run() {
        // The contacts are parsed here, on the UI thread, and come out as an empty array when the
        // string is empty, lacks "contacts" or is malformed.
        listener.onGetSessionsOfTopResult(StringUtils.toError(code), IMCallbackDispatcher.parseTopContacts(topContacts));
    }
}
