/*
 * Records two takes over a song file and checks that their parts line up in time and merge into
 * one video. The song is written as 240,000 zero bytes, and a camera view is wired into a
 * VideoRecorder. Listeners start playback once prepared and flag when merging is done. Setup runs
 * in a fixed order before the first take: camera set and initialised, recorder resumed, listeners
 * and player attached, record parameters set, media object created. Advancing the main looper's
 * clock stands for recording time, 3000 ms for the first take and 4000 ms for the second.
 */
package com.dalvatec.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.entity.MediaPart;
import com.dalvatec.record.video.recorder.VideoRecorder;
import com.tencent.ttpic.MyCameraViewTex;
import com.zaltatro.common.player.coolshotplayer.PlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Recording over a song (B1): each take plays the song from where the last one stopped and
 * writes the camera's encoded stream into a part; "next" merges the parts into one video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

    @Test
    public void twoTakesOverASongMergeIntoOneVideo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = activity.getCacheDir().getPath();
        File song = new File(dir, "song.m4a");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[16 * 15000]);
        }
        MyCameraViewTex camera = new MyCameraViewTex(activity);
        VideoRecorder recorder = new VideoRecorder(activity);
        recorder.setCameraView(camera);
        camera.initCamera(activity);
        recorder.onResume();
        recorder.setOnPreparedListener(new PlayController.OnPreparedListener() {
            @Override
            public void onPrepared(PlayController mp, int width, int height) {
                mp.startPlay();
            }
        });
        final boolean[] merged = {false};
        recorder.setOnMergeCompletionListener(new PlayController.OnMergeCompletionListener() {
            @Override
            public void onCompletion(PlayController mp) {
                merged[0] = true;
            }
        });
        recorder.attachPlayer();
        PlayController.VideoRecordParam param = new PlayController.VideoRecordParam();
        param.accompany = song.getPath();
        // The two takes use 7000 ms in all, well inside an endMs of 15000.
        param.endMs = 15000;
        recorder.setRecordParam(param);
        MediaObject video = recorder.createMediaObject("take", dir);

        MediaPart first = recorder.startRecord();
        // idleFor moves the looper's clock forward, so the take counts 3000 ms without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        recorder.pauseRecord();
        // Starting again after a pause continues from the paused point, so this part's startTime
        // equals the first part's length, 3000.
        MediaPart second = recorder.startRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        recorder.stopAllRecord();

        assertEquals(3000, first.getDuration());
        assertEquals(3000, second.startTime);
        // The media object sums its parts: 3000 + 4000 = 7000 ms.
        assertEquals(7000, video.getDuration());
        long partBytes = new File(first.sourceMediaPath).length() + new File(second.sourceMediaPath).length();
        assertTrue(partBytes > 0);

        recorder.mergeParts();
        // Runs the posted merge work so the completion listener can set the flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(merged[0]);
        // The merged file is as long as both parts together, so merging here joins the parts'
        // bytes.
        assertEquals(partBytes, new File(video.getSourceVideoPath()).length());
    }
}
