package com.dalvatec.record.base;

import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.FragmentActivity;

/**
 * Adds only the LifecycleOwner interface to FragmentActivity and declares nothing else.
 */
public abstract class BaseRecordActivity extends FragmentActivity implements LifecycleOwner {

}
