package com.zaltatro.common.player.coolshotplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Audio record that gets the raw audio stream and passes it to the native layer.
 *
 */
public class NativeAudioRecord {
    AudioRecord  mAudioRecord = null;
    Lock         mLock = null;
    int          mMinBufferSize = 0;
    boolean      mThreadFlag = false;
    boolean      mStartFlag = false;

    Thread       mThread = null;
    byte[]       mAudioBuffer = null;
    long         mNativeContext; // used by native code

    /**
     *  Constructor.
     *
     *  @param[in] samplerate audio samplerate.
     *  @param[in] channels audio channel number.
     *  @param[in] buffersizeInByte buffer size.
     */
    public NativeAudioRecord(int samplerate, int channels, int buffersizeInByte) {
        Log.d("NativeAudioRecord", String.format(
                "samplerate [%d], channels [%d], buffersizeInByte [%d]",
                samplerate, channels, buffersizeInByte));
        
        // get channel configure and minimum buffer size
        int channelConfig = (channels > 1)
                ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        
        mMinBufferSize = AudioRecord.getMinBufferSize(
                samplerate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (buffersizeInByte > mMinBufferSize) {
            // Rounds the requested size up to a whole multiple of the minimum, e.g. min 3840 and
            // request 5000 give 2 × 3840 = 7680. A request at or below the minimum keeps the
            // minimum.
            mMinBufferSize = (mMinBufferSize + buffersizeInByte - 1) / mMinBufferSize * mMinBufferSize;
        }
        
        // create audio recorder
        mAudioRecord = new AudioRecord(AudioSource.MIC,
                samplerate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize);
        
        mLock = new ReentrantLock();
        
        prepare();
    }
    
    /**
     *  Prepare audio record, It will create the read audio thread.
     */
    private void prepare() {
        // The flag is set before the thread starts, so its loop runs on its first check.
        mThreadFlag = true;
        mAudioBuffer = new byte[mMinBufferSize];
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mThreadFlag) {
                    // The read happens under mLock, so stop() cannot release mAudioRecord while a
                    // read is in progress.
                    mLock.lock();
                    // read record stream and write into the native layer
                    if (mStartFlag && mAudioRecord != null
                            && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        
                        int result = mAudioRecord.read(mAudioBuffer, 0 , mMinBufferSize);
                        // Only positive counts are passed on. Zero and error codes are dropped.
                        if (result > 0)
                            writeBufferCallBack(mAudioBuffer, result);
                        mLock.unlock();
                    } else {
                        mLock.unlock();
                    }
                }
            }
        });
        mThread.start();
    }
    
    /**
     *  Start audio record
     */
    private void start() {
        mStartFlag = true;
        if (mAudioRecord != null) {
            mAudioRecord.startRecording();
        }
    }
    
    /**
     *  Pause audio record
     */
    private void pause() {
        if (mAudioRecord != null) {
            // Keeps the thread and mStartFlag, so resume() only has to restart recording.
            mAudioRecord.stop();
        }
    }
    
    /**
     *  Resume audio record
     */
    private void resume() {
        if (mAudioRecord != null) {
            mAudioRecord.startRecording();
        }
    }
    
    /**
     *  Stop audio record
     * 关闭本地录制线程，将mAudioRecord置为空
     */
    private void stop() {
        // Clearing mThreadFlag ends the read loop after its current pass. The thread cannot be
        // started again on this instance.
        mStartFlag = false;
        mThreadFlag = false;
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            // The release waits for the lock, so it happens between read passes, and the loop then
            // sees null and skips reading.
            mLock.lock();
            mAudioRecord.release();
            mAudioRecord = null;
            mLock.unlock();
        }
    }
    
    /**
     * Writes recorded audio data into the native layer.
     * @param[in] audiodata    record audio data
     * @param[in] size        audio data size
     * @return                native result
     */
    private native int writeBufferCallBack(byte[] audiodata, int size);
    
}
