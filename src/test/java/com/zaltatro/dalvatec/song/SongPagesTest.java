/*
 * Opens SongActivity pages on Robolectric against a ReplacementServer. setUp seeds the server with
 * a logged-in account and one tag holding two songs, and each test reads what the pages' lists
 * hold. A test builds the activity and finds a page with page(). waitFor spins the main looper and
 * its clock while the server answers on other threads. listOf, items, names, row and inner pull
 * the RecyclerView and its adapter's items out of a page's template view, and each returns an
 * empty or null result instead of failing while the page is still loading. runStartedDownload runs
 * the service a queued download starts, and assertRecorderOpensWith checks the recorder intent
 * against the downloaded file. SongDownloadTest also calls watchSongsInThisApplication.
 */
package com.zaltatro.dalvatec.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.download.DownloadService;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.fragment.RankFragment;
import com.zaltatro.dalvatec.song.fragment.RecommendFragment;
import com.zaltatro.dalvatec.song.fragment.SearchFragment;
import com.zaltatro.dalvatec.song.fragment.SongMainFragment;
import com.zaltatro.dalvatec.song.fragment.SongWorkFragment;
import com.zaltatro.dalvatec.song.fragment.TabFragment;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.user.entity.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The music library and a song's works page, opened as SongActivity opens them, against the
 * replacement server: what their lists hold.
 */
@RunWith(RobolectricTestRunner.class)
public class SongPagesTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // New for each test and stopped in tearDown.
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        // Logs in on the device, so the saved session is present for the pages and for the topic
        // test.
        TestAccounts.loginOnDevice(server, "13900000001");
        watchSongsInThisApplication();
        // Both seeded songs carry this tag. The second one added is the newer.
        int pop = server.getSongs().addTag("流行").get("tag_id").getAsInt();
        server.getSongs().addSong("晴天", "歌手甲", 30000, "a".getBytes(StandardCharsets.UTF_8), null, pop);
        server.getSongs().addSong("雨天", "歌手乙", 30000, "b".getBytes(StandardCharsets.UTF_8), null, pop);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The song queue is one per process: an earlier test's application may hold its observer. */
    static void watchSongsInThisApplication() throws Exception {
        // Clears both fields by reflection, then registers the observer again, so the queue works
        // with the current application's resolver.
        SongTaskManager queue = SongTaskManager.getInstance();
        for (String name : new String[]{"resolver", "observer"}) {
            java.lang.reflect.Field field = SongTaskManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(queue, null);
        }
        // Must follow the reset; registering first would leave the old values in place.
        queue.registerSongObserver();
    }

    @Test
    public void musicLibraryListsTagsAndHotSongsAndSearchFindsOne() {
        // setup() runs the activity through create, start and resume.
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        SongMainFragment main = page(activity, SongMainFragment.class);
        // Waits for the hot list to hold both seeded songs.
        waitFor(() -> names(listOf(main)).size() == 2);
        // no uses reported yet: the newer song ranks first
        assertEquals(List.of("雨天", "晴天"), names(listOf(main)));
        // The tag list holds one cell, the single tag from setUp.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.song_tab_page)).getAdapter().getItemCount());

        main.findViewById(R.id.song_search).performClick();
        SearchFragment search = page(activity, SearchFragment.class);
        EditText input = search.findViewById(R.id.search_input);
        View clear = search.findViewById(R.id.search_clear);
        // the page sets its input up when its enter animation ends: typing then shows the clear button
        waitFor(() -> {
            // Set again on every round, because the input reacts only after the animation ends.
            input.setText("雨");
            return clear.getVisibility() == View.VISIBLE;
        });
        // a blank search starts none and keeps no history
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Moves the clock one second ahead, so a search would have finished if one had started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The null default shows that nothing was stored.
        assertNull(PreferenceStore.getStringList("song_search_history", null));
        input.setText("雨");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> listOf(search) != null && !names(listOf(search)).isEmpty());
        // The history holds the query once, as typed.
        assertEquals(List.of("雨"), PreferenceStore.getStringList("song_search_history", null));
        assertEquals(List.of("雨天"), names(listOf(search)));
    }

    @Test
    public void tagCellOpensTheTagsSongList() {
        // a song outside the tag stays out of its list
        server.getSongs().addSong("夜曲", "歌手丙", 30000, "c".getBytes(StandardCharsets.UTF_8), null);
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        SongMainFragment main = page(activity, SongMainFragment.class);
        waitFor(() -> names(listOf(main)).size() == 3);
        // The first cell of the tag list opens that tag's page.
        row(main.findViewById(R.id.song_tab_page), 0).performClick();
        TabFragment tab = page(activity, TabFragment.class);
        waitFor(() -> !names(listOf(tab)).isEmpty());
        // Only the two tagged songs, in the order they were added.
        assertEquals(List.of("晴天", "雨天"), names(listOf(tab)));
    }

    @Test
    public void auditionedSongPlaysAndThenShowsInTheHistoryTab() {
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        SongMainFragment main = page(activity, SongMainFragment.class);
        waitFor(() -> names(listOf(main)).size() == 2);
        // The item at index 0 is shown at row 1, because row 0 is the header.
        SongInfo song = (SongInfo) items(listOf(main)).get(0);
        // Without this media info the shadow player could not play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.loadSongPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));

        // the cover of the first row (the header is row 0) fetches the song, then plays it
        View row = row(listOf(main), 1);
        row.findViewById(R.id.song_cover).performClick();
        // The cover tap queues a download, which runs here before playback can start.
        runStartedDownload();
        waitFor(() -> song.isPlaying);
        // The loading view is selected while the song plays.
        assertTrue(row.findViewById(R.id.song_loading).isSelected());
        // the audition ends with the song: the row shows it stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(song.isPlaying);
        assertFalse(row.findViewById(R.id.song_loading).isSelected());

        // The history tab switches the same list to the songs auditioned so far.
        main.findViewById(R.id.song_history).performClick();
        waitFor(() -> names(listOf(main)).size() == 1);
        assertEquals(List.of(song.audio_name), names(listOf(main)));
    }

    @Test
    public void useThisSongOnALibraryRowDownloadsItAndOpensTheRecorder() throws Exception {
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        SongMainFragment main = page(activity, SongMainFragment.class);
        waitFor(() -> names(listOf(main)).size() == 2);
        SongInfo song = (SongInfo) items(listOf(main)).get(0);

        // a tap on the row (the header is row 0), not on its cover, uses the song
        row(listOf(main), 1).performClick();
        runStartedDownload();
        // The first song on the hot list is the newer one, whose file the server filled with "b".
        assertRecorderOpensWith(song.audio_id, song.audio_name, "b");
    }

    @Test
    public void downloadAndRecordOnASongsWorksPageOpensTheRecorder() throws Exception {
        JsonObject song = server.getSongs().addSong("夜曲", "歌手丙", 30000, "c".getBytes(StandardCharsets.UTF_8), null);
        JsonObject video = new JsonObject();
        video.addProperty("audio_id", song.get("audio_id").getAsInt());
        // A video made with the song, published by the first account, so the works page has an
        // item.
        server.getFeed().publish(server.getAccounts().all().get(0), video, "v".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongActivity.class)
                .putExtra("audio_id", song.get("audio_id").getAsInt()).putExtra("show_type", 2);
        SongActivity activity = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
        SongWorkFragment works = page(activity, SongWorkFragment.class);
        View record = works.findViewById(R.id.user_work_record);
        // the button acts once the page holds the song the server answered with
        waitFor(() -> !items(listOf(works)).isEmpty());
        record.performClick();
        // The record button queues a download, which runs here before the recorder opens.
        runStartedDownload();
        assertRecorderOpensWith(song.get("audio_id").getAsInt(), "夜曲", "c");
    }

    @Test
    public void songWorksPageListsTheVideosMadeWithTheSong() {
        JsonObject song = server.getSongs().addSong("夜曲", "歌手丙", 30000, "c".getBytes(StandardCharsets.UTF_8), null);
        JsonObject video = new JsonObject();
        video.addProperty("content", "用夜曲拍的");
        video.addProperty("audio_id", song.get("audio_id").getAsInt());
        video.addProperty("audio_name", "夜曲");
        // Published by the first account, carrying the content text that the list must show.
        server.getFeed().publish(server.getAccounts().all().get(0), video, "v".getBytes(StandardCharsets.UTF_8));

        // as Navigator.startMusicLibrary opens it from a video's song
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongActivity.class)
                .putExtra("audio_id", song.get("audio_id").getAsInt()).putExtra("show_type", 2);
        SongActivity activity = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
        SongWorkFragment works = page(activity, SongWorkFragment.class);
        waitFor(() -> !items(listOf(works)).isEmpty());
        // The first item is the published video, read as a VideoInfo.
        assertEquals("用夜曲拍的", ((VideoInfo) items(listOf(works)).get(0)).content);
        // the list shows, no longer under its loading page
        assertTrue(listOf(works).isAttachedToWindow());
    }

    @Test
    public void topicWorksPageHeaderShowsTheTopicsTitle() throws Exception {
        JsonObject me = new JsonObject();
        // The session saved by the login in setUp, handed to TestAccounts.call.
        me.addProperty("session_id", PreferenceStore.getString("sessionId", null));
        // Creates the topic through the server's API. The data object's key field is the new
        // topic's id.
        int topic = TestAccounts.call(server, me, "POST", "show/v1/tag", "{\"name\":\"周末旅行\",\"desc\":\"出去走走\"}")
                .getAsJsonObject("data").get("key").getAsInt();
        JsonObject video = new JsonObject();
        // The video is filed under the new topic.
        video.addProperty("tag_id", topic);
        server.getFeed().publish(server.getAccounts().all().get(0), video, "v".getBytes(StandardCharsets.UTF_8));

        // as a topic row of the search opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongActivity.class)
                .putExtra("audio_id", topic).putExtra("show_type", 1);
        SongActivity activity = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
        SongWorkFragment works = page(activity, SongWorkFragment.class);
        waitFor(() -> !items(listOf(works)).isEmpty());
        // the header is the list's first row
        assertEquals("周末旅行", ((TextView) row(listOf(works), 0).findViewById(R.id.theme_song_title)).getText().toString());
    }

    @Test
    public void recommendPageListsTheSingleAndHotSongs() {
        int single = server.getSongs().addSong("单曲", "歌手丁", 30000, "d".getBytes(StandardCharsets.UTF_8), null)
                .get("audio_id").getAsInt();
        // Marks the new song as recommended on the server before the page is made.
        server.getSongs().recommend(single, 1);
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        // The recommend page is pushed by hand, as a user's navigation would push it.
        activity.getPageFragmentHelper().pushPage(new RecommendFragment());
        RecommendFragment recommend = page(activity, RecommendFragment.class);
        // the single list is the second row of the page, the hot list the third
        waitFor(() -> names(inner(recommend, 1)).contains("单曲") && names(inner(recommend, 2)).size() == 3);
        // The single list holds only the recommended song.
        assertEquals(List.of("单曲"), names(inner(recommend, 1)));
        // The hot list holds all three songs, the newest first.
        assertEquals(List.of("单曲", "雨天", "晴天"), names(inner(recommend, 2)));
    }

    @Test
    public void freshRankEntryListsTheNewestSongsFirst() throws Exception {
        // a use puts the older song first in the hot rank, not in the fresh one
        int older = server.getSongs().addSong("晨曲", "歌手戊", 30000, "e".getBytes(StandardCharsets.UTF_8), null)
                .get("audio_id").getAsInt();
        server.getSongs().addSong("新歌", "歌手己", 30000, "f".getBytes(StandardCharsets.UTF_8), null);
        // Records one use of the older song through the app's own Retrofit API before the page
        // loads.
        OkHttpCallback.getHttpData(DalvaTecHttpManager.getManager().getAppRetrofit().create(APIService.Song.class)
                .loadSearchUsedRecord(java.util.Map.of("audio_id", String.valueOf(older))));
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        activity.getPageFragmentHelper().pushPage(new RecommendFragment());
        RecommendFragment recommend = page(activity, RecommendFragment.class);
        // Four songs: the two from setUp and the two added here.
        waitFor(() -> names(inner(recommend, 2)).size() == 4);
        // The use puts the older song first on the hot list.
        assertEquals("晨曲", names(inner(recommend, 2)).get(0));

        // The fresh-rank entry sits in the recommend page's first row.
        listOf(recommend).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_new_rank).performClick();
        RankFragment rank = page(activity, RankFragment.class);
        waitFor(() -> names(listOf(rank)).size() == 4);
        // The fresh rank orders by newness alone, whatever the uses.
        assertEquals(List.of("新歌", "晨曲", "雨天", "晴天"), names(listOf(rank)));
        // The title bar names the fresh rank.
        assertEquals("新鲜榜", ((TextView) rank.findViewById(R.id.titlebar_title)).getText().toString());
    }

    /**
     * The song list inside the page's row at position, laid out.
     */
    private static RecyclerView inner(Fragment page, int position) {
        // Null while the page has no template list, which lets waitFor conditions stay false until
        // it appears.
        RecyclerView outer = listOf(page);
        if (outer == null) {
            return null;
        }
        // Lays the list out at 720x2560 so that it binds rows. An unlaid list has no view holders
        // to find.
        outer.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        outer.layout(0, 0, 720, 2560);
        RecyclerView.ViewHolder row = outer.findViewHolderForAdapterPosition(position);
        // Null when the row at position is not bound yet.
        return row == null ? null : (RecyclerView) row.itemView.findViewById(R.id.song_single_recommend);
    }

    /**
     * The song's file holds what the server served, and the recorder opened with the song.
     */
    private static void assertRecorderOpensWith(int audioId, String name, String content) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Peeks while waiting, then consumes the intent once it is there.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), started.getComponent().getClassName());
        SongInfoForRecord extra = started.getParcelableExtra("songInfo");
        // The parcel carries the id as a String.
        assertEquals(String.valueOf(audioId), extra.audio_id);
        assertEquals(name, extra.audio_name);
        // The song as the local queue recorded it after the download.
        SongInfo downloaded = SongTaskManager.getInstance().querySongInfo(audioId);
        assertEquals(content, new String(java.nio.file.Files.readAllBytes(downloaded.loadSongFile().toPath()), StandardCharsets.UTF_8));
        // the recorder records over the downloaded file (storage is not mounted here)
        assertEquals(downloaded.loadSongPath(), extra.loadSongPath());
    }

    /**
     * Runs the download service the song queue starts, as the system would, until its row is
     * written.
     */
    private static void runStartedDownload() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Builds, creates and starts a new service on every call, delivering the queued intent
        // with start id 1.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * The row at position of list, laid out for the tap.
     */
    private static View row(RecyclerView list, int position) {
        // Lays the list out at 720x1280, so the row at position is bound before its view is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView listOf(Fragment page) {
        // Handles two list widgets: the pull-refresh wrapper's inner list, or otherwise
        // UltimateRecyclerView's field. Returns null when the page has no template view.
        View list = page.getView().findViewById(R.id.recyclerview_template);
        if (list instanceof PullRefreshLoadRecyclerViewFor5sing) {
            return ((PullRefreshLoadRecyclerViewFor5sing) list).getRecyclerView();
        }
        return list == null ? null : ((UltimateRecyclerView) list).mRecyclerView;
    }

    private static List<?> items(RecyclerView list) {
        // Empty when the list is missing or its adapter is not a BaseListAdapter, so polling
        // callers can simply retry.
        return list == null || !(list.getAdapter() instanceof BaseListAdapter)
                ? new ArrayList<>() : ((BaseListAdapter<?, ?>) list.getAdapter()).getItems();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : items(list)) {
            // Casts every item to SongInfo, so this is only used on song lists.
            names.add(((SongInfo) item).audio_name);
        }
        return names;
    }

    /**
     * The page of type the activity shows, once its view is made.
     */
    public static <T> T page(BaseActivity activity, Class<T> type) {
        // Matches only a fragment whose view exists, since callers call findViewById on it right
        // away.
        Supplier<T> find = () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    return type.cast(fragment);
                }
            }
            return null;
        };
        // find runs once more after the wait, to return the page it found.
        waitFor(() -> find.get() != null);
        return find.get();
    }

    /**
     * Runs the main looper, its clock included, while the server answers on other threads.
     */
    public static void waitFor(BooleanSupplier ready) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // A 10-second wall-clock bound.
        long deadline = System.currentTimeMillis() + 10000;
        while (!ready.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // poll waits up to 20 ms for work posted from other threads. idleFor moves the
            // looper's clock 20 ms, so delayed messages and animations run.
            looper.poll(20);
            looper.idleFor(Duration.ofMillis(20));
        }
        // Checks the condition once more and fails with "timed out" if it still does not hold.
        assertTrue("timed out", ready.getAsBoolean());
    }
}
