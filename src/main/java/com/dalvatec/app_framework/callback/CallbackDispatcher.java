/*
 * Keeps a set of BaseCallback listeners and forwards one method call with its arguments to each
 * listener's update.
 */
package com.dalvatec.app_framework.callback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CallbackDispatcher {

  private final List<BaseCallback> observers = new ArrayList<BaseCallback>();


  public void addCallback(BaseCallback callback) {
    // A null callback is rejected at once rather than stored, and adding the same callback twice
    // keeps one entry.
    if (callback == null) throw new NullPointerException("observer == null");
    synchronized (this) {
      if (!observers.contains(callback)) {
        observers.add(callback);
      }
    }
  }

  public void notifyCallbacks(Method method, Object[] arg) {
    BaseCallback[] arrays = null;
    // The list is copied under the lock and the updates run outside it, so a callback can add or
    // remove listeners while a notification is in progress.
    synchronized (this) {
      int size = observers.size();
      if (size > 0) {
        arrays = new BaseCallback[size];
        observers.toArray(arrays);
      }
    }
    if (arrays != null) {
      for (BaseCallback callback : arrays) {
        callback.update(method, arg);
      }
    }
  }

  public synchronized void removeCallback(BaseCallback callback) {
    observers.remove(callback);
  }
}
