/*
 * Packages the outcome of deleting a group, an ECError and the group id, as a Runnable. run hands
 * both unchanged to the stored OnDeleteGroupListener, which must not be null.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

final class DeleteGroupRunnable
  implements Runnable
{
  final ECGroupManagerImpl manager;
  final ECGroupManager.OnDeleteGroupListener listener;
  final ECError error;
  final String groupId;

  DeleteGroupRunnable(ECGroupManagerImpl manager, ECGroupManager.OnDeleteGroupListener listener, ECError error, String groupId)
  {
    this.manager = manager;
    this.listener = listener;
    this.error = error;
    this.groupId = groupId;
  }

  @Override
  public final void run()
  {
    this.listener.onDeleteGroupComplete(this.error, this.groupId);
  }
}
