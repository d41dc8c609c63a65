package com.dalvatec.app_framework.model.annotation;

/**
 * Where ModelHandler runs a task: the main thread, a serial background queue, or the pool.
 */
public enum HandlerThreadMode {
    MAIN, BACKGROUND, ASYNC
}
