/*
 * Downloads one face effect from a ReplacementServer with EffectDownloadThread, then checks that
 * DialogHelper finds it by the hash the server gave. The server's records create the resource and
 * supply its hash and URL. The thread is given the source, started and joined, and its callback
 * gathers the reported paths. The test then compares the reported path, DialogHelper's path and
 * the filter file's bytes with what the server served.
 */
package com.zaltatro.dalvatec.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dalvatec.api.DataCallback;
import com.dalvatec.effect.DialogHelper;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Face effects (B11): an effect from the server's list is downloaded into the effect directory,
 * where the recorder looks it up by hash to give the camera its filter.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceEffectDownloadTest {

    @Test
    public void downloadedEffectIsFoundByItsHash() throws Exception {
        // a device's external storage, where the app keeps its directories
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Started inside the test so that the finally block stops it whichever assertion fails.
        ReplacementServer server = ReplacementServer.start(0);
        // Points the app's HTTP manager at this server before any download begins.
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        try {
            byte[] lut = "lut of the cat ears".getBytes(StandardCharsets.UTF_8);
            // Returns the server's record for the effect; its hash and url fields drive the rest
            // of the test.
            JsonObject face = server.getRecords().addFaceResource("猫耳", lut);
            String hash = face.get("hash").getAsString();
            // The effect must not be present beforehand, so the later check shows the thread
            // stored it.
            assertFalse(DialogHelper.isDownloaded(hash));

            final List<String> paths = new ArrayList<>();
            EffectDownloadThread thread = new EffectDownloadThread(new DataCallback<String>() {
                @Override
                public void onSuccess(List<String> infoList) {
                    // The list is read only after the join below.
                    paths.addAll(infoList);
                }
            });
            // The thread needs both the URL to fetch and the hash that names the stored effect.
            thread.setSource(face.get("url").getAsString(), hash);
            thread.start();
            // Waits at most 10 seconds. A thread that has not finished by then makes the size
            // check fail instead of hanging the test.
            thread.join(10000);

            assertEquals(1, paths.size());
            assertTrue(DialogHelper.isDownloaded(hash));
            // Exactly one path is reported, and it matches the path DialogHelper computes from the
            // hash.
            assertEquals(new File(paths.get(0)).getPath(), DialogHelper.getFilePath(hash));
            // The filter file holds exactly the bytes the server served.
            assertArrayEquals(lut, Files.readAllBytes(new File(DialogHelper.getFilterName(hash)).toPath()));
        } finally {
            server.stop();
        }
    }
}
