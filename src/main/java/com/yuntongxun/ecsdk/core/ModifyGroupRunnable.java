package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

/**
 * Delivers a modify-group result with its error and group. The listener must be non-null because
 * run calls it without a check.
 */
final class ModifyGroupRunnable
  implements Runnable
{
  final ECGroupManagerImpl manager;
  final ECGroupManager.OnModifyGroupListener listener;
  final ECError error;
  final ECGroup group;

  ModifyGroupRunnable(ECGroupManagerImpl paramManager, ECGroupManager.OnModifyGroupListener paramOnModifyGroupListener, ECError paramECError, ECGroup paramECGroup)
  {
    this.manager = paramManager;
    this.listener = paramOnModifyGroupListener;
    this.error = paramECError;
    this.group = paramECGroup;
  }

  @Override
  public final void run()
  {
    this.listener.onModifyGroupComplete(this.error, this.group);
  }
}
