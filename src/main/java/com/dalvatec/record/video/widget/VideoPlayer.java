/*
 * OpenGL ES 2 surface that hosts a PlayController: the renderer forwards surface creation, size
 * changes and each frame to the controller, and internal prepared and completion listeners wrap
 * the caller's ones. The order of use is setController to register the listeners, then
 * setPlaySource to hand over the path. onPrepared then starts playback, takes transient audio
 * focus and reapplies the cached speed and volumes. On completion rendering pauses, and the view
 * either replays the same source when looping or notifies the caller and releases audio focus.
 */
package com.dalvatec.record.video.widget;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.zaltatro.common.player.coolshotplayer.PlayController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoPlayer extends GLSurfaceView {
  private String playSource;
  private boolean looping;
  /**
   * Speed and both volumes are cached so values set before a controller exists, or before
   * preparation, are applied in onPrepared.
   */
  private int speed = PlayController.VIDEO_SPEED.SPEED_NORMAL.ordinal();
  private PlayController.OnPreparedListener preparedListener;
  private PlayController.OnCompletionListener completionListener;
  private PlayController playController;
  private int voiceVolume = 0;
  private int muVolume = 0;
  private AudioManager audioManager;
  private int playState = 0;

  public VideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // renderer is a field initializer, and those run before the constructor body, so it is already
    // assigned when init uses it.
    setEGLContextClientVersion(2);
    Log.e("VideoPlayer", "hascode:" + renderer.hashCode());
    setRenderer(renderer);
    // Continuous mode redraws every frame; the onPause and onResume calls in the listeners stop
    // and restart the GL thread.
    setRenderMode(RENDERMODE_CONTINUOUSLY);
    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
  }

  private PlayController.OnPreparedListener internalPreparedListener = new PlayController.OnPreparedListener() {
    @Override
    public void onPrepared(PlayController controller, int width, int height) {
      if (preparedListener != null)
        preparedListener.onPrepared(controller, width, height);
      if (audioManager != null) {
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
      }
      // Playback starts before the settings are reapplied; the setters push them through the
      // playController field.
      controller.startPlay();
      playState = 3;
      setSpeed(speed);
      setPlayVolumeVoice(voiceVolume);
      setPlayVolumeMu(muVolume);
      onResume();
    }
  };
  private PlayController.OnCompletionListener internalCompletionListener = new PlayController.OnCompletionListener() {
    @Override
    public void onCompletion(PlayController controller) {
      playState = 0;
      onPause();
      if (looping) {
        // The replay is posted to the UI thread instead of being started inside the completion
        // callback.
        post(new Runnable() {
          @Override
          public void run() {
            setPlaySource(playSource);
          }
        });

      } else {
        if (completionListener != null)
          completionListener.onCompletion(controller);
        if (audioManager != null)
          audioManager.abandonAudioFocus(null);
      }
    }
  };

  private Renderer renderer = new Renderer() {

    @Override
    public void onDrawFrame(GL10 gl) {
      // Runs on the GL thread; nothing is drawn until a controller is set.
      if (playController != null)
        playController.render();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      Log.e("z", "onSurfaceChang");
      // The render area covers the whole surface and is reset on every size change.
      if (playController != null)
        playController.setArea(0, 0, width, height);
      Log.e("z", "onSurfaceChanged");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      Log.e("z", "" + this.hashCode());
      Log.e("z", "onSurfaceCreat");
      if (playController != null) {
        // Render setup runs with the controller on the GL thread when the surface is created.
        playController.initPlayerRender();
        playController.setDisplay(gl);
      }
      Log.e("z", "onSurfaceCreated");

    }
  };

  public int getPlayVolumeMu() {
    return muVolume;
  }

  public int getPlayVolumeVoice() {
    return voiceVolume;
  }

  public int getSpeed() {
    return speed;
  }

  public void setController(PlayController controller) {
    Log.e("VideoPlayer", "setController");
    this.playController = controller;
    // Registers the internal listeners so preparation and completion pass through this view before
    // reaching the caller's listeners.
    if (playController != null) {
      playController.setOnPreparedListener(internalPreparedListener);
      playController.setOnCompletionListener(internalCompletionListener);
    }
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
  }

  public void setOnCompletionListener(PlayController.OnCompletionListener completionListener) {
    this.completionListener = completionListener;
  }

  public void setOnPreparedListener(PlayController.OnPreparedListener preparedListener) {
    this.preparedListener = preparedListener;
  }

  public void setPlaySource(String path) {
    // The path is kept so a looping replay can set the same source again.
    this.playSource = path;
    if (playController != null) {
      playController.setPlaySource(playSource);
    }
  }

  public void setPlayVolumeMu(int volumeMu) {
    this.muVolume = volumeMu;
    if (playController != null)
      playController.setPlayVolumeMu(muVolume);
  }

  public void setPlayVolumeVoice(int volumeVoice) {
    this.voiceVolume = volumeVoice;
    if (playController != null)
      playController.setPlayVolumeVoice(voiceVolume);
  }

  public void setSpeed(int speed) {
    this.speed = speed;
    if (playController != null)
      playController.setPlaySpeed(speed);
  }
}
