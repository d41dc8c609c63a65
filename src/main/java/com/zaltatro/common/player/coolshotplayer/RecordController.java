/*
 * Wraps a native recording and playback engine and turns its callbacks into listener calls on a
 * Looper thread. create() builds an instance only after LibraryManager.loadLibrary() succeeds. The
 * constructor picks a Looper for EventHandler, probes which PCM recording formats the device
 * rejects, and hands that mask with a WeakReference to native_setup. postEventFromNative and
 * postDataFromNative queue Messages on that handler, and handleMessage routes them to the
 * registered listeners, with built-in defaults for the prepared and completion events. Most
 * controls and queries are native, and the Java wrappers only forward them, apart from caching the
 * duration in mDuration.
 */
package com.zaltatro.common.player.coolshotplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class RecordController {
	public static final int KPLAYER_VIDEO_UNKNOWN = 0;
	public static final int KPLAYER_VIDEO_AVC = 1;
	public static final int KPLAYER_VIDEO_MPEG = 2;

	public static final int V_PROFILE_BASELINE = 0;
	public static final int V_PROFILE_NONE = 1;
	public static final int V_PROFILE_MAIN = 2;
	public static final int V_PROFILE_HIGH = 3;

	public static final int KPLAYER_FORMAT_AUTO = 0;
	public static final int KPLAYER_FORMAT_M4A = 1;
	public static final int KPLAYER_FORMAT_FLV = 2;
	public static final int KPLAYER_FORMAT_WAV = 3;
	public static final int KPLAYER_FORMAT_MP4 = 4;

	public static final int KPLAYER_R_STATUS_IDLE = 0;
	public static final int KPLAYER_R_STATUS_PREPARING = 1;
	public static final int KPLAYER_R_STATUS_RECORDING = 2;
	public static final int KPLAYER_R_STATUS_PAUSE = 3;
	public static final int KPLAYER_R_STATUS_STOP = 4;

	public static final int KPLAYER_STATUS_IDLE = 0;
	public static final int KPLAYER_STATUS_PREPARING = 1;
	public static final int KPLAYER_STATUS_PREPARED = 2;
	public static final int KPLAYER_STATUS_PLAYING = 3;
	public static final int KPLAYER_STATUS_PAUSE = 4;
	public static final int KPLAYER_STATUS_ERROR = 5;
	public static final int KPLAYER_STATUS_STOP = 6;
	
	public static final int KPLAYER_ERROR_NONE                   =  0;

	public static final int KPLAYER_ERROR_NO_SUCH_FILE           =  1;
	public static final int KPLAYER_ERROR_BROKEN_FILE            =  2;

	public static final int KPLAYER_ERROR_UNKNOWN                 =  5;
	public static final int KPLAYER_ERROR_WRITEFRAME_FAILED       =  6;
	public static final int KPLAYER_ERROR_CREATERECORDER_FAILED   =  9;
	public static final int KPLAYER_ERROR_MERGER_ERROR            = 12;

	 /** 
     * Interface definition of a callback to be invoked to tell the application
     * that the file has been prepared for playing and can start now.
     */    
    public interface OnPreparedListener
    {
        /** 
         * Called when the file is ready for playback.
		 * 
         * @param mp The player
         * @param codec_id The codec id of the preparing media. 1:H.264, 2:MPEG
         */
        void onPrepared(RecordController mp, int codec_id, int AframeSize);
    }

	public interface OnFirstFrameRenderListener
	{
		/**
		 * Called when first video frame is played on screen.
		 * @param mp RecordController recorder used to play back the video file.
		 */
		void onRendered(RecordController mp);
	}

	public interface OnCompletionListener
	{
	    /** Called when the end of a media source has been reached
	     * during playback.
	     * 
	     * @param mp  the RecordController that reached the end of the file
	     */
	    void onCompletion(RecordController mp); 
	}

	public interface OnStartRecordListener
	{
		void onStartRecord(RecordController mp);
	}

	public interface OnMergeCompletionListener
	{
		/**
		 * Called when merging is completed.
		 * @param mp RecordController used to merge with
		 */
		void onCompletion(RecordController mp);
	}
	
    /**        
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     */    
    public interface OnInfoListener
    {
        /**        
         * Called to indicate an info or a warning.
		 * 
         * @param mp the RecordController the info pertains to.
         * @param what the type of info or warning.
         * <ul>
         * <li>{@link #KPLAYER_INFO_BUFFERING_START}
         * <li>{@link #KPLAYER_INFO_BUFFERING_END}
         * </ul>
         * @param extra an extra code, specific to the info. Typically
         * implementation dependant.
         */
        void onInfo(RecordController mp, int what, int extra);
    }
	
	/** Unspecified media player info. 
     * No change in the playback status.  
     * e.g. Player is buffering the file. 
     */
    public static final int KPLAYER_INFO_BUFFERING_START =    0;

    /** Unspecified media player info. 
     * No change in the playback status.  
     * e.g. Player preparing of buffering is completed. 
     */
    public static final int KPLAYER_INFO_BUFFERING_END =    1;

    /** Unspecified media player info. 
     * No change in the playback status.  
     * e.g. Record is completed. 
     */
    public static final int KPLAYER_INFO_RECORD_COMPLETE =    6;

	public static final int KPLAYER_INFO_PROGRESS =    7;


	/**
     * register interface for error state notification
     */
    public interface OnErrorListener
    {
        /**
         * Called to indicate an error.
         *
         * @param mp      the RecordController the error pertains to
         * @param what    the type of error that has occurred:
         * <ul>
         * <li>{@link #KPLAYER_ERROR_UNKNOWN}
         * <li>{@link #KPLAYER_ERROR_BROKEN_FILE}
         * </ul>
         * @param extra an extra code, specific to the error. Typically
         * implementation dependant.
         */
        void onError(RecordController mp, int what, int extra);
    }


	public interface OnPostScreenShotListener
    {
		void postScreenShot(byte data[]);
    }

	public enum VIDEO_SPEED
	{
		SPEED_NORMAL,
		SPEED_ONE_EIGHTH,
		SPEED_ONE_SIXTH,
		SPEED_QUARTER,
		SPEED_HALF,
		SPEED_DOUBLE,
		SPEED_FOUR_TIMES,
		SPEED_SIX_TIMES,
		SPEED_EIGHT_TIMES
	}

	/**
	 * Returns null when the library fails to load, so callers must check the result before use;
	 * mLibraryLoadSuccess is set to true only on this path.
	 */
	static public RecordController create() {
		RecordController recorder = null;
		if (LibraryManager.loadLibrary()) {
			recorder = new RecordController();
			recorder.mLibraryLoadSuccess = true;
		} else {
			Log.e(TAG, "load library failed!!!");
		}

		return recorder;
	}

    /**
     * Integer division truncates the native millisecond value, so 59,999 ms reports 59 seconds.
     */
    public int getPlayDuration()
	{
		return (int)(getPlayDurationMs()/1000);
	}

	public native long getPlayDurationMs();

	/**
	 * Adding 500 before dividing rounds to the nearest second: 1,499 ms gives 1 and 1,500 ms gives
	 * 2. The result is clamped to mDuration, so with a duration of 60 a position of 60,700 ms
	 * rounds to 61 and is returned as 60. While mDuration is 0 (before KPLAYER_PREPARED is
	 * handled, or after stopPlay) no clamping happens.
	 */
	public int getPlayPosition()
	{
		int playPosition = (int)((getPlayPositionMs() + 500)/1000);

		if(mDuration != 0 && playPosition > mDuration)
		{
			playPosition = mDuration;
		}
		
		return playPosition;
	}

	public native long getPlayPositionMs();

    public native float getPlayVolumeRate();

	public native int getPlayStatus();

	public native  float getRecordVolumeRate();

	public native int getRecordPitch();

	public native long getRecordPositionMs();

	public native int getRecordStatus();

	public native void initRecordRender();

	/**
	 * Passes 0 for extractInfo and 0 for format, which equals KPLAYER_FORMAT_AUTO. The end of the
	 * merge is reported later through the KPLAYER_MERGE_COMPLETE message to
	 * OnMergeCompletionListener.
	 */
	public void mergeFile(String destFileName,
						  ArrayList<FileSegment> srcVector)
	{
		mergeFile(destFileName, srcVector, 0, 0);
	}

	public native void mergeFile(String destFileName,
								   ArrayList<FileSegment> srcVector,
								   int extractInfo,
								   int format);

	public native void pausePlay();

	public void pauseRecord() {
		_pauseRecord();
	}

	public native void release(); 

	public native void render(byte audio[], int audioLen, int muteMode);

	public native void render(byte audio[], int audioLen, int muteMode, byte pcm[]);

	/**
	 * Always resumes with noPlaybackMute set to false.
	 */
	public void resumeRecord() {
		_resumeRecord(false);
	}

	public void setOnCompletionListener(OnCompletionListener listener)
	{
		mOnCompletionListener = listener;
	}

	public native void setDisplayRecordVideo(boolean isDisplayed);

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener)
	{
		mOnFirstFrameRenderListener = listener;
	}

	public native void setHeadsetMode(int isHeadsetMode);

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnMergeCompletionListener(OnMergeCompletionListener listener)
	{
		mOnMergeCompletionListener = listener;
	}

	/**
	 * Writes a static field, so one listener is shared by every instance and the last caller
	 * replaces any earlier one.
	 */
	public void setOnPostScreenShotListener(OnPostScreenShotListener listener) {
		RecordController.mOnPostScreenShotListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnStartRecordListener(OnStartRecordListener listener)
	{
		mOnStartRecordListener = listener;
	}

	public native void setPlaySpeed(int playSpeed);

	public native void setPlayVolume(int installedMode);

	public native void setRecodeDisplayArea(int x, int y, int videoWidth, int videoHeight);

	public void setRecordVolume(int volume) {
		_setRecordVolume(volume);
	}

	public native void setRecordVolumeRate(float left, float right);

	public native void startPlay();

	/**
	 * Forwards to the private native startRecordVideo, which receives the VideoRecordParam typed
	 * as a plain Object.
	 */
	public void startRecordVideo2(int codec_id,
			int sampleRate, String videoPath,
			int pitch,
			VideoRecordParam p)
	{
		startRecordVideo(codec_id, sampleRate, videoPath, pitch, p);
	}

	/**
	 * mDuration is cleared before the native stop so that getPlayPosition no longer clamps to the
	 * old file's length.
	 */
	public void stopPlay()
	{
		mDuration = 0;
		_stopPlay();
	}

	/**
	 * The no-argument form passes keepFile as false.
	 */
	public void stopRecord() {
		stopRecord(false);
	}

	public void stopRecord(boolean keepFile) {
		_stopRecord(keepFile);
	}

	/**
	 * Runs on the Looper chosen in the constructor, so every listener except the screenshot one is
	 * called on that thread. As an inner class it reads the outer instance's listener fields and
	 * mDuration directly and calls startPlay and stopPlay on that instance, which is also the
	 * instance held in mRecordController.
	 */
	private class EventHandler extends Handler {
		private RecordController mRecordController;

		public EventHandler(RecordController recordController, Looper looper) {
			super(looper);
			mRecordController = recordController;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every event is dropped while mNativeContext still holds 0, its Java default.
			if (mRecordController.mNativeContext == 0) {
				Log.w(TAG, "player went away with unhandled events");
				return;
			}
			switch (msg.what) {
			// Caches the duration in whole seconds for the clamping in getPlayPosition. arg1
			// reaches the listener as codec_id and arg2 as AframeSize. If no prepared listener is
			// registered, playback starts on its own.
			case KPLAYER_PREPARED:
				Log.d(TAG, "KPLAYER_PREPARED received");
				mDuration = mRecordController.getPlayDuration();
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mRecordController,
							msg.arg1, msg.arg2);
				} else {
					Log.d(TAG, "startPlay");
					startPlay();
				}
				break;
			// Native recording is started with playWaitRecordSync false before the listener is
			// told, so the callback runs after startRecording has been called.
			case KPLAYER_STARTRECORD:
				startRecording(false);
				if (mOnStartRecordListener != null) {
					mOnStartRecordListener.onStartRecord(mRecordController);
				}
				break;
			// With no completion listener, playback is stopped here, and that also resets
			// mDuration to 0.
			case KPLAYER_PLAYBACK_COMPLETE:
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mRecordController);
				} else {
					stopPlay();
				}
				break;

			case KPLAYER_SEEKCOMPLETION:
				Log.d(TAG, "seek completion");
				break;
			// msg.arg1 is passed to onError as the error type, which the listener matches against
			// the public KPLAYER_ERROR_* codes; arg2 is logged in hex.
			case KPLAYER_ERROR:
				Log.e(TAG, "Error (" + msg.arg1 + ","
						+ Integer.toHexString(msg.arg2) + ")");

				if (mOnErrorListener != null) {
					mOnErrorListener.onError(mRecordController, msg.arg1,
							msg.arg2);
				}
				break;
			case KPLAYER_INFO:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mRecordController, msg.arg1,
							msg.arg2);
				}
				break;
			case KPLAYER_MERGE_COMPLETE:
				if (mOnMergeCompletionListener != null) {
					mOnMergeCompletionListener.onCompletion(mRecordController);
				}
				break;
			case KPLAYER_RENDER_FIRST_FRAME:
				Log.d(TAG, "KPLAYER_RENDER_FIRST_FRAME");
				if (mOnFirstFrameRenderListener != null)
				{
					mOnFirstFrameRenderListener.onRendered(mRecordController);
				}
				break;
			// Any code without a case, including KPLAYER_NOP (0), only produces an error log.
			default:
				Log.e(TAG, "Unknown message type " + msg.what);
			}
		}
	}

	/**
	 * Releases the native side when the object is garbage collected, in addition to any explicit
	 * release() call.
	 */
	@Override
	protected void finalize() {
		release();
	}

	/**
	 * Recording options passed through startRecordVideo2 to the native encoder. The defaults are a
	 * bit rate and fps of 0, crf -1, the baseline profile, recording audio, no accompany path and
	 * a 0 to 0 ms range.
	 */
	public static class VideoRecordParam {
		public int v_bit_rate = 0;
		public boolean v_cut_pic_to_fill_target = true;
		public boolean v_use_open_gl = false;
		public int v_profile = V_PROFILE_BASELINE;
		public int v_fps = 0;
		public int v_crf = -1;

		public boolean r_record_audio = true;
		public String accompany = null;

		public long startMs = 0;
		public long endMs = 0;

		/**
		 * Builds a one-line dump of all fields for logging; accompany is wrapped in single quotes,
		 * so a null value prints as 'null'.
		 */
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("VideoRecordParam").append("{");
			builder.append("v_bit_rate").append("=").append(v_bit_rate)
					.append(", ");
			builder.append("v_cut_pic_to_fill_target").append("=")
					.append(v_cut_pic_to_fill_target).append(", ");
			builder.append("v_use_open_gl").append("=").append(v_use_open_gl)
					.append(", ");
			builder.append("v_profile").append("=").append(v_profile)
					.append(", ");
			builder.append("v_fps").append("=").append(v_fps).append(", ");
			builder.append("v_crf").append("=").append(v_crf).append(", ");
			builder.append("r_record_audio").append("=")
					.append(r_record_audio).append(", ");
			builder.append("accompany").append("=").append('\'')
					.append(accompany).append('\'').append(", ");
			builder.append("startMs").append("=").append(startMs)
					.append(", ");
			builder.append("endMs").append("=").append(endMs);
			builder.append("}");

			return builder.toString();
		}
	}

	/**
	 * Uses the calling thread's Looper if it has one, otherwise the main Looper. If neither
	 * exists, mEventHandler stays null and postEventFromNative and postDataFromNative discard
	 * every event.
	 */
	private RecordController() {
		mDuration = 0;
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		// bit set for each sample rate / channel layout the device cannot record
		int unsupportMask = 0;

		// getMinBufferSize returns a negative error code for a combination it rejects, and each
		// rejection sets one bit: 0x01 and 0x02 for 44100 Hz stereo and mono, 0x04 and 0x08 for
		// 22050 Hz, and 0x10 and 0x20 for 16000 Hz. For example, if only 44100 Hz is rejected in
		// both layouts the mask is 0x03, and if only 16000 Hz mono is rejected it is 0x20 (32).
		if (AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT) < 0) {
			unsupportMask |= 0x01;
		}

		if (AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT) < 0) {
			unsupportMask |= 0x02;
		}

		if (AudioRecord.getMinBufferSize(22050,
				AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT) < 0) {
			unsupportMask |= 0x04;
		}

		if (AudioRecord.getMinBufferSize(22050,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT) < 0) {
			unsupportMask |= 0x08;
		}

		if (AudioRecord.getMinBufferSize(16000,
				AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT) < 0) {
			unsupportMask |= 0x10;
		}

		if (AudioRecord.getMinBufferSize(16000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT) < 0) {
			unsupportMask |= 0x20;
		}

		// mEventHandler is assigned before this call, so it is in place by the time the native
		// side is set up with the mask and the weak reference.
		native_setup(new WeakReference(this), unsupportMask);
	}

	private native void native_setup(Object theParam, int unsupportMask);

	/**
	 * Casts recorder_ref directly to RecordController. A null recorder or a null handler drops the
	 * event without notice; otherwise sendMessage moves the event onto the handler's Looper
	 * thread, away from the calling thread.
	 */
	private static void postEventFromNative(Object recorder_ref, int what, int arg1, int arg2)
	{
		RecordController recorder = (RecordController)recorder_ref;
		
		if (recorder != null && recorder.mEventHandler != null) 
		{	
			Message m = recorder.mEventHandler.obtainMessage(what, arg1, arg2);
			recorder.mEventHandler.sendMessage(m);
		}
	}
	
	private static void postDataFromNative(Object recorder_ref, final int what, final int arg1, final int arg2, final byte[] obj)
	{
		// The byte array is decoded as UTF-8, and the resulting string travels as the Message's
		// obj beside the what, arg1 and arg2 codes.
		String strMessage = new String(obj, Charset.forName("UTF-8"));
		RecordController recorder = (RecordController)recorder_ref;
		
		if (recorder != null && recorder.mEventHandler != null) 
		{	
			Message m = recorder.mEventHandler.obtainMessage(what, arg1, arg2, strMessage);
			recorder.mEventHandler.sendMessage(m);
		}
	}
	
	/**
	 * Calls the static listener directly on the calling thread without using EventHandler, so the
	 * listener must handle threading itself.
	 */
	private static void postScreenShotFromNative(byte data[])
	{
		if (mOnPostScreenShotListener != null)
		{
			mOnPostScreenShotListener.postScreenShot(data);
		}
	}

    private native void _pauseRecord();

    private native void _resumeRecord(boolean noPlaybackMute);

	private native void startRecordVideo(int codecId, int sampleRate, String videoPath, int pitch, Object param);

	private native void startRecording(boolean playWaitRecordSync);

    private native void _setRecordVolume(int iVolume);

	private native void _stopPlay();

    /**
     * Public, unlike the other underscore methods; stopRecord(boolean) is a wrapper around it.
     */
    public native void _stopRecord(boolean keepFile);

	private boolean mLibraryLoadSuccess = false;
	/**
	 * Playback duration in seconds, set when KPLAYER_PREPARED is handled and reset to 0 by
	 * stopPlay; 0 disables clamping in getPlayPosition.
	 */
	private int mDuration;

	private EventHandler mEventHandler;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnStartRecordListener mOnStartRecordListener;
	private OnMergeCompletionListener mOnMergeCompletionListener;
	private OnInfoListener mOnInfoListener;
	private OnErrorListener mOnErrorListener;
	private OnFirstFrameRenderListener mOnFirstFrameRenderListener;

	private static OnPostScreenShotListener mOnPostScreenShotListener;

	/**
	 * Internal values of msg.what. The KPLAYER_INFO_* and KPLAYER_ERROR_* details travel
	 * separately in arg1, so KPLAYER_ERROR here (5) does not clash with the public
	 * KPLAYER_ERROR_UNKNOWN (also 5).
	 */
	private static final int KPLAYER_ERROR = 5;
	private static final int KPLAYER_INFO = 6;
	private static final int KPLAYER_MERGE_COMPLETE = 9;
	
	private static final int KPLAYER_NOP = 0;
	private static final int KPLAYER_PREPARED = 1;
	private static final int KPLAYER_STARTRECORD = 2;
	private static final int KPLAYER_PLAYBACK_COMPLETE = 3;
	private static final int KPLAYER_SEEKCOMPLETION = 4;
	private static final int KPLAYER_RENDER_FIRST_FRAME = 10;

	/**
	 * Read by handleMessage, which treats 0 as meaning there is no native engine to report for;
	 * nothing in this Java class writes it.
	 */
	private long mNativeContext;
	
	public final static String TAG = RecordController.class.getSimpleName();
}
