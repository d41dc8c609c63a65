// Stub, plain stand-in for the IM SDK, not in the tree: UpCall.
package com.yuntongxun.ecsdk.core.jni;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Part of the IM SDK JNI stand-in: calls the method the core registered for native up-calls, by name, as JNI does. */
final class UpCall {

    static Method find(Object target, String name) {
        if (target == null) {
            return null;
        }
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no up-call method " + name);
    }

    static Object invoke(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
