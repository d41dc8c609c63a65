package com.zaltatro.dalvatec.topic;

import static com.zaltatro.dalvatec.song.SongPagesTest.page;
import static com.zaltatro.dalvatec.song.SongPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.stubserver.ReplacementServer;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.friend.FriendsActivty;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Picking a topic (creating it first) and @-mentioning a friend, on the pickers' own pages; the
 * pick goes back to the publish page.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerPagesTest {

    private ReplacementServer server;
    private int userId;

    @Before
    public void setUp() throws Exception {
        // the app keeps one toast; an earlier test's would take this test's messages
        com.dalvatec.utils.ToastHelper.cancel();
        server = ReplacementServer.start(0);
        DalvaTecHttpManager.setBaseUrl(server.getBaseUrl());
        userId = TestAccounts.loginOnDevice(server, "13900000021").get("user_id").getAsInt();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newTopicIsCreatedFromTheSearchThenPickedForThePublishPage() {
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.to_search).hasOnClickListeners());
        activity.findViewById(R.id.to_search).performClick();
        TopicSearchFragment search = page(activity, TopicSearchFragment.class);
        EditText input = search.findViewById2(R.id.search_edt);
        // the page sets its input up when its enter animation ends
        waitFor(() -> input.getImeOptions() == EditorInfo.IME_ACTION_SEARCH);
        input.setText("周末旅行");
        waitFor(() -> !items(search.getView()).isEmpty());
        // no such topic yet: the first row offers to create it
        assertEquals(-1, ((Topic) items(search.getView()).get(0)).key);
        row(search.getView(), 0).performClick();

        CreateTopicFragment create = page(activity, CreateTopicFragment.class);
        waitFor(() -> "周末旅行".equals(((EditText) create.findViewById2(R.id.name)).getText().toString()));
        ((EditText) create.findViewById2(R.id.name)).setText("");
        create.findViewById2(R.id.submit).performClick();
        assertEquals("请输入话题名", ShadowToast.getTextOfLatestToast());
        // the button takes one click a frame
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) create.findViewById2(R.id.name)).setText("周末旅行");
        ((EditText) create.findViewById2(R.id.content)).setText("出去走走");
        create.findViewById2(R.id.submit).performClick();
        waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));

        // the search now finds it, and picking it opens the publish page with it
        input.setText("周末");
        input.setText("周末旅行");
        waitFor(() -> !items(search.getView()).isEmpty() && ((Topic) items(search.getView()).get(0)).key > 0);
        row(search.getView(), 0).performClick();
        Intent picked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), picked.getComponent().getClassName());
        assertEquals("周末旅行", ((Topic) picked.getSerializableExtra("bundle_topic")).name);
    }

    @Test
    public void followedUserIsMentionedFromTheFriendList() throws Exception {
        int friend = TestAccounts.register(server, "13900000022", "secret1").get("user_id").getAsInt();
        PostAttention follow = new PostAttention();
        follow.from_account_id = userId;
        follow.to_account_id = friend;
        OkHttpCallback.getHttpData(DalvaTecHttpManager.getManager().getAppRetrofit()
                .create(APIService.HomePage.class).attentionAdd(follow));

        FriendsActivty activity = Robolectric.buildActivity(FriendsActivty.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        waitFor(() -> !items(root).isEmpty());
        assertEquals(friend, ((SearchUser) items(root).get(0)).account_id);
        row(root, 0).performClick();
        Intent picked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), picked.getComponent().getClassName());
        assertEquals(friend, ((SearchUser) picked.getSerializableExtra("bundle_at")).account_id);
    }

    private static RecyclerView list(View root) {
        return ((UltimateRecyclerView) root.findViewById(R.id.recyclerview_template)).mRecyclerView;
    }

    private static List<?> items(View root) {
        return ((BaseListAdapter<?, ?>) list(root).getAdapter()).getItems();
    }

    /**
     * The row of the item at index, laid out for the tap.
     */
    private static View row(View root, int index) {
        RecyclerView list = list(root);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }
}
