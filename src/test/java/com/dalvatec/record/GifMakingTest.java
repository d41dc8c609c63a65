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
        String dir = activity.getCacheDir().getPath() + File.separator;
        MyCameraViewTex camera = new MyCameraViewTex(activity);
        VideoRecorder recorder = new VideoRecorder(activity);
        recorder.setCameraView(camera);
        camera.initCamera(activity);
        recorder.onResume();

        GifObject gif = recorder.createGifObject("emoji", dir);
        recorder.startGifRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        recorder.stopGifRecord();
        String merged = dir + gif.getKey() + ".data";
        assertTrue(recorder.mergeGifParts(merged));
        gif.setSrcPath(merged);

        assertEquals(2000, gif.getDuration());
        // whole 500 x 500 ARGB frames, at least a second's worth at 5 a second
        long frameSize = 500 * 500 * 4;
        long length = new File(merged).length();
        assertEquals(0, length % frameSize);
        assertTrue(length / frameSize >= 5);

        assertTrue(GifExporter.createGif(gif, null, null, null, 1f, activity));
        byte[] header = new byte[6];
        try (FileInputStream in = new FileInputStream(gif.getBuildPath())) {
            in.read(header);
        }
        assertEquals("GIF89a", new String(header, "US-ASCII"));
    }

    @Test
    public void aGifRecordedForUnderASecondIsExported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = activity.getCacheDir().getPath() + File.separator;
        MyCameraViewTex camera = new MyCameraViewTex(activity);
        VideoRecorder recorder = new VideoRecorder(activity);
        recorder.setCameraView(camera);
        camera.initCamera(activity);
        recorder.onResume();

        GifObject gif = recorder.createGifObject("emoji", dir);
        recorder.startGifRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        recorder.stopGifRecord();
        String merged = dir + gif.getKey() + ".data";
        assertTrue(recorder.mergeGifParts(merged));
        gif.setSrcPath(merged);
        assertEquals(800, gif.getDuration());

        assertTrue(GifExporter.createGif(gif, null, null, null, 1f, activity));
        byte[] header = new byte[6];
        try (FileInputStream in = new FileInputStream(gif.getBuildPath())) {
            in.read(header);
        }
        assertEquals("GIF89a", new String(header, "US-ASCII"));
    }
}
