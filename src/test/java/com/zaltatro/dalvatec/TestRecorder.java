package com.zaltatro.dalvatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalvatec.record.R;
import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.record.video.widget.RecorderButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The recorder driven the way its user drives it: opened, a take held on the record button, then
 * "next" to the publish page the recorder starts.
 */
public final class TestRecorder {

    /**
     * The a cappella recorder, as RecordLauncher opens it without a song.
     */
    public static ActivityController<MediaRecorderActivity> openACappella() throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class).putExtra("recormodel", 0));
    }

    public static ActivityController<MediaRecorderActivity> open(Intent intent) throws InterruptedException {
        ActivityController<MediaRecorderActivity> recorder = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup();
        AppLauncher.settle();
        return recorder;
    }

    /**
     * Holds the record button for ms of the looper's clock.
     */
    public static void record(View screen, long ms) {
        RecorderButton button = screen.findViewById(R.id.dalvatec_iv_recording);
        button.startPress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.cancelPress();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps "next" and opens the publish page the recorder starts.
     */
    public static ActivityController<MediaPreviewActivity> next(MediaRecorderActivity recorder) throws InterruptedException {
        recorder.findViewById(R.id.dalvatec_iv_next_record).performClick();
        AppLauncher.settle();
        Intent preview = shadowOf(recorder).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ActivityController<MediaPreviewActivity> publish = Robolectric.buildActivity(MediaPreviewActivity.class, preview).setup();
        AppLauncher.settle();
        return publish;
    }
}
