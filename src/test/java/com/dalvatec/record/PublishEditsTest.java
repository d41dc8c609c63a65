/*
 * Drives the publish page of a video recorded over a song through its edit controls and its
 * publish button, then checks what the server holds. recordAndOpenPublishPage seeds a song on the
 * inherited server and on disk, records six seconds in the given mode and returns the publish
 * page. publish taps the publish button, waits for the next activity and fetches the signed-in
 * account's only video. download reads a URL's bytes, and reverse flips a byte array to give the
 * expected reversed video.
 */
package com.dalvatec.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.model.DalvaTecMediaPublicModel;
import com.dalvatec.record.video.widget.VoipAdjustDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.TestRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The edits of the publish page (B3) on a video recorded over a song in the lip-sync and sing
 * modes (B1): reverse and speed, offered for a lip-sync video, and the voice and music volumes,
 * offered for a sung one. The player stand-in's media are their bytes, 16 bytes a millisecond.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishEditsTest extends SignedInRecorderHost {

    @Test
    public void reversedVideoAtDoubleSpeedIsPublished() throws Exception {
        // -1 leaves out the mode extra, so the recorder keeps its own mode.
        MediaPreviewActivity page = recordAndOpenPublishPage(-1);
        MediaObject video = page.getModel(DalvaTecMediaPublicModel.class).getVideo();
        assertEquals(View.VISIBLE, page.findViewById(R.id.dalvatec_reverse).getVisibility());
        byte[] recorded = Files.readAllBytes(new File(video.getInputVideoPath()).toPath());

        page.findViewById(R.id.dalvatec_reverse).performClick();
        // The reversed file is read only after this toast is the latest one.
        assertTrue(AppLauncher.settleUntil(() -> "处理完毕".equals(ShadowToast.getTextOfLatestToast())));
        // Since the media are their bytes, reversing the video means reversing the byte order,
        // e.g. {1,2,3} becomes {3,2,1}.
        byte[] reversed = reverse(recorded);
        assertArrayEquals(reversed, Files.readAllBytes(new File(video.getVideoReversPath()).toPath()));

        // the speed dialog's slider: 超慢 慢 正常 快 超快
        page.findViewById(R.id.dalvatec_shift).performClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        // Child id 3 of the slider is tapped; by the labels above it is 快, which the server
        // records as rate 1.25.
        speed.findViewById(R.id.dalvatec_speed_slider).findViewById(3).performClick();
        speed.dismiss();

        JsonObject published = publish(page);
        assertEquals(1.25f, published.get("rate").getAsFloat(), 0f);
        // The uploaded file is the reversed one, not the recorded one.
        assertArrayEquals(reversed, download(published.get("video_url").getAsString()));
    }

    @Test
    public void sungVideoIsPublishedWithTheChosenVolumes() throws Exception {
        MediaPreviewActivity page = recordAndOpenPublishPage(1);
        MediaObject video = page.getModel(DalvaTecMediaPublicModel.class).getVideo();
        assertEquals(View.GONE, page.findViewById(R.id.dalvatec_reverse).getVisibility());

        // a sung video opens the volume dialog at the video's volumes (voice 5, music -10)
        assertTrue(AppLauncher.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof VoipAdjustDialog));
        Dialog volumes = ShadowDialog.getLatestDialog();
        SeekBar voice = volumes.findViewById(R.id.dalvatec_voice);
        SeekBar music = volumes.findViewById(R.id.dalvatec_music);
        // Both bars map progress p to volume (p - 50) / 2: 60 gives voice 5 and 30 gives music
        // -10.
        assertEquals(60, voice.getProgress());
        assertEquals(30, music.getProgress());
        voice.setProgress(80);
        music.setProgress(10);
        // Moving the bars updates the video object at once, before dismissal: 80 gives (80-50)/2 =
        // 15 and 10 gives (10-50)/2 = -20.
        assertEquals(15, video.volumeVoice);
        assertEquals(-20, video.volumeMu);
        volumes.dismiss();

        // The file is read after the volume edits, so the expected bytes are the ones present at
        // publish time.
        byte[] recorded = Files.readAllBytes(new File(video.getInputVideoPath()).toPath());
        JsonObject published = publish(page);
        // the mix stand-in copies its input
        assertEquals(2, published.get("mode_type").getAsInt());
        assertArrayEquals(recorded, download(published.get("video_url").getAsString()));
    }

    /**
     * Records six seconds over a song in mode (-1: the recorder's own, lip-sync), taps next and
     * opens the publish page the recorder starts.
     */
    private MediaPreviewActivity recordAndOpenPublishPage(int mode) throws Exception {
        // Two lyric lines, starting at 0 ms and 5000 ms, each lasting 4000 ms.
        String krc = "[0,4000]<0,4000,0>第一句\n[5000,4000]<0,4000,0>第二句";
        // A 20000 ms song at 16 bytes a millisecond is 320,000 bytes.
        JsonObject json = server.getSongs().addSong("晴天", "歌手甲", 20000, new byte[16 * 20000], krc);
        SongInfoForRecord song = new Gson().fromJson(json.toString(), SongInfoForRecord.class);
        // The same bytes are written where the song looks for its downloaded audio, so the
        // recorder finds the file already in place.
        Files.write(new File(song.loadSongPath()).toPath(), new byte[16 * 20000]);
        song.setKrcContent(krc);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class);
        intent.putExtra("songInfo", song);
        // Only a non-negative mode is sent as the recormodel extra.
        if (mode >= 0) {
            intent.putExtra("recormodel", mode);
        }
        MediaRecorderActivity recorder = TestRecorder.open(intent).get();
        TestRecorder.record(recorder.getWindow().getDecorView(), 6000);
        return TestRecorder.next(recorder).get();
    }

    /**
     * Taps publish and waits for the home page; the video the server then holds.
     */
    private JsonObject publish(MediaPreviewActivity page) throws Exception {
        page.findViewById(R.id.dalvatec_upload_fragment_video_public).performClick();
        // Publishing counts as done once the page starts another activity.
        assertTrue(AppLauncher.settleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        JsonObject data = TestAccounts.call(server, login, "GET", "show/v1/video_list?account_id="
                + login.get("user_id").getAsInt(), null).getAsJsonObject("data");
        // Exactly one video means this publish posted once; that entry is returned.
        assertEquals(1, data.get("total_num").getAsInt());
        return data.getAsJsonArray("video_list").get(0).getAsJsonObject();
    }

    private static byte[] download(String url) throws Exception {
        // try-with-resources closes the stream even if the read throws.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] reverse(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        // Each out[i] takes the mirrored byte, e.g. for length 4, out[0] = bytes[3] and out[3] =
        // bytes[0].
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }
}
