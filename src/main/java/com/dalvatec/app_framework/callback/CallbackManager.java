/*
 * Holds one dynamic proxy per contract interface, cached by the interface's class name. Each
 * proxy's handler is a dispatcher listing the registered callbacks. BaseCallback registers through
 * registerCallBack, which finds its contract interface and adds it to that proxy's dispatcher.
 * Code that obtains a proxy through getCaller or findCaller can call an interface method to fan
 * the call out to every registered callback's update, and each such call returns null.
 */
package com.dalvatec.app_framework.callback;

import com.dalvatec.app_framework.model.BaseModel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;

public enum CallbackManager {

    MANAGER;

    private final HashMap<String, BaseCallback.CallbackContract> mHashMap = new HashMap<>();


    public static CallbackManager getManager() {
        return MANAGER;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseCallback.CallbackContract> T getCaller(Class<T> des) {
        return getOrCreateProxy(des.getName(), des);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends BaseCallback.CallbackContract> T getOrCreateProxy(String key, Class<T> desI) {
        BaseCallback.CallbackContract proxy = mHashMap.get(key);
        if (proxy == null) {
            proxy = (BaseCallback.CallbackContract) Proxy.newProxyInstance(
                    desI.getClassLoader(),
                    new Class[]{desI},
                    new CallbackHandler()
            );
            mHashMap.put(key, proxy);
        }
        return (T) proxy;
    }


    protected Class<? extends BaseCallback.CallbackContract> registerCallBack(BaseCallback callBack) {
        Class<? extends BaseCallback.CallbackContract> el = this.findTargetInterface(callBack);
        if (el != null) {
            // The handler is taken back out of the cached proxy, creating the proxy first if
            // nothing has asked for it yet.
            CallbackHandler handler = (CallbackHandler) Proxy.getInvocationHandler(this.getOrCreateProxy(el.getName(), el));
            handler.addCallback(callBack);
        }
        return el;
    }

    protected void unregisterCallBack(BaseCallback callBack, Class<? extends BaseCallback.CallbackContract> intf) {
        if (intf != null) {
            CallbackHandler h = (CallbackHandler) Proxy.getInvocationHandler(getOrCreateProxy(intf.getName(), intf));
            h.removeCallback(callBack);
        }
    }

    // Looks for the contract interface on the direct subclass of BaseCallback above the observer's own class
    private Class<? extends BaseCallback.CallbackContract> findTargetInterface(BaseCallback observer) {
        // Suppose the observer is an anonymous subclass of MyCallback, which extends BaseCallback.
        // The loop steps to MyCallback, stores it, then stops at BaseCallback, so MyCallback's
        // interfaces are searched. An observer whose class extends BaseCallback directly leaves
        // mSuperClass null and gets no interface.
        Class<? extends BaseCallback.CallbackContract> result = null;
        Class mSuperClass = null, superC = observer.getClass();
        if (superC != BaseCallback.class) {
            while ((superC = superC.getSuperclass()) != BaseCallback.class && superC != null) {
                mSuperClass = superC;
            }
        }
        if (mSuperClass != null) {
            Class[] ifs = mSuperClass.getInterfaces();
            if (ifs.length > 0) {
                // The first interface that extends CallbackContract wins.
                for (Class el : ifs) {
                    if (BaseCallback.CallbackContract.class.isAssignableFrom(el)) {
                        //noinspection unchecked
                        result = (Class<? extends BaseCallback.CallbackContract>) el;
                        break;
                    }
                }
            }
        }
        return result;
    }


    @SuppressWarnings("unchecked")
    public <T extends BaseCallback.CallbackContract> T findCaller(Class<? extends BaseModel> modelClass) {
        Class<? extends BaseCallback.CallbackContract> desInterface = null;
        Type type = modelClass.getGenericSuperclass();
        while (type != null && type != Object.class) {
            if (ParameterizedType.class.isAssignableFrom(type.getClass())) {
                Type[] types = ((ParameterizedType) type).getActualTypeArguments();
                if (types != null && types.length > 0 && types[0] instanceof Class<?>) {
                    desInterface = (Class<? extends BaseCallback.CallbackContract>) types[0];
                }
            }
            if (type instanceof Class<?>)
                type = ((Class) type).getGenericSuperclass();
            else
                break;
        }
        return desInterface == null ? null : (T) getCaller(desInterface);
    }


    private static final class CallbackHandler extends CallbackDispatcher implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods such as hashCode and toString run on the handler itself, so they are
            // not broadcast to the callbacks.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            notifyCallbacks(method, args);
            return null;
        }

    }

}
