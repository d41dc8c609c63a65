/*
 * Assigns VideoPlayerFragment's two bound views from its layout by id and sets them back to null
 * on unbind.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.zaltatro.dalvatec.R;

public class VideoPlayerFragment_ViewBinding implements Unbinder {
  private VideoPlayerFragment target;

  @UiThread
  public VideoPlayerFragment_ViewBinding(VideoPlayerFragment target, View source) {
    this.target = target;

    // Both lookups are required; the description string names the field in the error raised when
    // the view is missing.
    target.mInterceptView = Utils.findRequiredView(source, R.id.relative_fragment_video_player, "field 'mInterceptView'");
    target.mMediaplayerView = Utils.findRequiredViewAsType(source, R.id.mediaplayer_fragment_video, "field 'mMediaplayerView'", DalvaTecVideoPlayer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInterceptView = null;
    target.mMediaplayerView = null;
  }
}
