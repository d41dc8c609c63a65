package com.dalvatec.app_framework.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by ModelTask from the method a task names; DefaultHandlerMode stands in when it is absent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HandlerMode {
    int queueTaskId() default 0;

    HandlerThreadMode threadMode() default HandlerThreadMode.ASYNC;
}
