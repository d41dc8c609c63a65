/*
 * Delivers the result of a voice-change request to its listener when run on the UI thread, where
 * IMCallbackDispatcher.onChangeVoice posts it. The raw code is converted with StringUtils.toError,
 * and the Parameters saved with the request are handed back as they were stored.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.Parameters;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class ChangeVoiceCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnChangeVoiceListener listener;
    final int code;
    final Parameters parameters;

    ChangeVoiceCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnChangeVoiceListener listener, int code, Parameters parameters) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
        this.parameters = parameters;
    }

    @Override
    public final void run() {
        listener.onChangeVoice(StringUtils.toError(code), parameters);

    }
}
