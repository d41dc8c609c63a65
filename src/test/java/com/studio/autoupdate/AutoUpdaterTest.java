/*
 * Exercises AutoUpdater end to end against ReplacementServer: the version check, the APK download
 * into a file, and the forced-update prompt that opens the installer. Each round publishes a
 * version on the server's settings and calls check(). The check listener appends the event and its
 * info to a shared results list. The download listener appends progress integers, "failed", or the
 * file path. waitUntil polls that list while draining the main looper, because results arrive as
 * posts from worker threads. Three rounds reuse one updater: a current version offers nothing, a
 * version without an APK fails to download, and a forced version downloads 300 KiB that must match
 * byte for byte.
 */
package com.studio.autoupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalvatec.stubserver.ReplacementServer;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdaterTest {

    /**
     * Started inside the test and stopped after it in tearDown.
     */
    private ReplacementServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Check -> download -> file, against the server's update check and APK: nothing offered while
     * the version is current, a missing APK reported as a failed download, and a forced update
     * downloaded with its progress into the file the installer reads, then opened from its prompt.
     */
    @Test
    public void checkDownloadAndFile() throws Exception {
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Robolectric hands this service's binder to any bindService for DownloadService, so the
        // updater's bind reaches the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(null));
        // the updater is one per process; an earlier test's application may hold it
        java.lang.reflect.Field instance = AutoUpdater.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a fresh updater for this test's
        // application.
        instance.set(null, null);
        AutoUpdater updater = AutoUpdater.getInstance(app);
        List<Object> results = new ArrayList<>();
        updater.setListener(new UpdateListener() {
            @Override
            public void onCheckResult(int event, UpdateInfo info) {
                results.add(event);
                results.add(info);
            }
        });
        updater.setDownloadListener(new UpdateListener() {
            @Override
            public boolean onDownloadComplete(String file) {
                results.add(file);
                return false;
            }

            @Override
            public void onDownloadFailed() {
                results.add("failed");
            }

            @Override
            public void onDownloadProgress(int progress) {
                results.add(progress);
            }
        });

        // the app's manifest says version 1
        server.getSettings().publish(1, "1.0", "", 0, new byte[10]);
        // Each check adds two entries, the event and then the info, so a size of 2 means the
        // callback has run.
        updater.check();
        waitUntil(() -> results.size() == 2);
        assertEquals(AutoUpdater.EVENT_NO_UPDATE, results.get(0));
        assertNull(results.get(1));

        results.clear();
        server.getSettings().publish(2, "1.1", "fixes", 0, null);
        updater.check();
        waitUntil(() -> results.size() == 2);
        assertEquals(AutoUpdater.EVENT_UPDATE, results.get(0));
        // Version 2 was published with a null APK, so its download ends in onDownloadFailed.
        updater.startDownload((UpdateInfo) results.get(1));
        waitUntil(() -> results.contains("failed"));

        results.clear();
        byte[] apk = new byte[300 * 1024];
        // The fixed seed 7 makes the 300 * 1024 = 307,200 bytes the same on every run.
        new Random(7).nextBytes(apk);
        // Only this publish passes 1 as the fourth argument, and only this check reports
        // EVENT_FORCE_UPDATE.
        server.getSettings().publish(3, "1.2", "new", 1, apk);
        updater.check();
        waitUntil(() -> results.size() == 2);
        assertEquals(AutoUpdater.EVENT_FORCE_UPDATE, results.get(0));
        UpdateInfo info = (UpdateInfo) results.get(1);
        assertEquals("1.2", info.versionName);
        results.clear();
        updater.startDownload(info);
        // Progress entries are Integers and the path is the only String, so a String at the end
        // means the download has finished.
        waitUntil(() -> !results.isEmpty() && results.get(results.size() - 1) instanceof String);
        Object file = results.remove(results.size() - 1);
        assertArrayEquals(apk, Files.readAllBytes(new File((String) file).toPath()));
        // Besides the path, at least two progress values arrived, and the last one is 100.
        assertTrue(results.size() > 1);
        assertEquals(100, results.get(results.size() - 1));
        // Each progress value must be strictly larger than the one before it, so no percentage
        // repeats.
        for (int i = 1; i < results.size(); i++) {
            assertTrue((Integer) results.get(i) > (Integer) results.get(i - 1));
        }

        // the forced prompt: no cancel, back keeps it; confirm opens the installer with the file
        // already downloaded
        Intent prompt = new Intent(app, UpdateDialogActivity.class).putExtra(UpdateInfo.class.getSimpleName(), info);
        // The prompt reads the UpdateInfo from an extra keyed by the class's simple name.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, prompt).setup().get();
        // The button ids are looked up by name through getIdentifier rather than through R fields.
        View cancel = dialog.findViewById(dialog.getResources().getIdentifier("common_dialog_btn_cancel", "id", app.getPackageName()));
        assertEquals(View.GONE, cancel.getVisibility());
        dialog.onBackPressed();
        // A back press on the forced prompt leaves it open.
        assertFalse(dialog.isFinishing());
        dialog.findViewById(dialog.getResources().getIdentifier("common_dialog_btn_ok", "id", app.getPackageName())).performClick();
        // Watches the application's queue of started activities for the installer intent.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the file from the download step, checked here by its file name.
        assertTrue(install.getData().getPath().endsWith(new File((String) file).getName()));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline; once it passes, the loop fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the work runs on other threads and posts its results to the main looper
            Thread.sleep(10);
            // Runs the posted callbacks so the listeners can fill results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
