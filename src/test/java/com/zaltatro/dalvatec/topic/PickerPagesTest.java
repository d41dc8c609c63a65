/*
 * Drives the topic picker and the friend picker pages in Robolectric against a replacement server,
 * with one account signed in per test. Data is prepared straight through the app's API interfaces
 * (createTopic, follow), not through the pages. The pages are read through their list: list, items
 * and row reach the inner RecyclerView, read the adapter's items, and lay a row out so it can be
 * tapped. A pick is checked through the next intent the app started, which must target the publish
 * page and carry the picked topic or user as a serializable extra. Asynchronous loads are awaited
 * with waitFor from SongPagesTest.
 */
package com.zaltatro.dalvatec.topic;

import static com.zaltatro.dalvatec.song.SongPagesTest.page;
import static com.zaltatro.dalvatec.song.SongPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.stubserver.ReplacementServer;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.TestRecorder;
import com.zaltatro.dalvatec.friend.FriendsActivty;
import com.zaltatro.dalvatec.friend.FriendsSearchFragment;
import com.zaltatro.dalvatec.home.entity.PostAttention;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picking a topic (creating it first) and @-mentioning a friend, on the pickers' own pages; the
 * pick goes back to the publish page.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerPagesTest {

    private ReplacementServer server;
    /**
     * Id of the signed-in account, used as the creator of topics and as the follower in follow.
     */
    private int userId;

    @Before
    public void setUp() throws Exception {
        // the app keeps one toast; an earlier test's would take this test's messages
        com.dalvatec.utils.ToastHelper.cancel();
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        // loginOnDevice returns the account as JSON, and its user_id field holds the numeric id.
        userId = TestAccounts.loginOnDevice(server, "13900000021").get("user_id").getAsInt();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newTopicIsCreatedFromTheSearchThenPickedForThePublishPage() {
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        // The search entry gets its click listener only after the page has loaded, so clicking
        // earlier would do nothing.
        waitFor(() -> activity.findViewById(R.id.to_search).hasOnClickListeners());
        activity.findViewById(R.id.to_search).performClick();
        TopicSearchFragment search = page(activity, TopicSearchFragment.class);
        EditText input = search.findViewById(R.id.search_edt);
        // the page sets its input up when its enter animation ends
        waitFor(() -> input.getImeOptions() == EditorInfo.IME_ACTION_SEARCH);
        input.setText("周末旅行");
        // Setting the text starts the search, and the list fills asynchronously.
        waitFor(() -> !items(search.getView()).isEmpty());
        // no such topic yet: the first row offers to create it
        assertEquals(-1, ((Topic) items(search.getView()).get(0)).key);
        row(search.getView(), 0).performClick();

        CreateTopicFragment create = page(activity, CreateTopicFragment.class);
        // The create page opens with the searched text already filled in as the name.
        waitFor(() -> "周末旅行".equals(((EditText) create.findViewById(R.id.name)).getText().toString()));
        ((EditText) create.findViewById(R.id.name)).setText("");
        create.findViewById(R.id.submit).performClick();
        // The refusal of an empty name is read right after the click without waiting, so it is
        // raised while the click is handled.
        assertEquals("请输入话题名", ShadowToast.getTextOfLatestToast());
        // the button takes one click a frame
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) create.findViewById(R.id.name)).setText("周末旅行");
        ((EditText) create.findViewById(R.id.content)).setText("出去走走");
        create.findViewById(R.id.submit).performClick();
        // The success toast comes only after the server answers, so it is awaited rather than read
        // at once.
        waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));

        // the search now finds it, and picking it opens the publish page with it
        input.setText("周末");
        // Changing the text and setting it back makes the input search again for the full name.
        input.setText("周末旅行");
        // A key above 0 means the first row is now the stored topic rather than the create offer,
        // whose key is -1.
        waitFor(() -> !items(search.getView()).isEmpty() && ((Topic) items(search.getView()).get(0)).key > 0);
        row(search.getView(), 0).performClick();
        // getNextStartedActivity removes and returns the intent the tap started.
        Intent picked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), picked.getComponent().getClassName());
        assertEquals("周末旅行", ((Topic) picked.getSerializableExtra("bundle_topic")).name);
    }

    @Test
    public void followedUserIsMentionedFromTheFriendList() throws Exception {
        int friend = TestAccounts.register(server, "13900000022", "secret1").get("user_id").getAsInt();
        // Only followed users appear in the mention list, so the new account is followed first.
        follow(friend);

        FriendsActivty activity = Robolectric.buildActivity(FriendsActivty.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        waitFor(() -> !items(root).isEmpty());
        assertEquals(friend, ((SearchUser) items(root).get(0)).account_id);
        row(root, 0).performClick();
        Intent picked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), picked.getComponent().getClassName());
        // The picked user travels to the publish page in the bundle_at extra.
        assertEquals(friend, ((SearchUser) picked.getSerializableExtra("bundle_at")).account_id);
    }

    @Test
    public void friendListLoadsItsNextPageWhenScrolledToTheEnd() throws Exception {
        // one more follow than the list's page of 20
        Set<Integer> followed = new HashSet<>();
        for (int i = 0; i < 21; i++) {
            // The phone number is "139000003" plus 10 + i, so i = 0 gives 13900000310 and i = 20
            // gives 13900000330: 21 distinct numbers.
            int friend = TestAccounts.register(server, "139000003" + (10 + i), "secret1").get("user_id").getAsInt();
            follow(friend);
            followed.add(friend);
        }
        FriendsActivty activity = Robolectric.buildActivity(FriendsActivty.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // The first load stops at a full page of 20, leaving the 21st follow out.
        waitFor(() -> items(root).size() == 20);

        list(root).scrollToPosition(19);
        // row is called only for its layout pass after the scroll; the returned view is not used.
        row(root, 19);
        // the second page (page 1 of the follows) brings the 21st
        waitFor(() -> items(root).size() == 21);
        Set<Integer> listed = new HashSet<>();
        for (Object user : items(root)) {
            listed.add(((SearchUser) user).account_id);
        }
        // A set ignores order. Together with the size of 21 awaited above, equal sets mean each
        // followed user is listed exactly once.
        assertEquals(followed, listed);
    }

    @Test
    public void pickedTopicAndMentionedFriendArriveInThePublishPageThatAsked() throws Exception {
        createTopic("周末旅行");
        // Searching the full name returns the new topic first, and its key is what the published
        // video is later looked up by.
        int topicKey = OkHttpCallback.getHttpData(DalvaTecHttpManager.getManager().getAppRetrofit()
                .create(APIService.Topic.class).getTopicList("周末旅行", 0, 20)).getBody().getData().topics.get(0).key;
        follow(TestAccounts.register(server, "13900000023", "secret1").get("user_id").getAsInt());
        // The publish page is opened first so that both pickers open over it.
        ActivityController<MediaPreviewActivity> publish = openPublishPage();

        // each picker opens over the publish page; its pick goes back to that page
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        View topicRoot = topics.findViewById(android.R.id.content);
        waitFor(() -> !items(topicRoot).isEmpty());
        row(topicRoot, 0).performClick();
        // newIntent hands the pick to the existing publish page, as the CLEAR_TOP and SINGLE_TOP
        // flags checked in backTo would on a device.
        publish.newIntent(backTo(MediaPreviewActivity.class));
        FriendsActivty friends = Robolectric.buildActivity(FriendsActivty.class).setup().get();
        View friendRoot = friends.findViewById(android.R.id.content);
        waitFor(() -> !items(friendRoot).isEmpty());
        // The nickname is read before the tap because the publish page's text is expected to quote
        // it.
        String nickname = ((SearchUser) items(friendRoot).get(0)).nickname;
        row(friendRoot, 0).performClick();
        publish.newIntent(backTo(MediaPreviewActivity.class));

        View page = publish.get().getWindow().getDecorView();
        EditText content = page.findViewById(com.dalvatec.record.R.id.dalvatec_content);
        // A mention is inserted into the text as "@", the nickname and one trailing space.
        assertEquals("@" + nickname + " ", content.getText().toString());
        page.findViewById(com.dalvatec.record.R.id.dalvatec_upload_fragment_video_public).performClick();
        // The test waits until the publish page has started its next activity, and only then
        // queries the server for the video.
        waitFor(() -> shadowOf(publish.get()).peekNextStartedActivity() != null);
        // the published video is under the picked topic, its text naming the friend
        String videos = OkHttpCallback.getHttpData(DalvaTecHttpManager.getManager().getAppRetrofit()
                .create(APIService.Song.class).loadRelatedTag(topicKey, 0, 20)).getBody();
        // The response body is passed as the failure message, so a failing run shows what the
        // server returned.
        assertTrue(videos, videos.contains("@" + nickname));
    }

    @Test
    public void topicPageIsTheEmptySearchAndAnEmptiedSearchSendsNone() {
        // Both topics are created straight through the API, so the page's first load already sees
        // them.
        createTopic("周末旅行");
        createTopic("读书");
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // the empty search string lists every topic, newest first, with no row to create one
        waitFor(() -> items(root).size() == 2);
        // 读书 was created after 周末旅行 and is listed first, which shows the newest-first order.
        assertEquals(List.of("读书", "周末旅行"), topicNames(items(root)));

        activity.findViewById(R.id.to_search).performClick();
        TopicSearchFragment search = page(activity, TopicSearchFragment.class);
        EditText input = search.findViewById(R.id.search_edt);
        waitFor(() -> input.getImeOptions() == EditorInfo.IME_ACTION_SEARCH);
        input.setText("读");
        waitFor(() -> items(search.getView()).size() == 2);
        // No topic has exactly the typed name, so the typed text comes first as the row offering
        // to create it, followed by the matching topic.
        assertEquals(List.of("读", "读书"), topicNames(items(search.getView())));
        // a new topic would show if the emptied input searched again
        createTopic("读报");
        input.setText("");
        // idleFor runs every main-looper task due within 1000 ms, which covers a search the
        // emptied input might post with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of("读", "读书"), topicNames(items(search.getView())));
    }

    @Test
    public void friendSearchFindsAUserAndAnEmptiedSearchClearsTheList() throws Exception {
        // The account is never followed, so only the search can list it.
        int stranger = TestAccounts.register(server, "13900000024", "secret1").get("user_id").getAsInt();
        FriendsActivty activity = Robolectric.buildActivity(FriendsActivty.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.to_search).hasOnClickListeners());
        activity.findViewById(R.id.to_search).performClick();
        FriendsSearchFragment search = page(activity, FriendsSearchFragment.class);
        EditText input = search.findViewById(R.id.search_edt);
        waitFor(() -> input.getImeOptions() == EditorInfo.IME_ACTION_SEARCH);
        input.setText(String.valueOf(stranger));
        waitFor(() -> !items(search.getView()).isEmpty());
        assertEquals(stranger, ((SearchUser) items(search.getView()).get(0)).account_id);
        input.setText("");
        // Unlike the topic search, an emptied friend search clears its list.
        waitFor(() -> items(search.getView()).isEmpty());
    }

    /**
     * The call's result is not checked. A refused name would leave the topic missing and fail
     * later, in the caller's own waits and asserts.
     */
    private void createTopic(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("desc", "说明");
        params.put("creator_id", String.valueOf(userId));
        OkHttpCallback.getHttpData(DalvaTecHttpManager.getManager().getAppRetrofit()
                .create(APIService.Topic.class).createTopic(params));
    }

    /**
     * Each item is cast to Topic, so a list holding any other item type throws ClassCastException.
     */
    private static List<String> topicNames(List<?> items) {
        List<String> names = new java.util.ArrayList<>();
        for (Object item : items) {
            names.add(((Topic) item).name);
        }
        return names;
    }

    /**
     * The publish page of a freshly recorded video, as the recorder opens it.
     */
    private static ActivityController<MediaPreviewActivity> openPublishPage() throws Exception {
        // External storage is reported as mounted so the recorder has storage to record to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaRecorderActivity recorder = TestRecorder.openACappella().get();
        TestRecorder.record(recorder.getWindow().getDecorView(), 6000);
        return TestRecorder.next(recorder);
    }

    /**
     * The intent a picker started, which must reach the open page of type rather than start a
     * second one.
     */
    private static Intent backTo(Class<?> type) {
        Intent picked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), picked.getComponent().getClassName());
        // Masking keeps only the two bits. For example, an intent carrying CLEAR_TOP alone masks
        // to a value unequal to flags and fails, while extra unrelated flags are ignored.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, picked.getFlags() & flags);
        return picked;
    }

    private void follow(int friend) {
        PostAttention follow = new PostAttention();
        follow.from_account_id = userId;
        follow.to_account_id = friend;
        OkHttpCallback.getHttpData(DalvaTecHttpManager.getManager().getAppRetrofit()
                .create(APIService.HomePage.class).attentionAdd(follow));
    }

    private static RecyclerView list(View root) {
        // UltimateRecyclerView wraps the list that holds the adapter, reached through its
        // mRecyclerView field.
        return ((UltimateRecyclerView) root.findViewById(R.id.recyclerview_template)).mRecyclerView;
    }

    private static List<?> items(View root) {
        // The adapter is taken to be a BaseListAdapter, and its items are read directly, whether
        // or not they are on screen.
        return ((BaseListAdapter<?, ?>) list(root).getAdapter()).getItems();
    }

    /**
     * The row of the item at index, laid out for the tap.
     */
    private static View row(View root, int index) {
        RecyclerView list = list(root);
        // The list is measured at an exact 720 by 1280 and laid out, so rows within that area get
        // view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so an
        // index outside the laid-out area throws NullPointerException.
        return list.findViewHolderForAdapterPosition(index).itemView;
    }
}
