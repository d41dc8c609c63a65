/*
 * Calls the topic and friend endpoints directly through the app's Retrofit interfaces against a
 * replacement server, checking the server's answers with no page involved. One account is signed
 * in per test. Its id becomes the creator of topics built by topic and the follower in follow
 * requests. Each call goes through api, which builds the interface from the manager's current
 * Retrofit, and its result is read through OkHttpCallback.getHttpData.
 */
package com.zaltatro.dalvatec.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvatec.app_framework.content.SharePreferencesProvider;
import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.stubserver.ReplacementServer;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.home.entity.PostAttention;
import com.zaltatro.dalvatec.home.entity.SearchList;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.user.entity.FansFocusInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The topic picker's and the friend picker's calls, as TopicModel and FriendsModel make them
 * through APIService, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicAndFriendServerTest {

    private ReplacementServer server;
    private int userId;

    @Before
    public void setUp() throws Exception {
        // Robolectric does not register content providers by itself, so the preferences provider
        // is registered before anything reads through it.
        Robolectric.setupContentProvider(SharePreferencesProvider.class);
        server = ReplacementServer.start(0);
        // The base URL is set before the sign-in, so the sign-in and every api call reach this
        // test's server.
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        userId = TestAccounts.loginOnDevice(server, "13900000011").get("user_id").getAsInt();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T> T api(Class<T> type) {
        // The service is built on each call from the manager's current Retrofit, so it uses the
        // base URL set in setUp.
        return DalvaTecHttpManager.getManager().getAppRetrofit().create(type);
    }

    private Map<String, String> topic(String name, String desc) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("desc", desc);
        // The creator is always the account signed in during setUp.
        params.put("creator_id", String.valueOf(userId));
        return params;
    }

    @Test
    public void createdTopicIsFoundBySearchAndAnEmptyNameIsRefused() {
        APIService.Topic topics = api(APIService.Topic.class);
        // An empty name is refused before any topic exists, so the later search can only find the
        // topic created next.
        assertFalse(OkHttpCallback.getHttpData(topics.createTopic(topic("", "说明"))).isSuccessful());

        assertTrue(OkHttpCallback.getHttpData(topics.createTopic(topic("周末旅行", "出去走走"))).isSuccessful());
        OkHttpData<ResultJson<TopicSelection>> part = OkHttpCallback.getHttpData(topics.getTopicList("旅行", 0, 20));
        List<Topic> found = part.getBody().getData().topics;
        // Searching part of the name still finds the topic, so the search matches on substrings.
        assertEquals("周末旅行", found.get(0).name);
        assertEquals("出去走走", found.get(0).desc);
        // a part of a name is no topic yet, so the picker offers to create it; the whole name is
        assertFalse(part.getBody().getData().selected);
        assertTrue(OkHttpCallback.getHttpData(topics.getTopicList("周末旅行", 0, 20)).getBody().getData().selected);
        // a second topic of the same name is refused
        assertFalse(OkHttpCallback.getHttpData(topics.createTopic(topic("周末旅行", "again"))).isSuccessful());
    }

    @Test
    public void followedUserIsListedForMentionAndFoundBySearch() throws Exception {
        int friend = TestAccounts.register(server, "13900000012", "secret1").get("user_id").getAsInt();
        PostAttention follow = new PostAttention();
        follow.from_account_id = userId;
        follow.to_account_id = friend;
        // The follow must succeed, or the follow list below has nothing to show.
        assertTrue(OkHttpCallback.getHttpData(api(APIService.HomePage.class).attentionAdd(follow)).isSuccessful());

        FansFocusInfo follows = OkHttpCallback.getHttpData(api(APIService.User.class).attentionList(userId, 0, 20, 0, 1)).getBody();
        assertEquals(friend, follows.data.list.get(0).account_id);
        // The search takes the user id as text and finds that account.
        SearchList search = OkHttpCallback.getHttpData(api(APIService.HomePage.class).getSearchList(String.valueOf(friend), 0, 20)).getBody();
        assertEquals(friend, search.data.search_list.get(0).account_id);
        // an empty search finds no one
        assertTrue(OkHttpCallback.getHttpData(api(APIService.HomePage.class).getSearchList("", 0, 20)).getBody().data.search_list.isEmpty());
    }
}
