/*
 * Connects ViewDetailHeadViewHolder to its layout through ButterKnife. The constructor finds each
 * required view under source by id and casts it into the holder's package-private fields. For
 * every clickable view it also keeps a reference here and attaches a DebouncingOnClickListener
 * that calls the matching holder method. unbind reverses that work once, clearing the holder's
 * fields and detaching and dropping each stored listener view. The more button gets a click
 * handler but has no holder field.
 */
package com.zaltatro.dalvatec.home.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.zaltatro.dalvatec.R;

public class ViewDetailHeadViewHolder_ViewBinding implements Unbinder {
  private ViewDetailHeadViewHolder target;

  /**
   * Each stored view is kept only so unbind can remove the click listener it received in the
   * constructor.
   */
  private View view2131624815;

  private View view2131624816;

  private View view2131624817;

  private View view2131624813;

  private View view2131624810;

  private View view2131624811;

  private View view2131624474;

  public ViewDetailHeadViewHolder_ViewBinding(final ViewDetailHeadViewHolder target, View source) {
    this.target = target;

    View view;
    // The findRequiredView variants throw when the id is missing from source and put the quoted
    // description in the message, so a layout lacking any of these ids fails at bind time rather
    // than on first use.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.user_video_play, "field 'mVideoView'", DalvaTecVideoPlayer.class);
    view = Utils.findRequiredView(source, R.id.user_video_like, "field 'likeView' and method 'like'");
    target.likeView = Utils.castView(view, R.id.user_video_like, "field 'likeView'", TextView.class);
    view2131624815 = view;
    // DebouncingOnClickListener drops a click that follows another before the main thread has run
    // again, so a fast double tap calls like only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.like();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_video_collect, "field 'collectView' and method 'collect'");
    target.collectView = Utils.castView(view, R.id.user_video_collect, "field 'collectView'", TextView.class);
    view2131624816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collect();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_video_share, "field 'shareView' and method 'share'");
    target.shareView = Utils.castView(view, R.id.user_video_share, "field 'shareView'", TextView.class);
    view2131624817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    target.descView = Utils.findRequiredViewAsType(source, R.id.user_video_desc, "field 'descView'", TextView.class);
    target.commentHintView = Utils.findRequiredViewAsType(source, R.id.video_comment_hint, "field 'commentHintView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_video_audio_name, "field 'audioNameView' and method 'toAudio'");
    target.audioNameView = Utils.castView(view, R.id.user_video_audio_name, "field 'audioNameView'", TextView.class);
    view2131624813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAudio();
      }
    });
    target.createTimeView = Utils.findRequiredViewAsType(source, R.id.user_video_create_time, "field 'createTimeView'", TextView.class);
    target.commentNumView = Utils.findRequiredViewAsType(source, R.id.user_video_comment_num, "field 'commentNumView'", TextView.class);
    // The sound views are plain View fields, so no cast is needed; their handlers receive the
    // clicked view as p0.
    view = Utils.findRequiredView(source, R.id.user_video_sound_off, "field 'soundOffView' and method 'onSoundOffClick'");
    target.soundOffView = view;
    view2131624810 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoundOffClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_video_sound_on, "field 'soundOnView' and method 'onSoundOnClick'");
    target.soundOnView = view;
    view2131624811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoundOnClick(p0);
      }
    });
    // Only a listener is attached here, because the holder has no field for this view.
    view = Utils.findRequiredView(source, R.id.user_video_more, "method 'more'");
    view2131624474 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
  }

  @Override
  public void unbind() {
    ViewDetailHeadViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.likeView = null;
    target.collectView = null;
    target.shareView = null;
    target.descView = null;
    target.commentHintView = null;
    target.audioNameView = null;
    target.createTimeView = null;
    target.commentNumView = null;
    target.soundOffView = null;
    target.soundOnView = null;

    // Detaching the listeners drops their references to the holder, which each one captured as
    // target.
    view2131624815.setOnClickListener(null);
    view2131624815 = null;
    view2131624816.setOnClickListener(null);
    view2131624816 = null;
    view2131624817.setOnClickListener(null);
    view2131624817 = null;
    view2131624813.setOnClickListener(null);
    view2131624813 = null;
    view2131624810.setOnClickListener(null);
    view2131624810 = null;
    view2131624811.setOnClickListener(null);
    view2131624811 = null;
    view2131624474.setOnClickListener(null);
    view2131624474 = null;
  }
}
