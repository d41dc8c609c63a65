/*
 * Runs the song download path end to end on Robolectric. The app's content providers are
 * installed, a ReplacementServer serves the songs, and SongTaskManager queues a song whose
 * download starts DownloadService. download() waits for that start intent, runs the service and
 * polls the main looper until the song's listener reports a status. The first test then checks the
 * file, the lyrics, the use record sent to the server, play toggling and a song that fails. The
 * second drives a LyricDownloadTask directly on a hand-made row. tearDown releases the shared task
 * manager, destroys the service and stops the server.
 */
package com.zaltatro.dalvatec.song;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.BaseColumns;

import com.dalvatec.app_framework.content.SharePreferencesProvider;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.zaltatro.dalvatec.download.DownloadService;
import com.zaltatro.dalvatec.download.LyricDownloadTask;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.provider.DataBaseProvider;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.storage.SongTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongDownloadTest {

    /**
     * New for each test and stopped in tearDown.
     */
    private ReplacementServer server;
    /**
     * Null until download() first runs the service. Later downloads in the same test reuse it.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        // the manifest's providers, as the system installs them
        Robolectric.setupContentProvider(SharePreferencesProvider.class);
        Robolectric.setupContentProvider(DataBaseProvider.class);
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        // Gives the shared queue an observer bound to this test's application.
        SongPagesTest.watchSongsInThisApplication();
    }

    @After
    public void tearDown() {
        // The task manager is one per process, so it is released after every test.
        SongTaskManager.getInstance().release();
        // Only a test that ran a download has a service to destroy.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void queuedSongGetsLyricsAndAudioThenPlays() throws Exception {
        byte[] audio = "m4a audio of the first song".getBytes(StandardCharsets.UTF_8);
        SongInfo song = new Gson().fromJson(
                server.getSongs().addSong("晴天", "歌手甲", 30000, audio, "[0,1000]<0,500,0>晴天").toString(), SongInfo.class);
        List<Integer> statuses = download(song);

        // The first status the row listener hears is 200 for the finished download.
        assertEquals(200, (int) statuses.get(0));
        // The stored file holds exactly the bytes the server served.
        assertArrayEquals(audio, Files.readAllBytes(song.loadSongFile().toPath()));
        assertEquals("[0,1000]<0,500,0>晴天", SongTaskManager.getInstance().querySongTaskKrcContent(song.audio_id));
        // the use record follows the completed row
        long deadline = System.currentTimeMillis() + 15000;
        // The use record arrives after the row completes, so it is polled separately, with its own
        // 15-second bound.
        while (server.getSongs().usedRecords().isEmpty() && System.currentTimeMillis() < deadline) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
        }
        assertEquals(String.valueOf(song.audio_id), server.getSongs().usedRecords().get(0).get("audio_id").getAsString());
        // The finished song heads the local song list.
        assertEquals(song.audio_id, SongTaskManager.getInstance().queryLocalSongList(0, 20).get(0).audio_id);

        // the downloaded file plays, and stops again on the second toggle
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.loadSongPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        List<Boolean> playing = new ArrayList<>();
        // The listener records each playing state it is told.
        SongTaskManager.getInstance().play(song, playing::add);
        SongTaskManager.getInstance().togglePlayback();
        // The idle lets the start run on the main looper before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(song.isPlaying);
        SongTaskManager.getInstance().togglePlayback();
        assertFalse(song.isPlaying);
        // One start and one stop, in that order.
        assertEquals(List.of(true, false), playing);

        // a song the tracker does not know fails, and leaves no file
        SongInfo unknown = new Gson().fromJson(server.getSongs().addSong("雨天", "歌手乙", 30000,
                "second".getBytes(StandardCharsets.UTF_8), null).toString(), SongInfo.class);
        // Replaces the server's hash with one the server has no record of.
        unknown.hash_128 = "0123456789abcdef0123456789abcdef";
        // -1 is the failed status.
        assertEquals(-1, (int) download(unknown).get(0));
        // A failed download must not leave a partial file behind.
        assertFalse(unknown.loadSongFile().exists());
    }

    @Test
    public void aDownloadThatFailsBeforeItsStartReturnsKeepsItsStatus() {
        // a queued row; its task, given no hash, fails at once, here on the thread that starts it
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri table = DataBaseProvider.getTableUri("song");
        ContentValues queued = new ContentValues();
        // The row starts at status 100, the queued state this test expects to be overwritten.
        queued.put("status", 100);
        queued.put("_hash_128", "");
        // The id of the inserted row, read from the returned content URI.
        long taskId = ContentUris.parseId(resolver.insert(table, queued));
        // The direct executor runs the task on this thread, so the row is final once start
        // returns.
        new LyricDownloadTask(resolver, table, taskId, "song").start(MoreExecutors.newDirectExecutorService());

        // Reads the row back through the provider by its _ID.
        Cursor row = resolver.query(table, new String[]{"status"}, BaseColumns._ID + "=?", new String[]{String.valueOf(taskId)}, null);
        assertTrue(row.moveToFirst());
        // The same failed status that download() reports for an unknown song.
        assertEquals(-1, row.getInt(0));
        row.close();
    }

    /**
     * Queues song as the song rows do and runs the download service the queue starts; returns the
     * statuses its row listener heard.
     */
    private List<Integer> download(SongInfo song) {
        List<Integer> statuses = new ArrayList<>();
        // Only status changes are kept. Progress and failure callbacks are ignored.
        song.getDownloadInfo().setDownloadListener(new DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onStatusChanged(int status) {
                statuses.add(status);
            }

            @Override
            public void onFailed() {
            }
        });
        // Queues the song the same way the song rows queue it. The service start happens later
        // through the main looper.
        SongTaskManager.getInstance().startSongTask(song);
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedLooper mainLooper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        Intent started = null;
        long deadline = System.currentTimeMillis() + 15000;
        // Polls the main looper for up to 15 seconds until an intent to start a service is queued.
        while (started == null && System.currentTimeMillis() < deadline) {
            mainLooper.poll(100);
            started = shadowOf(app).getNextStartedService();
        }
        // The queued start must be for DownloadService.
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // the service keeps running between downloads, as it does on a device
        if (service == null) {
            // Created only on the first download of a test, as one running service would be.
            service = Robolectric.buildService(DownloadService.class, started).create();
        }
        // Delivers the intent with flags 0 and start id 1, as onStartCommand receives it.
        service.withIntent(started).startCommand(0, 1);
        // the download runs on the service's threads and reports through the main looper
        deadline = System.currentTimeMillis() + 10000;
        // Returns once the first status arrives. If none arrives within 10 seconds, the list comes
        // back empty.
        while (statuses.isEmpty() && System.currentTimeMillis() < deadline) {
            mainLooper.poll(100);
            mainLooper.idle();
        }
        return statuses;
    }
}
