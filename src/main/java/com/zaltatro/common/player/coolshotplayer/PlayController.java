/*
 * Wraps a native media engine that plays, records, converts, cuts, reverses, merges and compresses
 * audio and video, and adds the Java-side event plumbing. Instances come from create, which loads
 * the native libraries first; the constructor probes which recording formats the device supports
 * and passes a bitmask to native_setup. The native side reports progress by calling the static
 * postEventFromNative, which turns each event into a Message on EventHandler; the handler then
 * calls the matching listener on the Looper thread that created the controller, or on the main
 * thread. Frame processing and screenshots are the exception: they reach their listeners directly
 * on whatever thread native code calls from. The handler reads mNativeContext to drop late events,
 * and mIsChangingVoip ties startChangeVoip to the change-voice completion and error messages.
 */
package com.zaltatro.common.player.coolshotplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.common.player.coolshotplayer.filter.RegionSegment;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The constructor is private, so create is the only way to get an instance, and it returns null
 * when the libraries fail to load.
 */
public class PlayController {
    /**
     * These codes arrive as arg1 of a KPLAYER_ERROR message and reach OnErrorListener unchanged as
     * what; of these, EventHandler itself acts only on KPLAYER_ERROR_CHANGEVOIP_ERROR.
     */
    public static final int KPLAYER_ERROR_NONE = 0;
    public static final int KPLAYER_ERROR_NO_SUCH_FILE = 1;
    public static final int KPLAYER_ERROR_BROKEN_FILE = 2;
    public static final int KPLAYER_ERROR_CONNECT_FAILED = 3;
    public static final int KPLAYER_ERROR_NOSTREAM = 4;
    public static final int KPLAYER_ERROR_UNKNOWN = 5;
    public static final int KPLAYER_ERROR_WRITEFRAME_FAILED = 6;
    public static final int KPLAYER_GETAUDIO_ERROR = 7;
    public static final int KPLAYER_ERROR_CREATEPLAYER_FAILED = 8;
    public static final int KPLAYER_ERROR_CREATERECORDER_FAILED = 9;
    public static final int KPLAYER_ERROR_MERGER_ERROR = 12;
    public static final int KPLAYER_ERROR_REVERSE_ERROR = 13;
    public static final int KPLAYER_ERROR_CHANGEVOIP_ERROR = 14;
    public static final int KPLAYER_ERROR_CUT_ERROR = 15;
    public static final int KPLAYER_ERROR_COMPRESS_ERROR = 16;
    public static final int KPLAYER_ERROR_VIDEOOVERLY_ERROR = 17;

    //STATUS
    public static final int KPLAYER_STATUS_IDLE = 0;
    public static final int KPLAYER_STATUS_PREPARING = 1;
    public static final int KPLAYER_STATUS_PREPARED = 2;
    public static final int KPLAYER_STATUS_PLAYING = 3;
    public static final int KPLAYER_STATUS_PAUSE = 4;
    public static final int KPLAYER_STATUS_ERROR = 5;
    public static final int KPLAYER_STATUS_STOP = 6;

    //RECORD STATUS
    public static final int KPLAYER_R_STATUS_IDLE = 0;
    public static final int KPLAYER_R_STATUS_PREPARING = 1;
    public static final int KPLAYER_R_STATUS_RECORDING = 2;
    public static final int KPLAYER_R_STATUS_PAUSE = 3;
    public static final int KPLAYER_R_STATUS_STOP = 4;


    // video type
    public static final int KPLAYER_VIDEO_UNKNOWN = 0;
    public static final int KPLAYER_VIDEO_AVC = 1; //avc1
    public static final int KPLAYER_VIDEO_MPEG = 2; //mpeg4


    // video_profile type
    public static final int V_PROFILE_NONE = 1;
    public static final int V_PROFILE_BASELINE = 0;
    public static final int V_PROFILE_MAIN = 2;
    public static final int V_PROFILE_HIGH = 3;

    static final String[] LIBRARY_ARRAYS = new String[]{
            "fdk-aac",
            "x264",
            "rtmp",
            "ffmpeg",
            "liveplayer"};

    public static final int LOAD_LIBRARY_STATUS_NONE = 0;
    public static final int LOAD_LIBRARY_STATUS_FAIL = -1;
    public static final int LOAD_LIBRARY_STATUS_SUCCESS = 1;


    /**
     * Event codes that native code passes as what to postEventFromNative; EventHandler switches on
     * them, so they must stay in step with the values the native side posts, and any other value
     * only logs an error.
     */
    private static final int KPLAYER_NOP = 0;
    private static final int KPLAYER_PREPARED = 1;
    private static final int KPLAYER_STARTRECORD = 2;
    private static final int KPLAYER_PLAYBACK_COMPLETE = 3;
    private static final int KPLAYER_SEEKCOMPLETION = 4;
    private static final int KPLAYER_ERROR = 5;
    private static final int KPLAYER_INFO = 6;
    private static final int KPLAYER_STARTCONVERT = 7;
    private static final int KPLAYER_CONVERT_COMPLETE = 8;
    private static final int KPLAYER_MERGE_COMPLETE = 9;
    private static final int KPLAYER_RENDER_FIRST_FRAME = 10;
    private static final int KPLAYER_PUSH_SUCCESS = 11;
    private static final int KPLAYER_CHANGE_VOIP_COMPLETE = 13;
    private static final int KPLAYER_REVERSE_COMPLETE = 14;
    private static final int KPLAYER_CUT_CONVERT_COMPLETE = 15;
    private static final int KPLAYER_COMPRESS_CONVERT_COMPLETE = 16;
    private static final int KPLAYER_VIDEOOVERLY_CONVERT_COMPLETE = 17;

    /**
     * Info codes travel as arg1 of a KPLAYER_INFO message and are handed to OnInfoListener as what
     * without any handling here.
     */
    public static final int KPLAYER_INFO_BUFFERING_START = 0;
    public static final int KPLAYER_INFO_BUFFERING_END = 1;
    public static final int KPLAYER_INFO_RECORD_COMPLETE = 6;
    public static final int KPLAYER_INFO_PROGRESS = 7;
    public static final int KPLAYER_INFO_RECORD_HARD_WARE_PREPARE = 8;

    public static final int KPLAYER_CMD_RECEIVE_AUDIO_ONLY = 0;
    public static final int KPLAYER_CMD_RECEIVE_AUDIO_VIDEO = 1;
    public static final int KPLAYER_CMD_PLAY_MUTE = 2;
    public static final int KPLAYER_CMD_PLAY_UNMUTE = 3;

    private static final String TAG = "KugouPlayer";
    /**
     * EventHandler reads this field and treats 0 as meaning no native player, in which case it
     * drops the event; no Java code in this class assigns it.
     */
    private long mNativeContext;

    //音频混合
    public static final int KPLAYER_FORMAT_AUTO = 0;//自己识别
    public static final int KPLAYER_FORMAT_M4A = 1;
    public static final int KPLAYER_FORMAT_FLV = 2;
    public static final int KPLAYER_FORMAT_WAV = 3;
    public static final int KPLAYER_FORMAT_MP4 = 4;//mp4类型
    public enum VIDEO_SPEED {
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
    ;
    /**
     * Settings passed as a plain Object to the native startRecordVideo through startRecordVideo2,
     * so any field the caller leaves alone reaches native code with the default shown here.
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

        /**
         * Millisecond bounds of the recording; getLrcStartMs adds teachLrcStartMs to startMs.
         */
        public long startMs = 0, endMs = 0;
        public long teachLrcStartMs = 0;
        public boolean v_is_hardware = false;

        public  VideoRecordParam(){

        }

        /**
         * The lyric start is an offset from startMs, for example startMs 5000 and teachLrcStartMs
         * 1500 give 6500.
         */
        public long getLrcStartMs(){
            return startMs + teachLrcStartMs;
        }

        @Override
        public String toString() {
            return "VideoRecordParam{" +
                    "v_bit_rate=" + v_bit_rate +
                    ", v_cut_pic_to_fill_target=" + v_cut_pic_to_fill_target +
                    ", v_use_open_gl=" + v_use_open_gl +
                    ", v_profile=" + v_profile +
                    ", v_fps=" + v_fps +
                    ", v_crf=" + v_crf +
                    ", r_record_audio=" + r_record_audio +
                    ", accompany='" + accompany + '\'' +
                    ", startMs=" + startMs +
                    ", endMs=" + endMs +
                    '}';
        }
    }



    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnStartConvertListener mOnStartConvertListener;
    private OnConvertCompletionListener mOnConvertCompletionListener;
    private OnVideoFrameProcessDataListener mOnVideoFrameProcessDataListener;
    private OnStartRecordListener mOnStartRecordListener;
    private OnReverseCompletionListener mOnReverseCompletionListener;
    private OnMergeCompletionListener mOnMergeCompletionListener;
    private OnFirstFrameRenderListener mOnFirstFrameRenderListener;
    private OnPushFrameSuccessListener mOnPushFrameSuccessListener;
    private OnCutVideoCompletionListener mOnCutVideoCompletionListener;
    private OnChangeVoipCompletionListener mOnChangeVoipCompletionListener;
    private OnCompressCompletionListener mOnCompressCompletionListener;
    private OnVideoOverlyCompletionListener mOnVideoOverlyCompletionListener;

    /**
     * Static, so every instance shares it: the setter on any controller replaces the listener for
     * all of them, and postScreenShotFromNative, which has no instance, uses it.
     */
    private static OnPostScreenShotListener mOnPostScreenShotListener;

    /**
     * Set by startChangeVoip and cleared when KPLAYER_CHANGE_VOIP_COMPLETE or a
     * KPLAYER_ERROR_CHANGEVOIP_ERROR error is handled.
     */
    private boolean mIsChangingVoip;
    /**
     * Null only when neither the current thread nor the main thread has a Looper; the post methods
     * then drop every event.
     */
    private EventHandler mEventHandler;

    /**
     * Whole seconds, taken from getPlayDuration when KPLAYER_PREPARED is handled and reset to 0 by
     * stopPlay.
     */
    private int mDuration = 0;

    /**
     * Loads the native libraries before construction, because the constructor calls native_setup;
     * callers must check for a null result.
     */
    public static PlayController create(Context context) {
        if (LibraryManager.loadLibrary()) {
            return new PlayController();
        } else {
            Log.e(TAG, "load library failed!!!");
            return null;
        }
    }


    /**
     * Events go to the creating thread's Looper if it has one, so callbacks run on that thread;
     * otherwise they fall back to the main Looper.
     */
    private PlayController() {
        mEventHandler = null;
        Looper looper = Looper.myLooper();
        if (null != looper) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (null != looper) {
                mEventHandler = new EventHandler(this, looper);
            } else {
                mEventHandler = null;
            }
        }

        // one bit per recording format that AudioRecord reports as unsupported
        int audioFlag = 0;
        // AudioRecord.getMinBufferSize returns a negative error code for a configuration the
        // device cannot record; for example, if only 44100 Hz stereo and 16000 Hz mono fail, bits
        // 0 and 5 are set and audioFlag is 1 + 32 = 33.
        if (AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlag = audioFlag | (1 << 0);
        }

        if (AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlag = audioFlag | (1 << 1);
        }

        if (AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlag = audioFlag | (1 << 2);
        }

        if (AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlag = audioFlag | (1 << 3);
        }

        if (AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlag = audioFlag | (1 << 4);
        }

        if (AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlag = audioFlag | (1 << 5);
        }
        // Passes this instance so native code can hand it back as weakThiz in the post methods,
        // together with the unsupported-format mask.
        native_setup(this, audioFlag);
    }

    /**
     * The handler passes msg.arg1 and msg.arg2 of the KPLAYER_PREPARED message as audioFlag and
     * procUtilCreateOk; if no listener is set, the handler calls startPlay itself.
     */
    public interface OnPreparedListener {

        public void onPrepared(PlayController mp, int audioFlag, int procUtilCreateOk);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * If no listener is set, the handler calls stopPlay when playback completes; once a listener
     * is set, stopping is up to it.
     */
    public interface OnCompletionListener {

        public void onCompletion(PlayController mp);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public interface OnCutVideoCompletionListener{
        public void onCompletion(PlayController mp);
    }

    public void setOnCutVideoCompletionListener(OnCutVideoCompletionListener listener){
        this.mOnCutVideoCompletionListener = listener;
    }

    public interface OnReverseCompletionListener{
        public void onCompletion(PlayController mp);
    }

    public void setOnReverseCompletionListener(OnReverseCompletionListener listener){
        this.mOnReverseCompletionListener = listener;
    }

    /**
     * The handler runs this before it clears mIsChangingVoip, so a startChangeVoip call made from
     * inside onCompletion is still ignored.
     */
    public interface OnChangeVoipCompletionListener{
        public void onCompletion();
    }

    public void setOnChangeVoipCompletionListener(OnChangeVoipCompletionListener listener){
        this.mOnChangeVoipCompletionListener = listener;
    }

    public interface OnCompressCompletionListener{
        public void onCompletion(PlayController mp);
    }

    public void setOnCompressCompletionListener(OnCompressCompletionListener listener){
        mOnCompressCompletionListener = listener;
    }

    public interface OnVideoOverlyCompletionListener{
        public void onCompletion(PlayController mp);
    }

    public void setVideoOverlyCompletionListener(OnVideoOverlyCompletionListener listener){
        mOnVideoOverlyCompletionListener = listener;
    }

    public interface OnErrorListener {

        public void onError(PlayController mp, int what, int extra);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public interface OnInfoListener {

        public void onInfo(PlayController mp, int what, int extra);
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public interface OnStartConvertListener {

        public void onStartConvert(PlayController mp);
    }

    public void setOnStartConvertListener(OnStartConvertListener listener) {
        mOnStartConvertListener = listener;
    }

    public interface OnMergeCompletionListener {

        public void onCompletion(PlayController mp);
    }

    public void setOnMergeCompletionListener(OnMergeCompletionListener listener) {
        mOnMergeCompletionListener = listener;
    }

    public interface OnConvertCompletionListener {

        public void onCompletion(PlayController mp);
    }

    public void setOnConvertCompletionListener(OnConvertCompletionListener listener) {
        mOnConvertCompletionListener = listener;
    }

    /**
     * Called synchronously on the native calling thread rather than through the handler, and the
     * returned array replaces the frame; returning the input leaves the frame unchanged.
     */
    public interface OnVideoFrameProcessDataListener {

        public byte[] onVideoFrameProcessData(byte[] data);
    }

    public void setOnVideoFrameProcessDataListener(OnVideoFrameProcessDataListener listener) {
        mOnVideoFrameProcessDataListener = listener;
    }

    public interface OnPostScreenShotListener {

        public void postScreenShot(byte[] bitmapBytes);
    }

    public void setOnPostScreenShotListener(OnPostScreenShotListener listener) {
        PlayController.mOnPostScreenShotListener = listener;
    }

    /**
     * The handler has already called startRecording(false) by the time this runs.
     */
    public interface OnStartRecordListener {

        public void onStartRecord(PlayController mp);
    }

    public void setOnStartRecordListener(OnStartRecordListener listener) {
        mOnStartRecordListener = listener;
    }

    public interface OnFirstFrameRenderListener {

        public void onRendered(PlayController mp);
    }

    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener) {
        mOnFirstFrameRenderListener = listener;
    }

    public interface OnPushFrameSuccessListener {

        public void onPushSuccess(PlayController mp);
    }

    public void setOnPushFrameSuccessListener(OnPushFrameSuccessListener listener) {
        mOnPushFrameSuccessListener = listener;
    }

    /**
     * Inner class, so it reads the outer controller's listener fields and mDuration directly;
     * mPlayController is the same controller, because the constructor passes this.
     */
    private class EventHandler extends Handler {

        private PlayController mPlayController;

        public EventHandler(PlayController mp, Looper looper) {
            super(looper);
            mPlayController = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages can still be queued after the native context becomes 0, and this guard
            // discards them before any listener or native call runs.
            if (mPlayController.mNativeContext == 0) {
                Log.w(TAG, "player went away with unhandled events");
                return;
            }

            switch (msg.what) {
                case KPLAYER_PREPARED:
                    Log.d(TAG, "KPLAYER_PREPARED received");
                    // getPlayDuration truncates milliseconds to seconds, for example 12999 ms
                    // gives 12.
                    mDuration = mPlayController.getPlayDuration();
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mPlayController, msg.arg1, msg.arg2);
                    } else {
                        Log.d(TAG, "startPlay");
                        mPlayController.startPlay();
                    }
                    break;
                case KPLAYER_STARTRECORD:
                    // Recording is started natively before the listener is told, so the listener
                    // sees an already started recording.
                    startRecording(false);
                    if (mOnStartRecordListener != null) {
                        mOnStartRecordListener.onStartRecord(mPlayController);
                    }
                    break;

                case KPLAYER_PLAYBACK_COMPLETE:
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mPlayController);
                    } else {
                        // stopPlay also resets mDuration to 0.
                        stopPlay();
                    }

                    break;

                case KPLAYER_SEEKCOMPLETION:
                    Log.d(TAG, "seek completion");
                    break;

                case KPLAYER_ERROR:
                    // arg2 is logged in hex while arg1 is decimal; both are passed unchanged to
                    // the listener.
                    Log.e(TAG, "Error (" + msg.arg1 + "," + Integer.toHexString(msg.arg2) + ")");
                    // Clears the guard before the listener runs, so the error listener may call
                    // startChangeVoip again.
                    if (msg.arg1 == KPLAYER_ERROR_CHANGEVOIP_ERROR) {
                        mIsChangingVoip = false;
                    }
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(mPlayController, msg.arg1, msg.arg2);
                    }
                    break;

                case KPLAYER_INFO:
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mPlayController, msg.arg1, msg.arg2);
                    }
                    break;

                case KPLAYER_STARTCONVERT:
                    if (mOnStartConvertListener != null) {
                        mOnStartConvertListener.onStartConvert(mPlayController);
                    }
                    break;

                case KPLAYER_CONVERT_COMPLETE:
                    if (mOnConvertCompletionListener != null) {
                        mOnConvertCompletionListener.onCompletion(mPlayController);
                    }
                    // The conversion is stopped natively after every convert-complete event,
                    // whether or not a listener is set.
                    mPlayController.stopConvert();
                    break;
                case KPLAYER_REVERSE_COMPLETE:
                    if (mOnReverseCompletionListener != null){
                        mOnReverseCompletionListener.onCompletion(mPlayController);
                    }
                    break;
                case KPLAYER_CHANGE_VOIP_COMPLETE:
                    if (mOnChangeVoipCompletionListener != null){
                        mOnChangeVoipCompletionListener.onCompletion();
                    }
                    // Until this message or a change-voice error arrives, startChangeVoip ignores new requests. The flag
                    // is cleared after the listener returns.
                    mIsChangingVoip = false;
                    break;
                case KPLAYER_MERGE_COMPLETE:
                    if (mOnMergeCompletionListener != null) {
                        mOnMergeCompletionListener.onCompletion(mPlayController);
                    }
                    break;
                case KPLAYER_CUT_CONVERT_COMPLETE:
                    if (mOnCutVideoCompletionListener != null){
                        mOnCutVideoCompletionListener.onCompletion(mPlayController);
                    }
                    break;
                case KPLAYER_COMPRESS_CONVERT_COMPLETE:
                    if (mOnCompressCompletionListener != null){
                        mOnCompressCompletionListener.onCompletion(mPlayController);
                    }
                    break;
                case KPLAYER_VIDEOOVERLY_CONVERT_COMPLETE:
                    if (mOnVideoOverlyCompletionListener != null){
                        mOnVideoOverlyCompletionListener.onCompletion(mPlayController);
                    }
                    break;

                case KPLAYER_RENDER_FIRST_FRAME:
                    Log.d(TAG, "KPLAYER_RENDER_FIRST_FRAME");
                    if (mOnFirstFrameRenderListener != null) {
                        mOnFirstFrameRenderListener.onRendered(mPlayController);
                    }
                    break;

                case KPLAYER_PUSH_SUCCESS:
                    Log.d(TAG, "KPLAYER_PUSH_SUCCESS");
                    if (mOnPushFrameSuccessListener != null) {
                        mOnPushFrameSuccessListener.onPushSuccess(mPlayController);
                    }
                    break;

                // Codes with no case here, including KPLAYER_NOP, end up in this branch and are
                // only logged.
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Called from native code when an interesting event happens. This method
     * just uses the EventHandler system to post the event back to the
     * handler's thread.
     */
    private static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2) {
        // The native side passes the controller given to native_setup; a null reference drops the
        // event.
        PlayController mp = (PlayController) weakThiz;
        if (mp == null) {
            return;
        }

        // sendMessage queues the event so the listener runs later on the handler's thread, not on
        // the native thread that called in.
        if (mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2);
            mp.mEventHandler.sendMessage(m);
        }
    }

    private static void postDataFromNative(Object weakThiz, int what,
                                           int arg1,
                                           int arg2,
                                           byte[] byteArray) {
        // The bytes are decoded as UTF-8 before the null check and carried in msg.obj next to
        // what, arg1 and arg2.
        String info = new String(byteArray, Charset.forName("UTF-8"));
        PlayController mp = (PlayController) weakThiz;
        if (mp == null) {
            return;
        }

        if (mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, info);
            mp.mEventHandler.sendMessage(m);
        }
    }

    private static void postLyricSyncInfoFromNative(byte[] bytes) {

    }

    /**
     * Runs immediately on the native calling thread with the shared static listener; without a
     * listener the bytes are dropped.
     */
    private static void postScreenShotFromNative(byte[] bytes) {
        if (mOnPostScreenShotListener != null) {
            mOnPostScreenShotListener.postScreenShot(bytes);
        }
    }

    /**
     * Returns the listener's array; with no listener the input array comes back as is.
     */
    private byte[] postVideoFrameProcessData(byte[] byteArray) {
        if (mOnVideoFrameProcessDataListener != null) {
            return mOnVideoFrameProcessDataListener.onVideoFrameProcessData(byteArray);
        } else {
            return byteArray;
        }
    }

    /**
     * Without a controller the frame passes through unchanged, so native code always gets an array
     * back.
     */
    private static byte[] postVideoFrameProcessDataFromNative(Object weakThiz, byte[] byteArray) {
        PlayController mp = (PlayController) weakThiz;
        if (mp != null) {
            return mp.postVideoFrameProcessData(byteArray);
        }
        return byteArray;
    }


    static final native void native_init();

    private native void native_setup(Object weakThiz, int audioFlag);

    public native void setProxyServer(String server, int port);

    //设置运营商前缀
    public native void setUnicomProxy(String proxy);

    public native void setDisplay(Object surface);

    public void setDisplay(GLSurfaceView surface) {
        setVideoHardware(0);
    }

    public native int initPlayerRender();

    public native void initRecordRender();

    public native void setRecodeDisplayArea(int left, int top, int right, int bottom);

    public native void surfaceChange(int width, int height);

    public native void render();

    public native void render(byte[] argbs, int width, int height);

    public native void render(byte[] bytes, int length1, int length2, byte[] bytes1);

    public native int getVideoWidth();

    public native int getVideoHeight();

    public native long getVideoFramePts(); //get current video time in MS

    public native byte[] getVideoFrame();

    public native int getVideoType();

    public native long getPlayPositionMs();

    /**
     * Starts from position 0; the two-argument overload takes a start offset in milliseconds.
     */
    public void setPlaySource(String fileName) {
        _setPlaySource(fileName, 0l);
    }

    public void setPlaySource(String fileName, long startPosMs) {
        _setPlaySource(fileName, startPosMs);
    }

    private native void _setPlaySource(String fileName, long startPosMs);

    public native long getPlayRealPositionMs();

    public native void startPlay();

    public native void pausePlay();

    public native void seekTo(int startTime);

    public native void stopReverseVideo();


    /**
     * mDuration is cleared before the native stop, so it reads 0 as soon as this is called.
     */
    public void stopPlay() {
        mDuration = 0;
        _stopPlay();
    }

    private native void _stopPlay();

    //录音接口
    public void startRecordVideo2(int width, int height, String fileName, int bit_rate, VideoRecordParam param) {
        // Forwards to the private native overload, which receives param as an Object.
        this.startRecordVideo(width, height, fileName, bit_rate, param);
    }

    private native void startRecordVideo(int width, int height, String fileName, int bit_rate);

    private native void startRecordVideo(int width, int height, String fileName, int bit_rate, Object param);

    public native void enableExtendAudioTrack(boolean enable);

    public native boolean isExtendAudioTrackEnabled();

    public native void enableLyricSync(boolean enable);

    public native int getAudioTrackCount();

    public native void setAreaWithCut(int left, int top, int right, int bottom, int effect, boolean custom);

    //剪切接口
    public native void cutVideo(String inputPath, String outputPath, long startTime, long endTime, int effect);

    public native void splitVideo(String inputPath, String outputPath, long startTime, long endTime);

    //倒放接口
    public native void reverseVideo(String inputPath, String outputPath, int fps);

    //变声接口
    public void changeVoip(String inputPath, String outputPath, String confPath, int voipId) {
        // Uses pitch 20 and volumeShift -20 as defaults for the six-argument native overload.
        changeVoip(inputPath, outputPath, confPath, voipId, 20, -20);
    }

    /**
     * The flag is set before the native call. A second request made before
     * KPLAYER_CHANGE_VOIP_COMPLETE or a change-voice error is handled is ignored, not queued.
     */
    public void startChangeVoip(String inputPath, String outputPath, String confPath, int voipId) {
        if (!mIsChangingVoip){
            mIsChangingVoip = true;
            changeVoip(inputPath, outputPath, confPath, voipId);
        }
    }

    public native void changeVoip(String inputPath, String outputPath, String confPath, int voipId, int pitch, int volumeShift);

    public native void changeVoip(String inputPath, ArrayList<FileSegment> fileSegments);

    //压缩视频文件
    public native void compressVideo(String inputPath, String outputPath, int minSide);

    // 设置视频背景
    public native void setVideoBackground(Bitmap bitmap);

    public native void setArea(int left, int top, int right, int bottom);

    public native void setClearColor(int red, int green, int blue, int alpha);

    public void pauseRecord() {
        _pauseRecord();
    }

    //把输入音频文件和视频文件合成，并输出至outputPath
    public native void videoOverly(String outputPath, ArrayList<FileSegment> segmentsList, int output_fps);

    public native void mergeFile(String outputPath, String audioSrc, ArrayList<FileSegment> segmentsList, int output_fps, int mergeCode);

    /**
     * Passes null for audioSrc to the native five-argument overload.
     */
    public void mergeFile(String outputPath, ArrayList<FileSegment> segmentsList, int output_fps, int mergeCode) {
        mergeFile(outputPath, null, segmentsList, output_fps, mergeCode);
    }

    public native void sendCommand(int code);


    public native void _startRecord(String outputFile, long bgStart, long bgEnd, String recordPath, int audioOnly);

    public native void _stopRecord(boolean bTakeCapture);

    public native void setDisplayRecordVideo(boolean abool);
    public native void setScreenShotFlag(boolean isOpen);
    private native void _pauseRecord();
    private native void _resumeRecord(boolean bTakeCapture);

    private native void startRecording(boolean bTakeCapture);

    /**
     * Stops without the capture flag, the same as stopRecord(false).
     */
    public void stopRecord() {
        stopRecord(false);
    }

    /**
     * bTakeCapture goes straight to the native _stopRecord.
     */
    public void stopRecord(boolean bTakeCapture){
        _stopRecord(bTakeCapture);
    }

    /**
     * Completion arrives as KPLAYER_CONVERT_COMPLETE, and the handler then calls stopConvert
     * itself, so callers need not stop a finished conversion.
     */
    public native void startConvert(String inputFile, String outputFile, int bgmChannel);

    public native void stopConvert();

    /**
     * Integer division truncates toward zero, for example 59999 ms gives 59 seconds, and the cast
     * narrows the long to int.
     */
    public int getPlayDuration() {
        return (int) (getPlayDurationMs() / 1000);
    }

    public native long getPlayDurationMs();

    public native void  setRotation(int rotation, int left, int top);

    public native void addVideoEffect(int effectId, int narrowStart, Object obj);

    public native void setVideoHardware(int hard);

    public native void setVideoSpeed(int speed);

    public native void convertVideoSpeed(String inputPath, String outputPath, int mSpeed, int fps);

    public native byte[] getVideoExtradata();

    public native boolean writeEncodedData(byte[] data, int length, int timestamp, int type);

    public native int[] getEcodeAndSendFrameCount();

    public native void adjustBright(int bright);

    public native int getConvertStatus();

    public native void startAudioMixesConvert(String inputFile, String outputFile, int convertMoreBgmFormat, int audioFormat);

    public native void startVideoMixesConvert(String inputFile, int outputWidth, int outputHeight, ArrayList<RegionSegment> audioList, int outputFormat);

    public native long getConvertPositionMs();

    public native long getConvertDurationMs();

    /**
     * releaseSafe calls this after stopping recording and playback; listeners are not cleared by
     * this call.
     */
    public native void release();

    native long masterClock();

    public native int getRecordStatus();

    public native long getRecordPositionMs();

    public native void setFilterType(int filterType);

    public native void changeFilterType(int filterType, int item);

    public native int getPlayStatus();

    public native float getPlayVolumeRate();

    public native float getRecordVolumeRate();

    public native void setPlayVolume(int volume);

    private native void _setRecordVolume(int volume);

    public native void setPlayVolumeVoice(int volume);

    public native void setComment(String path);

    public native void setPlaySpeed(int speed);

    public native int getRecordPitch();//获取音高/声调

    public native void setVoiceMoveStep(int pitch);//移调(半音)

    public native void setRTMPTimeout(int time);//推流超时

    /**
     * The order is stop recording, then stop playback, then release the native side, and only then
     * drop the listeners, so any event handled before release still finds its listener.
     */
    public void releaseSafe() {
        stopRecord();
        stopPlay();

        release();

        // Only the nine listeners set to null here are cleared; the convert, start-record,
        // frame-processing, first-frame, push, video-overlay and static screenshot listeners keep
        // their values.
        setOnInfoListener(null);
        setOnErrorListener(null);

        setOnCutVideoCompletionListener(null);
        setOnReverseCompletionListener(null);
        setOnChangeVoipCompletionListener(null);

        setOnMergeCompletionListener(null);
        setOnCompressCompletionListener(null);

        setOnCompletionListener(null);

        // With this listener cleared, any later KPLAYER_PREPARED that passes the mNativeContext
        // check would make the handler call startPlay.
        setOnPreparedListener(null);
    }

    /**
     * Left and right rates are given separately.
     */
    public native void setRecordVolumeRate(float volumeRateL, float volumeRateR);

    public native void setPlayVolumeMu(int volume);

    public native void setHeadsetMode(int mode);

}
