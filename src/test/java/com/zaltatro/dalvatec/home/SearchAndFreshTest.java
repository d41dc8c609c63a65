/*
 * Checks the home page's fresh grid and the global search page against a replacement server, with
 * one account logged in on the device and a wifi network reported as active. Each test publishes
 * its data to the server first, then builds a home activity and pushes the page under test onto
 * it. waitFor polls a condition on those pages, while tab, list and items reach into the fragments
 * to read each result list and its adapter's items. row lays a list out at a fixed size, so rows
 * exist to be tapped.
 */
package com.zaltatro.dalvatec.home;

import static com.zaltatro.dalvatec.song.SongPagesTest.page;
import static com.zaltatro.dalvatec.song.SongPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.recyclerview.DalvaTecPromptView;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.stubserver.ReplacementServer;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.home.fragment.FreshListFragment;
import com.zaltatro.dalvatec.home.fragment.FullVideoDetailFragment;
import com.zaltatro.dalvatec.home.fragment.HomeFragment;
import com.zaltatro.dalvatec.home.fragment.search.SearchAllFragment;
import com.zaltatro.dalvatec.home.fragment.search.SearchResultTabFragment;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.song.SongActivity;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.fragment.MineSpaceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home page's fresh grid and the global search (users, topics, songs) against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFreshTest {

    /**
     * Started anew for each test and stopped in tearDown, so no published video, topic or song
     * carries over between tests.
     */
    private ReplacementServer server;
    /**
     * Login data of the device's account; its user_id is used as the publisher and as the topic
     * creator.
     */
    private JsonObject login;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        // Logs the account in on the device, and the app sends that session with each of its
        // requests.
        login = TestAccounts.loginOnDevice(server, "13900000031");
        // the feed pages' like button breathes for ever: frames run only as the clock advances
        ShadowChoreographer.setPaused(true);
        // With frames paused, each frame needs 16 ms of looper clock, so polling can end while the
        // feed's like button animates.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // the lists load only on a network
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so code reading the network's type name sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Only the active network is set; it is what the lists check before loading.
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        PlayerManager.releaseAllVideos();
        server.stop();
    }

    @Test
    public void freshTabGridListsNewVideosAndOpensOneFullScreen() throws Exception {
        JsonObject fields = new JsonObject();
        fields.addProperty("content", "新鲜的视频");
        server.getFeed().publish(server.getAccounts().account(login.get("user_id").getAsString()), fields,
                "v".getBytes(StandardCharsets.UTF_8));
        HomepageActivity host = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        host.getPageFragmentHelper().pushPage(new HomeFragment());
        HomeFragment home = page(host, HomeFragment.class);
        ((ViewPager) home.findViewById(R.id.home_viewpager)).setCurrentItem(2);
        // the tab's page lives in the home page's pager
        FreshListFragment[] fresh = new FreshListFragment[1];
        // The pager makes its pages lazily, so each poll rescans the children and keeps the fresh
        // page once its view exists.
        waitFor(() -> {
            for (Fragment child : home.getChildFragmentManager().getFragments()) {
                if (child instanceof FreshListFragment && child.getView() != null) {
                    fresh[0] = (FreshListFragment) child;
                }
            }
            // Ends only once the grid has items, not merely once the fragment exists.
            return fresh[0] != null && !items(list(fresh[0])).isEmpty();
        });
        assertEquals("新鲜的视频", ((VideoInfo) items(list(fresh[0])).get(0)).content);

        // row lays the grid out first; the tap on the first cell pushes the full-screen page.
        row(list(fresh[0]), 0).performClick();
        FullVideoDetailFragment detail = page(host, FullVideoDetailFragment.class);
        assertEquals(-3, detail.getArguments().getInt("PAGE_INDEX"));
        // The full-screen page gets the grid's videos as its list, with the tapped one first here.
        assertEquals("新鲜的视频", ((VideoInfo) detail.getArguments().getParcelableArrayList("VIDEO_LIST").get(0)).content);
    }

    @Test
    public void emptyFreshGridShowsItsEmptyPrompt() {
        HomepageActivity host = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        host.getPageFragmentHelper().pushPage(new FreshListFragment());
        FreshListFragment fresh = page(host, FreshListFragment.class);
        DalvaTecRecyclerView grid = fresh.findViewById(R.id.recyclerview_template);
        // The prompt view appears only once the empty answer comes back, so the type is read after
        // it shows.
        waitFor(() -> grid.getPromptView().getVisibility() == View.VISIBLE);
        assertEquals(DalvaTecPromptView.TYPE_EMPTY, grid.getPromptView().getType());
        assertTrue(items(grid.mRecyclerView).isEmpty());
    }

    @Test
    public void globalSearchFindsAUserATopicAndASong() throws Exception {
        // The stranger is only registered, not logged in; its numeric id later serves as the user
        // search keyword.
        int stranger = TestAccounts.register(server, "13900000032", "secret1").get("user_id").getAsInt();
        Map<String, String> topic = new HashMap<>();
        topic.put("name", "周末旅行");
        topic.put("desc", "出去走走");
        topic.put("creator_id", login.get("user_id").getAsString());
        // Created through the app's own topic API, so it lands on the replacement server before
        // the search page opens.
        OkHttpCallback.getHttpData(DalvaTecHttpManager.getManager().getAppRetrofit()
                .create(APIService.Topic.class).createTopic(topic));
        server.getSongs().addSong("晴天", "歌手甲", 30000, "a".getBytes(StandardCharsets.UTF_8), null);
        // Two songs, so that a keyword matching only the first title narrows the list from 2 to 1.
        server.getSongs().addSong("雨天", "歌手乙", 30000, "b".getBytes(StandardCharsets.UTF_8), null);

        HomepageActivity host = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        host.getPageFragmentHelper().pushPage(new SearchAllFragment());
        SearchAllFragment search = page(host, SearchAllFragment.class);
        EditText input = search.findViewById(R.id.search_input);
        ViewPager pager = search.findViewById(R.id.search_result_viewpager);
        // The first tab's list must exist before the pager is moved or a search is run.
        waitFor(() -> tab(search, 268435473) != null);

        // before any keyword: the topic tab lists every topic, the songs tab the hot songs
        waitFor(() -> tab(search, 16777234) != null && !items(tab(search, 16777234)).isEmpty());
        assertEquals("周末旅行", ((Topic) items(tab(search, 16777234)).get(0)).name);
        // The songs tab is made only once its page is selected, so the wait for its list follows
        // the move.
        pager.setCurrentItem(2);
        waitFor(() -> tab(search, 268435475) != null && items(tab(search, 268435475)).size() == 2);
        search(input, "晴");
        waitFor(() -> items(tab(search, 268435475)).size() == 1);
        assertEquals("晴天", ((SongInfo) items(tab(search, 268435475)).get(0)).audio_name);

        // a new tab is searched with the last keyword as it is selected: one search each
        search(input, String.valueOf(stranger));
        pager.setCurrentItem(0);
        waitFor(() -> !items(tab(search, 268435473)).isEmpty());
        assertEquals(stranger, ((SearchUser) items(tab(search, 268435473)).get(0)).account_id);
        // a user opens that user's space
        row(tab(search, 268435473), 0).performClick();
        MineSpaceFragment space = page(host, MineSpaceFragment.class);
        assertEquals(stranger, space.getArguments().getInt("id"));
        // Pops the space page, so the search page is on top again for the next keyword.
        space.popPageOrFinish();

        search(input, "周末");
        pager.setCurrentItem(1);
        waitFor(() -> items(tab(search, 16777234)).size() == 1);
        // a topic opens its works page in the song library
        row(tab(search, 16777234), 0).performClick();
        Intent works = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), works.getComponent().getClassName());
        // The topic's key is sent as audio_id; the default -100 makes a missing extra fail.
        assertEquals(((Topic) items(tab(search, 16777234)).get(0)).key, works.getIntExtra("audio_id", -100));
        // show_type 1 opens the song library on the topic's works page.
        assertEquals(1, works.getIntExtra("show_type", 0));
    }

    @Test
    public void topicTabLoadsTheNextPageOfTopicsOnScroll() throws Exception {
        // one more topic than the tab's page of 15
        List<String> newestFirst = new ArrayList<>();
        // Sixteen topics is one more than a page of 15.
        for (int i = 0; i < 16; i++) {
            Map<String, String> topic = new HashMap<>();
            topic.put("name", "话题" + i);
            topic.put("creator_id", login.get("user_id").getAsString());
            OkHttpCallback.getHttpData(DalvaTecHttpManager.getManager().getAppRetrofit()
                    .create(APIService.Topic.class).createTopic(topic));
            // Inserting at 0 builds the list in reverse creation order: topic 15 first, topic 0
            // last.
            newestFirst.add(0, "话题" + i);
        }
        HomepageActivity host = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        host.getPageFragmentHelper().pushPage(new SearchAllFragment());
        SearchAllFragment search = page(host, SearchAllFragment.class);
        waitFor(() -> tab(search, 16777234) != null && items(tab(search, 16777234)).size() == 15);

        // RecyclerView applies scrollToPosition only on its next layout pass.
        tab(search, 16777234).scrollToPosition(14);
        // Called for its layout, which applies the scroll to the last row; the row itself is not
        // needed.
        row(tab(search, 16777234), 14);
        waitFor(() -> items(tab(search, 16777234)).size() > 15);
        List<String> listed = new ArrayList<>();
        for (Object topic : items(tab(search, 16777234))) {
            listed.add(((Topic) topic).name);
        }
        // the second page is the one topic left, not the first page again
        assertEquals(newestFirst, listed);
    }

    private static void search(EditText input, String text) {
        // Text goes in first, because the search reads the field when the action fires.
        input.setText(text);
        // Same path as pressing the keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The result list of the search page's tab of pageType, once its view is made.
     */
    private static RecyclerView tab(SearchAllFragment search, int pageType) {
        for (Fragment fragment : search.getChildFragmentManager().getFragments()) {
            // Tabs are told apart by their pageType argument, and only a tab with a view is used.
            if (fragment.getArguments().getInt("pageType") == pageType && fragment.getView() != null) {
                UltimateRecyclerView list = ((SearchResultTabFragment) fragment).recyclerView;
                // Null until the tab's list is made, which waitFor conditions treat as not ready
                // yet.
                return list == null ? null : list.mRecyclerView;
            }
        }
        return null;
    }

    private static RecyclerView list(Fragment page) {
        // The recyclerview_template view wraps the real RecyclerView, which holds the adapter.
        return ((UltimateRecyclerView) page.getView().findViewById(R.id.recyclerview_template)).mRecyclerView;
    }

    private static List<?> items(RecyclerView list) {
        // Each of these lists uses a BaseListAdapter, whose items are the bound data.
        return ((BaseListAdapter<?, ?>) list.getAdapter()).getItems();
    }

    /**
     * The row of the item at index, laid out for the tap.
     */
    private static View row(RecyclerView list, int index) {
        // Measured at an exact 720 by 1280, so the list lays out rows the same way on every run.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Only rows inside the laid-out area have view holders, so index must be among the visible
        // rows.
        return list.findViewHolderForAdapterPosition(index).itemView;
    }
}
