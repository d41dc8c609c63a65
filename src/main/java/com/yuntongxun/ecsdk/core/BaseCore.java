/*
 * Base class that keeps the Android Context for subclasses such as IMService.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;

public class BaseCore {
    
	protected Context context;
	
	protected BaseCore(Context context) {
        this.context = context;
	}
}
