package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

/**
 * Delivers a delete-group result with the group id. The listener must be non-null because run
 * calls it without a check.
 */
final class DeleteGroupRunnable
  implements Runnable
{
  final ECGroupManagerImpl manager;
  final ECGroupManager.OnDeleteGroupListener listener;
  final ECError error;
  final String groupId;

  DeleteGroupRunnable(ECGroupManagerImpl paramManager, ECGroupManager.OnDeleteGroupListener paramOnDeleteGroupListener, ECError paramECError, String paramString)
  {
    this.manager = paramManager;
    this.listener = paramOnDeleteGroupListener;
    this.error = paramECError;
    this.groupId = paramString;
  }

  @Override
  public final void run()
  {
    this.listener.onDeleteGroupComplete(this.error, this.groupId);
  }
}
