/*
 * Checks that AccompanimentDownloadThread finds an accompaniment through the partner search and
 * downloads it, or reports an error when none matches. Before each test a replacement server is
 * started and both the app's base URL and the partner search and tracker URLs are pointed at it.
 * Each test runs the thread with a DataCallback that collects downloaded paths and error messages
 * into two lists. It waits for the thread to finish and then asserts on those lists and on the
 * downloaded file.
 */
package com.zaltatro.dalvatec.music_library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalvatec.api.DataCallback;
import com.dalvatec.stubserver.ReplacementServer;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Sing mode's accompaniment (B10): the accompaniment of the chosen song is found by its file name
 * on the partner service and downloaded for the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class AccompanimentDownloadTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        // APIService maps the partner URLs once, when it loads: this server's port goes in again
        APIService.kugou_accsong_search = DalvaTecHttpManager.partnerUrl("http://accsongsearch.musicservice.example/accsong_search_v2");
        APIService.kugou_music_tracker = DalvaTecHttpManager.partnerUrl("http://trackercdn.musicservice.example/t_music");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The callback fills these from the download thread; JUnit builds a new instance for each
     * test, so both start empty.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Test
    public void accompanimentOfTheSongIsDownloaded() throws Exception {
        byte[] audio = "accompaniment audio".getBytes(StandardCharsets.UTF_8);
        server.getSongs().addSong("晴天", "歌手甲", 30000, audio, null);
        // The keyword is the artist and the title joined by " - ", so it matches the song added
        // above.
        download("歌手甲 - 晴天");

        assertEquals(0, errors.size());
        assertEquals(1, paths.size());
        // The reported path is read back from disk, which checks that the file holds exactly the
        // bytes the server was given.
        assertArrayEquals(audio, Files.readAllBytes(new File(paths.get(0)).toPath()));
    }

    @Test
    public void songWithoutAccompanimentReportsAnError() throws Exception {
        // No song is added in this test, so the search has nothing to find and only the error
        // callback should run.
        download("歌手乙 - 无此歌");

        assertEquals(1, errors.size());
        assertEquals(0, paths.size());
    }

    private void download(String fileName) throws InterruptedException {
        AccompanimentDownloadThread thread = new AccompanimentDownloadThread(new DataCallback<String>() {
            @Override
            public void onSuccess(List<String> infoList) {
                paths.addAll(infoList);
            }

            @Override
            public void onError(String msg) {
                errors.add(msg);
            }
        });
        thread.setKeyword(fileName);
        thread.start();
        // A join that times out does not fail on its own; if the callback never ran, the size
        // assertions fail instead.
        thread.join(10000);
    }
}
