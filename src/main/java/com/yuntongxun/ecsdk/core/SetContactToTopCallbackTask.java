/*
 * Reports the result of setting a contact to top to its listener on the UI thread, posted from
 * IMCallbackDispatcher.onSetContactToTop. The contact id is the payload saved with the request,
 * and the code goes through StringUtils.toError.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class SetContactToTopCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnSetContactToTopListener listener;
    final int code;
    final String contactId;

    SetContactToTopCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnSetContactToTopListener listener, int code, String contactId) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
        this.contactId = contactId;
    }

    @Override
    public final void run() {
        listener.onSetContactResult(StringUtils.toError(code), contactId);

    }
}
