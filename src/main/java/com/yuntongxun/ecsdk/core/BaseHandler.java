/*
 * Abstract base for handlers that keep a Context and receive JSON string payloads through
 * onMessage.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;

public abstract class BaseHandler {
    
	protected abstract void onMessage(String jsonData);
	
	protected Context context;
	
	protected BaseHandler(Context context) {
        this.context = context;
	}
}
