/*
 * Packages the outcome of a public group search as a Runnable holding only an ECError. run calls
 * onSearchPublicGroupsComplete with that error and null as the second argument.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

final class SearchPublicGroupsRunnable
  implements Runnable
{
  final ECGroupManagerImpl manager;
  final ECGroupManager.OnSearchPublicGroupsListener listener;
  final ECError error;

  SearchPublicGroupsRunnable(ECGroupManagerImpl manager, ECGroupManager.OnSearchPublicGroupsListener listener, ECError error)
  {
    this.manager = manager;
    this.listener = listener;
    this.error = error;
  }

  @Override
  public final void run()
  {
    this.listener.onSearchPublicGroupsComplete(this.error, null);
  }
}
