package com.dalvatec.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.adapter.BaseAdapter2;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.effect.DialogHelper;
import com.dalvatec.record.gif.DalvatecGifPreviewActivity;
import com.dalvatec.record.gif.FrameAnimView;
import com.dalvatec.record.gif.entity.GifObject;
import com.dalvatec.record.music_library.MusicLibraryActivity;
import com.dalvatec.record.music_library.TeachVideoState;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.music_library.entity.TeachVideoRet;
import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.model.DalvaTecMediaPublicModel;
import com.dalvatec.record.video.widget.BaseCutDialog;
import com.dalvatec.record.video.widget.CustomizeLyricView;
import com.dalvatec.record.video.widget.LyricCutDialog;
import com.dalvatec.record.video.widget.MusicCutDialog;
import com.dalvatec.record.video.widget.TitleViewPager;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.utils.RecordLauncher;
import com.google.gson.Gson;
import com.tencent.ttpic.MyCameraViewTex;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.common.player.coolshotplayer.IjkVideoTextureView;
import com.zaltatro.dalvatec.AppLauncher;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.TestRecorder;
import com.zaltatro.dalvatec.download.DownloadService;
import com.zaltatro.dalvatec.record.LocationActivity;
import com.zaltatro.dalvatec.storage.AppDirectory;

import com.zaltatro.dalvatec.home.HomepageActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;


/**
 * The record jobs around the recorder through the app's screens, the stand-ins and the
 * replacement server: a GIF made into an emotion (B2), the cover frame (B4), the music library
 * (B6), the random song (B7), the cut dialogs (B8), the teach video (B9), the lyric line (B12),
 * the face effects and beauty levels (B11), the place picker (B14) and the camera licence and recording switch (B17). The random song's
 * test is the only one here that starts the song queue (SongTaskManager, one per process, bound
 * to the first application).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest extends SignedInRecorderHost {

    private static final String KRC = "[0,4000]<0,4000,0>第一句\n[5000,4000]<0,4000,0>第二句\n"
            + "[10000,4000]<0,4000,0>第三句\n[15000,4000]<0,4000,0>第四句";

    private ServiceController<DownloadService> service;

    @After
    public void stopDownloads() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void licenceFromTheServerIsRefusedAndReported() throws Exception {
        byte[] licence = "licence of the camera sdk".getBytes(StandardCharsets.UTF_8);
        server.getLogins().setSwitch("ptu_licence", 1, null, licence);
        // the home page has the record module fetch its licence and recording switch
        Robolectric.buildActivity(HomepageActivity.class).setup();
        File file = new File(AppDirectory.getManager().getAppDir(), "licence");
        assertTrue(AppLauncher.settleUntil(() -> file.length() == licence.length));

        // the recorder checks the licence as it opens: the bundled one and the downloaded one are refused
        TestRecorder.openACappella().get();
        assertTrue(AppLauncher.settleUntil(() -> !server.getFeed().errors().isEmpty()));
        JsonObject error = server.getFeed().errors().get(0);
        assertEquals("PituSdkAuth", error.get("api_name").getAsString());
        assertEquals("RET 1", error.get("api_info").getAsString());
        assertTrue(ShadowToast.showedToast("非常抱歉，录制功能维护中，请稍后再来试试吧。"));
    }

    @Test
    public void recordingSwitchedOffShowsTheServersWords() throws Exception {
        server.getLogins().setSwitch("video_enable", 0, "录制功能升级中", null);
        Robolectric.buildActivity(HomepageActivity.class).setup();
        AppLauncher.settle();
        TestRecorder.openACappella().get();
        assertTrue(ShadowToast.showedToast("录制功能升级中"));
    }

    @Test
    public void randomSongOpensTheRecorderWithIt() throws Exception {
        // the server's library holds one song, so it is the random one
        server.getSongs().addSong("晴天", "歌手甲", 30000, "m4a audio".getBytes(StandardCharsets.UTF_8), KRC);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RecordLauncher.chooseSongAndRecord(home);
        assertTrue(runDownloadsUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent recorder = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("晴天", ((SongInfoForRecord) recorder.getParcelableExtra("songInfo")).audio_name);
        assertTrue(ShadowToast.showedToast("已为您准备好歌曲：晴天 请开始表演吧！"));
    }

    @Test
    public void songFromTheLibraryIsClippedThenRecorded() throws Exception {
        byte[] audio = "m4a audio of the song".getBytes(StandardCharsets.UTF_8);
        JsonObject song = server.getSongs().addSong("晴天", "歌手甲", 20000, audio, KRC);
        server.getSongs().addSong("雨天", "歌手乙", 20000, "second".getBytes(StandardCharsets.UTF_8), null);
        // the cut dialog plays the downloaded song where the record module looks for it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppDirectory.getManager()
                .getDownloadFilePath(song.get("hash_128").getAsString() + ".m4a")), new ShadowMediaPlayer.MediaInfo(20000, 0));

        // the hot list: the header, then the songs, newest first
        MusicLibraryActivity library = tapLibrarySong(0, 2);
        assertTrue(runDownloadsUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog cut = ShadowDialog.getLatestDialog();
        assertTrue(cut instanceof LyricCutDialog);
        AppLauncher.settle();
        cut.findViewById(R.id.dalvatec_confirm).performClick();
        Intent recorder = shadowOf(library).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        SongInfoForRecord chosen = recorder.getParcelableExtra("songInfo");
        // the whole song: from its first line to its end
        assertEquals("晴天", chosen.audio_name);
        assertEquals(0, chosen.start_time);
        assertEquals(20000, chosen.end_time);

        // the used tab lists the downloaded song
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) library.findViewById(R.id.dalvatec_recyclerview)).getRecyclerView();
        ((BaseAdapter2.ViewHolder) list.findViewHolderForAdapterPosition(0)).getView(R.id.dalvatec_song_used).performClick();
        assertTrue(AppLauncher.settleUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null));
        assertEquals("晴天", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dalvatec_song_name)).getText().toString());
    }

    @Test
    public void longPressOnTheUsedTabsHeaderDeletesNothing() throws Exception {
        server.getSongs().addSong("晴天", "歌手甲", 20000, "m4a audio".getBytes(StandardCharsets.UTF_8), KRC);
        MusicLibraryActivity library = openLibrary(0);
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) library.findViewById(R.id.dalvatec_recyclerview)).getRecyclerView();
        assertTrue(AppLauncher.settleUntil(() -> list.findViewHolderForAdapterPosition(1) != null));
        ((BaseAdapter2.ViewHolder) list.findViewHolderForAdapterPosition(0)).getView(R.id.dalvatec_song_used).performClick();
        AppLauncher.settle();
        int rows = list.getAdapter().getItemCount();

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AppLauncher.settle();
        // the header is no song: should a delete dialog be offered, its OK deletes nothing
        Dialog offered = ShadowDialog.getLatestDialog();
        if (offered != null) {
            offered.findViewById(R.id.dialog_confirm).performClick();
            AppLauncher.settle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the real decoder: the clip bar's art must be images
    public void songWithoutLyricsIsClippedOnItsBarShortOneTakenWhole() throws Exception {
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        TeachVideoState.setTeachVideoState(0);
        RecordLauncher.start(library, downloadedSong("长歌", 20000));
        Dialog cut = ShadowDialog.getLatestDialog();
        assertTrue(cut instanceof MusicCutDialog);
        AppLauncher.settle();
        // the whole song is picked; its end line dragged up a quarter of the bar leaves 0 to 15 s
        View bar = cut.findViewById(R.id.dalvatec_music_cut);
        float end = bar.getHeight();
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, end - 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, end * 3 / 4 - 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, end * 3 / 4 - 1, 0));
        cut.findViewById(R.id.dalvatec_confirm).performClick();
        AppLauncher.settle();
        SongInfoForRecord clipped = shadowOf(library).getNextStartedActivity().getParcelableExtra("songInfo");
        assertEquals(0, clipped.start_time);
        assertEquals(15000, clipped.end_time, 100);

        RecordLauncher.start(library, downloadedSong("短歌", 8000));
        Intent recorder = shadowOf(library).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals(8000, ((SongInfoForRecord) recorder.getParcelableExtra("songInfo")).end_time);

        RecordLauncher.start(library, downloadedSong("极短", 3000));
        assertEquals("歌曲时间过短", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(library).getNextStartedActivity());
    }

    @Test
    public void lyricClipEndsWhereItsEndLineStands() throws Exception {
        // 30 s from the first line ends inside the fourth, so the clip ends where that line begins
        SongInfoForRecord song = downloadedSong("长歌", 60000);
        song.setKrcContent("[0,8000]<0,8000,0>第一句\n[10000,8000]<0,8000,0>第二句\n[20000,8000]<0,8000,0>第三句\n"
                + "[28000,8000]<0,8000,0>第四句\n[38000,8000]<0,8000,0>第五句\n[48000,8000]<0,8000,0>第六句");
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        RecordLauncher.start(library, song);
        Dialog cut = ShadowDialog.getLatestDialog();
        assertTrue(cut instanceof LyricCutDialog);
        AppLauncher.settle();
        // the end line, taken half a row below that line's top and let go there unmoved, stays put
        View lyric = cut.findViewById(R.id.dalvatec_lyric_cut);
        float y = lyric.getHeight() * 7.5f / 12;
        long time = SystemClock.uptimeMillis();
        lyric.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        lyric.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
        lyric.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, y, 0));
        cut.findViewById(R.id.dalvatec_confirm).performClick();
        AppLauncher.settle();
        SongInfoForRecord clipped = shadowOf(library).getNextStartedActivity().getParcelableExtra("songInfo");
        assertEquals(0, clipped.start_time);
        assertEquals(28000, clipped.end_time);
    }

    @Test
    public void searchedSongReplacesTheSongOfTheVideo() throws Exception {
        JsonObject song = server.getSongs().addSong("晴天", "歌手甲", 20000, "m4a audio".getBytes(StandardCharsets.UTF_8), KRC);
        server.getSongs().addSong("雨天", "歌手乙", 20000, "second".getBytes(StandardCharsets.UTF_8), null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppDirectory.getManager()
                .getDownloadFilePath(song.get("hash_128").getAsString() + ".m4a")), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // the publish page of a take, and its change of song
        MediaRecorderActivity recorder = TestRecorder.openACappella().get();
        TestRecorder.record(recorder.getWindow().getDecorView(), 6000);
        ActivityController<MediaPreviewActivity> page = TestRecorder.next(recorder);
        page.get().findViewById(R.id.dalvatec_music).performClick();
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class,
                shadowOf(page.get()).getNextStartedActivity()).setup().get();
        RecyclerView results = search(library, "晴").getRecyclerView();
        assertTrue(AppLauncher.settleUntil(() -> results.findViewHolderForAdapterPosition(0) != null));
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(Collections.singletonList("晴"), PreferenceStore.getStringList("song_search_history", null));

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(runDownloadsUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseCutDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.dalvatec_confirm).performClick();
        Intent publish = shadowOf(library).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("晴天", ((SongInfoForRecord) publish.getParcelableExtra("songInfo")).audio_name);
        // the open publish page takes it, as Android hands it to the single task's page
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, library.getPackageManager().getActivityInfo(publish.getComponent(), 0).launchMode);
        page.newIntent(publish);
        AppLauncher.settle();
        assertEquals("晴天", page.get().getModel(DalvaTecMediaPublicModel.class).getVideo().getSongInfo().audio_name);
        // the a cappella take had no song title; the new song's shows
        TextView title = (TextView) page.get().findViewById(R.id.dalvatec_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("晴天-歌手甲", title.getText().toString());
        // published with the new song, under its name
        page.get().findViewById(R.id.dalvatec_upload_fragment_video_public).performClick();
        assertTrue(AppLauncher.settleUntil(() -> shadowOf(page.get()).peekNextStartedActivity() != null));
        // this page's video is the one with its text (a page an earlier test left open may post an empty one)
        JsonObject published = null;
        for (JsonElement video : TestAccounts.call(server, login, "GET", "show/v1/video_list?account_id="
                + login.get("user_id").getAsInt(), null).getAsJsonObject("data").getAsJsonArray("video_list")) {
            published = video.getAsJsonObject().has("content") ? video.getAsJsonObject() : published;
        }
        assertEquals(song.get("audio_id").getAsInt(), published.get("audio_id").getAsInt());
        assertEquals("晴天", published.get("audio_name").getAsString());
    }

    @Test
    public void refreshedSearchResultsAreNotRepeated() throws Exception {
        server.getSongs().addSong("晴天", "歌手甲", 20000, "m4a audio".getBytes(StandardCharsets.UTF_8), KRC);
        server.getSongs().addSong("雨天", "歌手乙", 20000, "second".getBytes(StandardCharsets.UTF_8), null);
        MusicLibraryActivity library = openLibrary(0);
        PullRefreshLoadRecyclerViewFor5sing content = search(library, "晴");
        assertTrue(AppLauncher.settleUntil(() -> content.getRecyclerView().findViewHolderForAdapterPosition(0) != null));

        content.refresh();
        AppLauncher.settle();
        assertEquals(1, content.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void songPickedForSingModeGoesToTheOpenRecorder() throws Exception {
        JsonObject song = server.getSongs().addSong("晴天", "歌手甲", 20000, "m4a audio".getBytes(StandardCharsets.UTF_8), KRC);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppDirectory.getManager()
                .getDownloadFilePath(song.get("hash_128").getAsString() + ".m4a")), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // the recorder switched to sing mode, then its change of song
        ActivityController<MediaRecorderActivity> recorder = TestRecorder.open(new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class));
        TitleViewPager modes = (TitleViewPager) recorder.get().findViewById(R.id.dalvatec_titlepage_record);
        modes.setSelection(1);
        AppLauncher.settle();
        recorder.get().findViewById(R.id.dalvatec_fresco_music_change_record).performClick();
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class,
                shadowOf(recorder.get()).getNextStartedActivity()).setup().get();
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) library.findViewById(R.id.dalvatec_recyclerview)).getRecyclerView();
        assertTrue(AppLauncher.settleUntil(() -> list.findViewHolderForAdapterPosition(1) != null));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(runDownloadsUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseCutDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.dalvatec_confirm).performClick();

        Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, library.getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode);
        recorder.newIntent(started);
        AppLauncher.settle();
        // still in sing mode (1), with the song
        Object page = recorder.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(page, "recordMode"));
        assertEquals("晴天", ReflectionHelpers.<SongInfoForRecord>getField(page, "songInfo").audio_name);
    }

    @Test
    public void teachVideoOfTheSongIsDownloadedForTheRecorder() throws Exception {
        JsonObject song = server.getSongs().addSong("晴天", "歌手甲", 20000, "m4a audio".getBytes(StandardCharsets.UTF_8), KRC);
        // eight seconds of video (the player stand-in's media are 16 bytes a millisecond)
        byte[] video = new byte[16 * 8000];
        JsonObject teach = server.getFeed().publish(server.getAccounts().account(login.get("user_id").getAsString()), new JsonObject(), video);
        server.getRecords().addTeachVideo(song.get("audio_id").getAsInt(), teach.get("video_id").getAsInt(),
                teach.get("video_hash").getAsString(), 5000, 0);

        MusicLibraryActivity library = tapLibrarySong(0, 1);
        assertTrue(runDownloadsUntil(() -> shadowOf(library).peekNextStartedActivity() != null));
        Intent recorder = shadowOf(library).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        SongInfoForRecord chosen = recorder.getParcelableExtra("songInfo");
        assertArrayEquals(video, Files.readAllBytes(new File(chosen.getTeachVideoInfo().video_path).toPath()));

        // recorded over the teach video, whose lyrics start 5 s into the song: the second line shows
        View screen = Robolectric.buildActivity(MediaRecorderActivity.class, recorder).setup().get().getWindow().getDecorView();
        AppLauncher.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dalvatec_videoTexture_record).getVisibility());
        TestRecorder.record(screen, 1000);
        assertEquals(1, ((CustomizeLyricView) screen.findViewById(R.id.dalvatec_lyricview_recorder)).getCurrentIndex());
    }

    @Test
    public void teachVideoPlaysOnWhenTheRecorderComesBack() throws Exception {
        SongInfoForRecord song = downloadedSongWithLyrics();
        // and its eight-second teach video, as the library hands it over once downloaded
        File teach = new File(AppDirectory.getManager().getAppDir(), "teach.mp4");
        Files.write(teach.toPath(), new byte[16 * 8000]);
        song.mVideoInfo = new TeachVideoRet.VideoInfo();
        song.mVideoInfo.video_path = teach.getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class).putExtra("songInfo", song);
        ActivityController<MediaRecorderActivity> recorder = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup();
        AppLauncher.settle();
        View screen = recorder.get().getWindow().getDecorView();
        screen.findViewById(R.id.dalvatec_checkbox_teach_mode_record).performClick();
        AppLauncher.settle();

        // left for a moment and back: the recorder starts the teach video again, at its speed
        recorder.pause().resume();
        AppLauncher.settle();
        IjkVideoTextureView video = (IjkVideoTextureView) screen.findViewById(R.id.dalvatec_videoTexture_record);
        long before = video.getPlayPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(video.getPlayPosition() > before);
    }

    @Test
    public void lyricLineFollowsTheRecordingPosition() throws Exception {
        SongInfoForRecord song = downloadedSongWithLyrics();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class);
        intent.putExtra("songInfo", song);
        View screen = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup().get().getWindow().getDecorView();
        AppLauncher.settle();
        CustomizeLyricView lyric = screen.findViewById(R.id.dalvatec_lyricview_recorder);

        TestRecorder.record(screen, 2000);
        assertEquals(0, lyric.getCurrentIndex());
        TestRecorder.record(screen, 4000);
        assertEquals(1, lyric.getCurrentIndex());
        TestRecorder.record(screen, 5000);
        assertEquals(2, lyric.getCurrentIndex());
    }

    @Test
    public void frameUnderTheSliderBecomesTheCover() throws Exception {
        MediaRecorderActivity recorder = TestRecorder.openACappella().get();
        View screen = recorder.getWindow().getDecorView();
        TestRecorder.record(screen, 6000);
        screen.findViewById(R.id.dalvatec_iv_next_record).performClick();
        AppLauncher.settle();
        Intent preview = shadowOf(recorder).getNextStartedActivity();
        MediaObject video = preview.getParcelableExtra("media_object");
        // the host's frame grabber on the recorded video: its length, and its picture, which
        // changes every second
        String path = video.getInputVideoPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        for (int second = 0; second < 6; second++) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(40 * (second + 1), 0, 0));
            for (int ms = 0; ms < 1000; ms++) {
                ShadowMediaMetadataRetriever.addFrame(path, (second * 1000 + ms) * 1000L, frame);
            }
        }
        MediaPreviewActivity publish = Robolectric.buildActivity(MediaPreviewActivity.class, preview).setup().get();
        AppLauncher.settle();
        publish.findViewById(R.id.dalvatec_coverBtn).performClick();
        AppLauncher.settle();

        // the slider's window dragged from the left end to the right end: the last frame
        View slider = publish.findViewById(R.id.videothumbnail);
        assertTrue(AppLauncher.settleUntil(() -> publish.findViewById(R.id.loading).getVisibility() == View.GONE));
        // the host lays the screen out but draws nothing: the slider places its window when drawn
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        long time = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, slider.getWidth() - 1, 10, 0));
        publish.findViewById(R.id.confirm).performClick();
        assertTrue(AppLauncher.settleUntil(() -> "封面设置成功".equals(ShadowToast.getTextOfLatestToast())));
        Bitmap cover = BitmapFactory.decodeFile(video.getCoverJpgPath());
        // the last second's picture, through the JPEG's loss
        assertEquals(64, cover.getWidth());
        assertEquals(240, Color.red(cover.getPixel(10, 10)), 4);
        assertEquals(0, Color.green(cover.getPixel(10, 10)), 4);
    }

    @Test
    public void faceEffectFromTheServerFiltersTheCameraAndMarksTheVideo() throws Exception {
        byte[] lut = "lut of the cat ears".getBytes(StandardCharsets.UTF_8);
        String hash = server.getRecords().addFaceResource("猫耳", lut).get("hash").getAsString();
        MediaRecorderActivity recorder = TestRecorder.openACappella().get();
        View screen = recorder.getWindow().getDecorView();
        MyCameraViewTex camera = screen.findViewById(R.id.dalvatec_glsurface_record);
        screen.findViewById(R.id.dalvatec_iv_countdown_effect_record).performClick();
        ViewPager pager = screen.findViewById(R.id.dalvatec_effect_pager_record);
        assertTrue(AppLauncher.settleUntil(() -> pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1));
        // the page: the original, then the server's face
        ViewGroup face = (ViewGroup) ((ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals("猫耳", ((TextView) face.getChildAt(1)).getText().toString());
        face.performClick();
        assertTrue(AppLauncher.settleUntil(() -> DialogHelper.getFilePath(hash) != null
                && DialogHelper.getFilePath(hash).equals(ReflectionHelpers.getField(camera, "videoFilter"))));
        assertArrayEquals(lut, Files.readAllBytes(new File(DialogHelper.getFilterName(hash)).toPath()));

        recorder.onBackPressed();
        TestRecorder.record(screen, 6000);
        screen.findViewById(R.id.dalvatec_iv_next_record).performClick();
        AppLauncher.settle();
        MediaObject video = shadowOf(recorder).getNextStartedActivity().getParcelableExtra("media_object");
        assertEquals(hash, video.face_resource_hash);
    }

    @Test
    public void beautyLevelReachesTheCamera() throws Exception {
        View screen = TestRecorder.openACappella().get().getWindow().getDecorView();
        MyCameraViewTex camera = screen.findViewById(R.id.dalvatec_glsurface_record);
        screen.findViewById(R.id.dalvatec_checkbox_skin_record).performClick();
        ((RadioButton) screen.findViewById(R.id.dalvatec_radio_skin_record)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.dalvatec_radio_level_4_record)).setChecked(true);
        assertEquals(0.8f, ReflectionHelpers.<Float>getField(camera, "beautyLevel"), 1e-6);
        ((RadioButton) screen.findViewById(R.id.dalvatec_radio_face_record)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.dalvatec_radio_level_1_record)).setChecked(true);
        assertEquals(0.2f, ReflectionHelpers.<Float>getField(camera, "shapeLevel"), 1e-6);
        assertEquals(0.8f, ReflectionHelpers.<Float>getField(camera, "beautyLevel"), 1e-6);
    }

    @Test
    public void recordedGifIsAddedToTheUsersEmotions() throws Exception {
        // the chat panel's emoji recorder
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        RecordLauncher.startFreeRecorder(chat);
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        AppLauncher.settle();
        View screen = recorder.getWindow().getDecorView();
        TestRecorder.record(screen, 3000);
        screen.findViewById(R.id.dalvatec_iv_next_record).performClick();
        AppLauncher.settle();
        Intent preview = shadowOf(recorder).getNextStartedActivity();
        assertEquals(DalvatecGifPreviewActivity.class.getName(), preview.getComponent().getClassName());

        DalvatecGifPreviewActivity page = Robolectric.buildActivity(DalvatecGifPreviewActivity.class, preview).setup().get();
        AppLauncher.settle();
        int previewDelay = ((FrameAnimView) page.findViewById(R.id.dalvatec_frame_anim)).getDuration();
        ((EditText) page.findViewById(R.id.dalvatec_gif_content)).setText("开心");
        page.findViewById(R.id.dalvatec_tv_complete).performClick();
        assertTrue(AppLauncher.settleUntil(page::isFinishing));
        JsonObject data = TestAccounts.call(server, login, "GET", "show/v1/emotion/list?account_id="
                + login.get("user_id").getAsInt(), null).getAsJsonObject("data");
        assertEquals(1, data.get("count").getAsInt());
        JsonObject kept = data.getAsJsonArray("emotion").get(0).getAsJsonObject();
        assertEquals("开心", kept.get("name").getAsString());
        // the kept GIF is served back at its URL, and the preview played at the delay it is written with
        GifObject gif = preview.getParcelableExtra(GifObject.class.getSimpleName());
        byte[] written = Files.readAllBytes(new File(gif.getBuildPath()).toPath());
        try (InputStream in = new URL(kept.get("url").getAsString()).openStream()) {
            assertArrayEquals(written, in.readAllBytes());
        }
        int control = new String(written, StandardCharsets.ISO_8859_1).indexOf("\u0021\u00f9\u0004");
        assertEquals(previewDelay, ((written[control + 4] & 0xff) | (written[control + 5] & 0xff) << 8) * 10);
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void placeNearTheFixIsPicked() throws Exception {
        // the device's fix, in a city the geocoder knows
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality("上海");
        shadowOf(new Geocoder(app)).setFromLocation(Collections.singletonList(address));
        server.getRecords().addPlace("街角咖啡", "南京东路1号", "上海", "餐饮服务", 31.2310, 121.4740);
        server.getRecords().addPlace("远郊农庄", "崇明岛", "上海", "餐饮服务", 31.6, 121.5);

        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        DalvaTecRecyclerView list = (DalvaTecRecyclerView) activity.findViewById(R.id.location_list);
        assertTrue(AppLauncher.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderAt(0) != null));
        list.findViewHolderAt(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent picked = shadowOf(activity).getResultIntent();
        assertEquals("街角咖啡", picked.getStringExtra("extras_poi_description"));
        assertEquals(31.2310, picked.getDoubleExtra("extras_latitude", 0), 1e-6);
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the music library as the recorder does in state, lets its hot list load and taps the
     * song in row (the header is row 0); returns the library.
     */
    private MusicLibraryActivity tapLibrarySong(int state, int row) throws Exception {
        MusicLibraryActivity library = openLibrary(state);
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) library.findViewById(R.id.dalvatec_recyclerview)).getRecyclerView();
        assertTrue(AppLauncher.settleUntil(() -> list.findViewHolderForAdapterPosition(row) != null));
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return library;
    }

    /**
     * Opens the open library's search page and searches keyword; returns the result list.
     */
    private static PullRefreshLoadRecyclerViewFor5sing search(MusicLibraryActivity library, String keyword) throws Exception {
        AppLauncher.settle();
        library.findViewById(R.id.dalvatec_song_search).performClick();
        AppLauncher.settle();
        EditText input = (EditText) library.findViewById(R.id.dalvatec_search_input);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return (PullRefreshLoadRecyclerViewFor5sing) library.findViewById(R.id.dalvatec_search_content);
    }

    /**
     * Opens the music library as the recorder does in state; returns the library.
     */
    private MusicLibraryActivity openLibrary(int state) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RecordLauncher.openMusicLibrary(home, state);
        return Robolectric.buildActivity(MusicLibraryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * A 20-second song with lyrics of the server's library, as the library hands it over once
     * downloaded: its audio file and its lyrics.
     */
    private SongInfoForRecord downloadedSongWithLyrics() throws Exception {
        JsonObject json = server.getSongs().addSong("晴天", "歌手甲", 20000, new byte[16 * 20000], KRC);
        SongInfoForRecord song = new Gson().fromJson(json.toString(), SongInfoForRecord.class);
        Files.write(new File(song.loadSongPath()).toPath(), new byte[16 * 20000]);
        song.setKrcContent(KRC);
        return song;
    }

    /**
     * A song without lyrics of the server's library, as the player finds it once downloaded.
     */
    private SongInfoForRecord downloadedSong(String name, int ms) {
        JsonObject json = server.getSongs().addSong(name, "歌手甲", ms, name.getBytes(StandardCharsets.UTF_8), null);
        SongInfoForRecord song = new Gson().fromJson(json.toString(), SongInfoForRecord.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.loadSongPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return song;
    }


    /**
     * Runs the main looper and the download service the song queue starts until done holds (at
     * most ten seconds); whether it holds.
     */
    private boolean runDownloadsUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                if (service == null) {
                    service = Robolectric.buildService(DownloadService.class, started).create();
                }
                service.withIntent(started).startCommand(0, 1);
            }
        }
        return done.getAsBoolean();
    }
}
