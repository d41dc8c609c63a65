/*
 * Serves as the HandlerMode for tasks whose method has no annotation. Queue id 0 defers to the
 * task's own id, and ASYNC sends tasks without a positive id to the pool.
 */
package com.dalvatec.app_framework.model;

import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;

import java.lang.annotation.Annotation;

public class DefaultHandlerMode implements HandlerMode {

    @Override
    public Class<? extends Annotation> annotationType() {
        return HandlerMode.class;
    }

    @Override
    public int queueTaskId() {
        return 0;
    }

    @Override
    public HandlerThreadMode threadMode() {
        return HandlerThreadMode.ASYNC;
    }
}
