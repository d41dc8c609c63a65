package com.dalvatec.app_framework.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by BaseCallback per callback method: the thread it runs on, and whether it still runs while
 * the owner is paused.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CallbackAnnotation {
    Mode threadMode() default Mode.MAIN;

    boolean execInBackground() default false;

    enum Mode {
        MAIN, BACKGROUND
    }
}
