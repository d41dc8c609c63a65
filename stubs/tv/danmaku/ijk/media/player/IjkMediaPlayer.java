/*
 * The play position is a saved offset plus the uptime elapsed since clockStart, scaled by speed.
 * Pause, seek and speed changes fold the elapsed time into the offset and restart the clock. Each
 * of these reschedules the one completion callback, so it fires when the remaining length runs
 * out.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer, whose decoder and renderer are native code. It keeps
 * the player's clock and state and reports to its listeners on the looper it was made on:
 * prepareAsync reports prepared, seekTo reports seek complete, and the end of a non-looping play
 * reports completion. A local file's length in time is its size at 128 kbit/s (16 bytes a
 * millisecond), the same rule the recorder's native stand-in writes by; an http(s) address takes
 * the same rule from the Content-Length its server answers, read off the looper, and an address
 * that cannot be read reports an error. A missing file has length 0. Nothing is drawn or heard.
 */
public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int BYTES_PER_MS = 16;

    private final Handler handler;
    private String dataSource;
    private long durationMs;
    private long positionMs;
    private long clockStart;
    private boolean playing;
    private boolean looping;
    private float speed = 1.0f;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private int playVolume = 100;
    private int recordVolume = 100;
    private boolean released;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setDataSource(String path) throws IOException {
        if (released) {
            throw new IllegalStateException("released");
        }
        dataSource = path;
        File file = new File(path);
        durationMs = file.isFile() ? file.length() / BYTES_PER_MS : 0;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        final String source = dataSource;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final long length = contentLength(source);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (released) {
                                return;
                            }
                            if (length < 0) {
                                notifyOnError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                                return;
                            }
                            durationMs = length / BYTES_PER_MS;
                            notifyOnBufferingUpdate(100);
                            notifyOnPrepared();
                        }
                    });
                }
            }, "IjkMediaPlayer-prepare").start();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    notifyOnPrepared();
                }
            }
        });
    }

    @Override
    public void start() {
        if (!playing && !released) {
            playing = true;
            clockStart = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playing = false;
            notifyOnCompletion();
        }
    };

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && !looping && durationMs > 0 && speed > 0) {
            handler.postDelayed(completion, (long) ((durationMs - getCurrentPosition()) / speed));
        }
    }

    private static long contentLength(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("GET");
            try {
                return connection.getResponseCode() / 100 == 2 ? connection.getContentLengthLong() : -1;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        pause();
        positionMs = 0;
    }

    @Override
    public void seekTo(long msec) {
        positionMs = Math.max(0, Math.min(msec, durationMs));
        clockStart = SystemClock.uptimeMillis();
        scheduleCompletion();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyOnSeekComplete();
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return playing && (looping || getCurrentPosition() < durationMs);
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long pos = positionMs + (long) ((SystemClock.uptimeMillis() - clockStart) * speed);
        if (durationMs <= 0) {
            return 0;
        }
        return looping ? pos % durationMs : Math.min(pos, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void release() {
        playing = false;
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void setSpeed(float speed) {
        positionMs = getCurrentPosition();
        clockStart = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
    }

    /**
     * A speed of zero or less gives back the caller's default in this stub, unlike ijkplayer,
     * which reads the rate from its native player.
     */
    public float getSpeed(float defaultSpeed) {
        return speed > 0 ? speed : defaultSpeed;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        scheduleCompletion();
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public void setPlayVolume(int volume) {
        playVolume = volume;
    }

    public void setRecordVolume(int volume) {
        recordVolume = volume;
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * The option is dropped in this stub, unlike ijkplayer, which passes it to its native player
     * under the given category.
     */
    public void setOption(int category, String name, long value) {
    }

    /**
     * No surface is kept here, unlike ijkplayer, which renders video onto it.
     */
    public void setSurface(Surface surface) {
    }
}
