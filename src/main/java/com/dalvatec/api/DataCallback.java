/*
 * Base callback whose error and list-result hooks do nothing until overridden.
 */
package com.dalvatec.api;

import java.util.List;

public class DataCallback<T> {
    public void onError(String msg) {}

    public void onSuccess(List<T> infoList) {}
}
