/*
 * Holds the recording parameters as mutable static fields and probes microphone access by opening,
 * starting and stopping a throwaway AudioRecord with them, so a change to any field affects the
 * next probe.
 */
package com.dalvatec.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordConfig {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSize = 0;

    /**
     * Returns false when the trial recorder does not reach the recording state, or cannot be built
     * or started.
     */
    public static boolean checkRecordPermission(Context context) {
        // 用AudioRecord试录，无法进入录音状态时返回false
        try {
            bufferSize = 0;
            // Recomputed on each probe from the current fields. If this returns an error code,
            // construction or start fails, and the outer catch turns that into false.
            bufferSize = android.media.AudioRecord.getMinBufferSize(sampleRate,
                    channelConfig, audioFormat);

            AudioRecord mAudioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
                    audioFormat, bufferSize);
            try {
                mAudioRecord.startRecording();
                if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    return false;
                }

                mAudioRecord.stop();
            } finally {
                // Runs on the early false return too, so the microphone is freed on every path
                // once the recorder exists.
                mAudioRecord.release();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
