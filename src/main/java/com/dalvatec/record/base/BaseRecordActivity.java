package com.dalvatec.record.base;

import android.arch.lifecycle.f;
import android.support.v4.app.FragmentActivity;

/**
 * Adds only the f interface to FragmentActivity and declares nothing else.
 */
public abstract class BaseRecordActivity extends FragmentActivity implements f {

}
