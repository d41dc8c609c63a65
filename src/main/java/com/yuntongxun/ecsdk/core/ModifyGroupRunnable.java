/*
 * Packages the outcome of modifying a group, an ECError and the updated ECGroup, as a Runnable.
 * run passes both unchanged to the stored OnModifyGroupListener, and it calls that listener
 * without a null check.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

final class ModifyGroupRunnable
  implements Runnable
{
  final ECGroupManagerImpl manager;
  final ECGroupManager.OnModifyGroupListener listener;
  final ECError error;
  final ECGroup group;

  ModifyGroupRunnable(ECGroupManagerImpl manager, ECGroupManager.OnModifyGroupListener listener, ECError error, ECGroup group)
  {
    this.manager = manager;
    this.listener = listener;
    this.error = error;
    this.group = group;
  }

  @Override
  public final void run()
  {
    this.listener.onModifyGroupComplete(this.error, this.group);
  }
}
