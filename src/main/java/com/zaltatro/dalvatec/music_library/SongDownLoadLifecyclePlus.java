/*
 * A lifecycle observer that, between its owner's ON_CREATE and ON_DESTROY, watches the song table
 * through a ContentObserver running on its own HandlerThread. At creation it also loads the set of
 * _hash_128 values from rows whose status is 100. The ContentResolver is fetched lazily from the
 * application context and shared by the query, registration and unregistration. ON_DESTROY
 * unregisters the observer and quits the handler thread.
 */
package com.zaltatro.dalvatec.music_library;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.dalvatec.app_framework.BaseApplication;
import com.dalvatec.app_framework.content.DatabaseProvider;

import java.util.HashSet;

public class SongDownLoadLifecyclePlus implements LifecycleObserver {
  private ContentObserver contentObserver;
  private ContentResolver resolver;
  private Handler handler;
  private HashSet<String> songHashes;

  private ContentResolver getResolver() {
    if (resolver == null) {
      resolver = BaseApplication.getAppContext().getContentResolver();
    }
    return resolver;
  }

  /**
   * 获取所有已下载的歌曲hash
   */
  public HashSet<String> querySongHashes() {
    Uri uri = DatabaseProvider.getTableUri("song");
    // The selection status=? with argument "100" keeps only rows whose status column equals 100. A
    // null cursor yields an empty set rather than null, and repeated hashes collapse into a single
    // entry.
    Cursor cursor = getResolver().query(uri, null, "status=?", new String[]{String.valueOf(100)}, null);
    HashSet<String> hashes = new HashSet<>();
    if (cursor != null) {
      while (cursor.moveToNext()) {
        String hash = cursor.getString(cursor.getColumnIndex("_hash_128"));
        hashes.add(hash);
      }
      cursor.close();
    }
    return hashes;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  void onCreateInstance() {
    // 数据监听开始工作
    HandlerThread handlerThread = new HandlerThread("Thread-SongDownLoad-" + hashCode());
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    // 开启数据观察者
    contentObserver = new ContentObserver(handler) {
      @Override
      public boolean deliverSelfNotifications() {
        return true;
      }

      @Override
      public void onChange(boolean selfChange, Uri uri) {
      }
    };
    // Passing true also delivers changes on URIs beneath the table URI.
    getResolver().registerContentObserver(DatabaseProvider.getTableUri("song"), true, contentObserver);
    songHashes = querySongHashes();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void onDestoryInstance() {
    // 数据监听停止工作
    if (contentObserver != null) {
      getResolver().unregisterContentObserver(contentObserver);
    }
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      // Quitting the looper ends the HandlerThread. Setting handler to null makes a repeated
      // ON_DESTROY skip this block.
      handler.getLooper().quit();
      handler = null;
    }
  }
}
