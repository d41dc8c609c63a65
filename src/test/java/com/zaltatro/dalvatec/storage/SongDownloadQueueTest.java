package com.zaltatro.dalvatec.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvatec.app_framework.content.SharePreferencesProvider;
import com.dalvatec.stubserver.ReplacementServer;
import com.zaltatro.dalvatec.TestApplication;
import com.zaltatro.dalvatec.download.DownloadService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.provider.DataBaseProvider;
import com.zaltatro.dalvatec.song.DownloadListener;
import com.zaltatro.dalvatec.song.entity.SongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SongDownloadQueueTest {

    /**
     * The replacement server has no audio for the song yet, so the queued row ends failed: the
     * song's listener hears status -1 and the user is told.
     */
    @Test
    public void aQueuedSongWhoseAudioCannotBeHadIsReportedFailed() throws Exception {
        // The providers Android creates before the application starts.
        Robolectric.setupContentProvider(SharePreferencesProvider.class);
        Robolectric.setupContentProvider(DataBaseProvider.class);
        ReplacementServer server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        try {
            SongInfo song = new SongInfo();
            song.audio_id = 4711;
            song.hash_128 = "a1b2c3";
            song.filename = "Song - Singer";
            song.audio_name = "Song";
            final int[] status = {0};
            song.getDownloadInfo().setBindView(new DownloadListener() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onStatusChanged(int newStatus) {
                    status[0] = newStatus;
                }

                @Override
                public void onFailed() {
                }
            });

            SongTaskManager.getInstance().startSongTask(song);
            Intent started = null;
            for (int i = 0; i < 500 && started == null; i++) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                Thread.sleep(10);
            }
            assertNotNull(started);
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

            for (int i = 0; i < 1000 && status[0] == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(-1, status[0]);
            assertEquals(-1, SongTaskManager.getInstance().querySongTaskStatus(4711));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
