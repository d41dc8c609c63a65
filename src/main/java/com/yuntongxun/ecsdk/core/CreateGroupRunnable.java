/*
 * Packages the outcome of creating a group, an ECError and the resulting ECGroup, as a Runnable.
 * run passes both unchanged to the stored OnCreateGroupListener, and it calls that listener
 * without a null check.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

final class CreateGroupRunnable
  implements Runnable
{
  final ECGroupManagerImpl manager;
  final ECGroupManager.OnCreateGroupListener listener;
  final ECError error;
  final ECGroup group;

  CreateGroupRunnable(ECGroupManagerImpl manager, ECGroupManager.OnCreateGroupListener listener, ECError error, ECGroup group)
  {
    this.manager = manager;
    this.listener = listener;
    this.error = error;
    this.group = group;
  }

  @Override
  public final void run()
  {
    this.listener.onCreateGroupComplete(this.error, this.group);
  }
}
