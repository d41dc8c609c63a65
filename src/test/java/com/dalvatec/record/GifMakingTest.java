/*
 * Checks the GIF path end to end under Robolectric: recordGif attaches a camera view to a
 * VideoRecorder, records for a set span of main-looper time, merges the recorded parts into one
 * file and points the GifObject at it. assertExportsAGif then has GifExporter build the GIF and
 * reads the built file's first six bytes. Both tests call the two helpers in that order, since the
 * export needs the merged source path set first.
 */
package com.dalvatec.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalvatec.record.gif.GifExporter;
import com.dalvatec.record.gif.entity.GifObject;
import com.dalvatec.record.video.recorder.VideoRecorder;
import com.tencent.ttpic.MyCameraViewTex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/**
 * Making a GIF (B2): the recorder writes camera frames into GIF parts, merges them, and the
 * exporter encodes the merged frames into a .gif.
 */
@RunWith(RobolectricTestRunner.class)
public class GifMakingTest {

    @Test
    public void recordedFramesBecomeARealGif() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifObject gif = recordGif(activity, 2000);

        // The GIF's duration must equal the 2000 ms of looper time idled in recordGif.
        assertEquals(2000, gif.getDuration());
        // whole 500 x 500 ARGB frames, at least a second's worth at 5 a second
        long frameSize = 500 * 500 * 4;
        long length = new File(gif.getSrcPath()).length();
        // frameSize is 500 * 500 * 4 = 1,000,000, so a zero remainder means the merged file holds
        // only whole frames.
        assertEquals(0, length % frameSize);
        // Five frames is 5,000,000 bytes or more.
        assertTrue(length / frameSize >= 5);

        assertExportsAGif(gif, activity);
    }

    @Test
    public void aGifRecordedForUnderASecondIsExported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 800 ms is under a second, so this checks that a short take still merges and exports.
        GifObject gif = recordGif(activity, 800);
        assertEquals(800, gif.getDuration());

        assertExportsAGif(gif, activity);
    }

    /**
     * Records millis of camera frames into a new GIF and merges its parts into its source file.
     */
    private static GifObject recordGif(Activity activity, int millis) {
        String dir = activity.getCacheDir().getPath() + File.separator;
        MyCameraViewTex camera = new MyCameraViewTex(activity);
        VideoRecorder recorder = new VideoRecorder(activity);
        recorder.setCameraView(camera);
        // The camera is attached, initialised and the recorder resumed before createGifObject, so
        // recording starts with its camera in place.
        camera.initCamera(activity);
        recorder.onResume();

        GifObject gif = recorder.createGifObject("emoji", dir);
        recorder.startGifRecord();
        // Advancing the paused main looper by millis runs the recorder's queued frame work over
        // that span of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        recorder.stopGifRecord();
        // The merged file goes in the cache dir, named by the GIF's key with a .data suffix.
        String merged = dir + gif.getKey() + ".data";
        assertTrue(recorder.mergeGifParts(merged));
        // Points the GIF at the merged file so the export below encodes those frames.
        gif.setSrcPath(merged);
        return gif;
    }

    private static void assertExportsAGif(GifObject gif, Activity activity) throws Exception {
        assertTrue(GifExporter.createGif(gif, null, null, null, 1f, activity));
        byte[] header = new byte[6];
        try (FileInputStream in = new FileInputStream(gif.getBuildPath())) {
            in.read(header);
        }
        // A GIF89a file starts with these six ASCII bytes, so a match shows a GIF was written at
        // the build path.
        assertEquals("GIF89a", new String(header, "US-ASCII"));
    }
}
