// Stub, plain stand-in: the native side of PlayController, as a Robolectric shadow.
package com.zaltatro.common.player.natives;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltatro.common.player.coolshotplayer.FileSegment;
import com.zaltatro.common.player.coolshotplayer.PlayController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Stand-in for the native side of PlayController (libliveplayer with ffmpeg, x264 and fdk-aac),
 * which a JVM cannot load. Robolectric instruments com.zaltatro.common.player.coolshotplayer
 * (robolectric.properties) and sends PlayController's native methods here; the ones not written
 * below do nothing and return 0, false or null.
 *
 * It keeps no codec: a media file is its bytes, and its length in time is its size at
 * 128 kbit/s (16 bytes a millisecond). Recording writes the encoded samples it is handed into the
 * part file; merging concatenates the segment files, reversing writes the bytes backwards, and
 * a voice change or an audio mix copies its input. Each posts the event the native library posts
 * when it is done, through PlayController's own postEventFromNative, on the main looper.
 */
@Implements(value = PlayController.class, isInAndroidSdk = false)
public class ShadowPlayController {
    public static final int BYTES_PER_MS = 16;

    private static final int PREPARED = 1;
    private static final int START_RECORD = 2;
    private static final int PLAYBACK_COMPLETE = 3;
    private static final int ERROR = 5;
    private static final int INFO = 6;
    private static final int CONVERT_COMPLETE = 8;
    private static final int MERGE_COMPLETE = 9;
    private static final int CHANGE_VOIP_COMPLETE = 13;
    private static final int REVERSE_COMPLETE = 14;

    @RealObject
    private PlayController real;

    /**
     * Events and the end of playback go through the main looper, and under Robolectric the looper
     * and SystemClock run on one test clock, so the play position moves and playbackEnd fires only
     * as a test advances that clock, not in real time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object weakThiz;

    private String playSource;
    private long durationMs;
    private long positionMs;
    private long clockStart;
    private boolean playing;
    private final Runnable playbackEnd = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playing = false;
            post(PLAYBACK_COMPLETE, 0, 0);
        }
    };

    private OutputStream recordOut;
    private int convertStatus;
    private long convertDurationMs;

    /**
     * The play time of a file made or read by this stand-in.
     */
    public static long mediaDurationMs(String path) {
        return path == null ? 0 : new File(path).length() / BYTES_PER_MS;
    }

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThiz, int audioFlag) {
        this.weakThiz = weakThiz;
        setNativeContext(1);
    }

    @Implementation
    protected void release() {
        _stopPlay();
        closeRecord();
        setNativeContext(0);
    }

    @Implementation
    protected void _setPlaySource(String fileName, long startPosMs) {
        handler.removeCallbacks(playbackEnd);
        playSource = fileName;
        durationMs = mediaDurationMs(fileName);
        positionMs = Math.min(startPosMs, durationMs);
        playing = false;
        post(PREPARED, 0, 0);
    }

    @Implementation
    protected void startPlay() {
        if (playSource == null || playing) {
            return;
        }
        playing = true;
        clockStart = SystemClock.uptimeMillis() - positionMs;
        handler.postDelayed(playbackEnd, durationMs - positionMs);
    }

    @Implementation
    protected void pausePlay() {
        positionMs = getPlayPositionMs();
        playing = false;
        handler.removeCallbacks(playbackEnd);
    }

    @Implementation
    protected void _stopPlay() {
        playing = false;
        positionMs = 0;
        handler.removeCallbacks(playbackEnd);
    }

    @Implementation
    protected void seekTo(int startTime) {
        boolean wasPlaying = playing;
        pausePlay();
        positionMs = Math.max(0, Math.min(startTime, durationMs));
        if (wasPlaying) {
            startPlay();
        }
    }

    @Implementation
    protected long getPlayPositionMs() {
        if (!playing) {
            return positionMs;
        }
        return Math.min(durationMs, SystemClock.uptimeMillis() - clockStart);
    }

    @Implementation
    protected long getPlayDurationMs() {
        return durationMs;
    }

    @Implementation
    protected int getPlayStatus() {
        return playing ? PlayController.KPLAYER_STATUS_PLAYING : PlayController.KPLAYER_STATUS_PAUSE;
    }

    @Implementation
    protected void startRecordVideo(int width, int height, String fileName, int bitRate, Object param) {
        closeRecord();
        try {
            File file = new File(fileName);
            file.getParentFile().mkdirs();
            recordOut = new FileOutputStream(file);
        } catch (IOException e) {
            post(ERROR, PlayController.KPLAYER_ERROR_CREATERECORDER_FAILED, 0);
            return;
        }
        PlayController.VideoRecordParam p = (PlayController.VideoRecordParam) param;
        if (p != null && p.accompany != null) {
            _setPlaySource(p.accompany, p.startMs);
        }
        post(START_RECORD, 0, 0);
    }

    @Implementation
    protected boolean writeEncodedData(byte[] data, int length, int timestamp, int type) {
        if (recordOut == null) {
            return false;
        }
        try {
            recordOut.write(data, 0, length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected void _pauseRecord() {
        pausePlay();
        endRecord();
    }

    @Implementation
    protected void _stopRecord(boolean takeCapture) {
        pausePlay();
        endRecord();
    }

    @Implementation
    protected void mergeFile(String outputPath, String audioSrc, ArrayList<FileSegment> segments, int fps, int mergeCode) {
        try (OutputStream out = open(outputPath)) {
            for (FileSegment segment : segments) {
                copy(segment.path, out);
            }
        } catch (IOException e) {
            post(ERROR, PlayController.KPLAYER_ERROR_MERGER_ERROR, 0);
            return;
        }
        post(INFO, PlayController.KPLAYER_INFO_PROGRESS, 100);
        post(MERGE_COMPLETE, 0, 0);
    }

    @Implementation
    protected void reverseVideo(String inputPath, String outputPath, int fps) {
        try (OutputStream out = open(outputPath)) {
            byte[] bytes = readAll(inputPath);
            for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
                byte b = bytes[i];
                bytes[i] = bytes[j];
                bytes[j] = b;
            }
            out.write(bytes);
        } catch (IOException e) {
            post(ERROR, PlayController.KPLAYER_ERROR_REVERSE_ERROR, 0);
            return;
        }
        post(REVERSE_COMPLETE, 0, 0);
    }

    @Implementation
    protected void changeVoip(String inputPath, String outputPath, String confPath, int voipId, int pitch, int volumeShift) {
        try (OutputStream out = open(outputPath)) {
            copy(inputPath, out);
        } catch (IOException e) {
            post(ERROR, PlayController.KPLAYER_ERROR_CHANGEVOIP_ERROR, 0);
            return;
        }
        post(CHANGE_VOIP_COMPLETE, 0, 0);
    }

    @Implementation
    protected void startAudioMixesConvert(String inputFile, String outputFile, int bgmFormat, int audioFormat) {
        try (OutputStream out = open(outputFile)) {
            copy(inputFile, out);
        } catch (IOException e) {
            post(ERROR, PlayController.KPLAYER_ERROR_UNKNOWN, 0);
            return;
        }
        convertDurationMs = mediaDurationMs(outputFile);
        convertStatus = 1;
        post(CONVERT_COMPLETE, 0, 0);
    }

    @Implementation
    protected int getConvertStatus() {
        return convertStatus;
    }

    @Implementation
    protected long getConvertPositionMs() {
        return convertDurationMs;
    }

    @Implementation
    protected long getConvertDurationMs() {
        return convertDurationMs;
    }

    private void endRecord() {
        if (recordOut != null) {
            closeRecord();
            // extra 0 tells the recorder to drop the last part (DalvatecMediaRecorderFragment
            // checkPartDuration); a part closed normally reports 1
            post(INFO, PlayController.KPLAYER_INFO_RECORD_COMPLETE, 1);
        }
    }

    private void closeRecord() {
        if (recordOut != null) {
            try {
                recordOut.close();
            } catch (IOException ignored) {
            }
            recordOut = null;
        }
    }

    private void post(int what, int arg1, int arg2) {
        try {
            Method m = PlayController.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class);
            m.setAccessible(true);
            m.invoke(null, weakThiz, what, arg1, arg2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setNativeContext(long value) {
        try {
            Field f = PlayController.class.getDeclaredField("mNativeContext");
            f.setAccessible(true);
            f.setLong(real, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static OutputStream open(String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return new FileOutputStream(file);
    }

    private static void copy(String path, OutputStream out) throws IOException {
        out.write(readAll(path));
    }

    private static byte[] readAll(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return in.readAllBytes();
        }
    }
}
