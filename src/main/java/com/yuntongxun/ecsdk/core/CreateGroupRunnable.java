package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

/**
 * Delivers a create-group result with its error and group. The listener must be non-null because
 * run calls it without a check.
 */
final class CreateGroupRunnable
  implements Runnable
{
  final ECGroupManagerImpl manager;
  final ECGroupManager.OnCreateGroupListener listener;
  final ECError error;
  final ECGroup group;

  CreateGroupRunnable(ECGroupManagerImpl paramManager, ECGroupManager.OnCreateGroupListener paramOnCreateGroupListener, ECError paramECError, ECGroup paramECGroup)
  {
    this.manager = paramManager;
    this.listener = paramOnCreateGroupListener;
    this.error = paramECError;
    this.group = paramECGroup;
  }

  @Override
  public final void run()
  {
    this.listener.onCreateGroupComplete(this.error, this.group);
  }
}
