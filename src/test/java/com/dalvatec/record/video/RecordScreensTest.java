/*
 * Drives the recorder and publish screens against the server and signed-in account set up by
 * SignedInRecorderHost. One test records 6000 ms a cappella, goes on to publish with a caption,
 * and publishes it publicly. It then checks that the home page opens, the recorder closes, and the
 * server's works list for the user holds one entry with that caption. The other tests check that a
 * 2000 ms recording leaves the next button disabled, and that a publish page opened with no video
 * reports it and finishes.
 */
package com.dalvatec.record.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dalvatec.record.R;
import com.google.gson.JsonObject;
import com.zaltatro.dalvatec.AppLauncher;
import com.dalvatec.record.SignedInRecorderHost;
import com.zaltatro.dalvatec.TestAccounts;
import com.zaltatro.dalvatec.TestRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;



/**
 * The recorder and publish screens (B1, B3) against the replacement server. The camera's licence
 * stand-in refuses: the recorder shows the refusal and still records (its return is not checked).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest extends SignedInRecorderHost {

    @Test
    public void recordedVideoIsPublishedToTheUsersWorks() throws Exception {
        MediaRecorderActivity recorder = TestRecorder.openACappella().get();
        assertTrue(ShadowToast.showedToast("非常抱歉，录制功能维护中，请稍后再来试试吧。"));
        // this host's audio recorder takes no stereo, so the page warns that sound goes unrecorded
        assertTrue(ShadowToast.showedToast("亲，检查一下录音权限是否开启哦，否则无法正常录制声音~"));
        View screen = recorder.getWindow().getDecorView();
        TestRecorder.record(screen, 6000);
        MediaPreviewActivity publish = TestRecorder.next(recorder).get();
        View page = publish.getWindow().getDecorView();
        ((EditText) page.findViewById(R.id.dalvatec_content)).setText("第一支视频");
        page.findViewById(R.id.dalvatec_upload_fragment_video_public).performClick();
        // settleUntil keeps settling until the publish page has started another activity, and the
        // assertion fails if it never does.
        assertTrue(AppLauncher.settleUntil(() -> shadowOf(publish).peekNextStartedActivity() != null));
        assertEquals("com.zaltatro.dalvatec.home.HomepageActivity", shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        // Publishing also finishes the recorder screen.
        assertTrue(recorder.isFinishing());

        // the works list the user's page asks for
        JsonObject data = TestAccounts.call(server, login, "GET", "show/v1/video_list?account_id="
                + login.get("user_id").getAsInt() + "&page=1&pagesize=20", null).getAsJsonObject("data");
        // total_num of 1 shows that exactly one video was stored for this account.
        assertEquals(1, data.get("total_num").getAsInt());
        assertTrue(data.toString().contains("第一支视频"));
    }

    @Test
    public void recordingShorterThanTheMinimumCannotGoOn() throws Exception {
        View screen = TestRecorder.openACappella().get().getWindow().getDecorView();
        TestRecorder.record(screen, 2000);
        // 2000 ms is under the minimum length, while the 6000 ms take in the first test passes it.
        assertFalse(screen.findViewById(R.id.dalvatec_iv_next_record).isEnabled());
    }

    @Test
    public void publishPageWithoutAVideoSaysSo() throws Exception {
        // Built without an intent, so the page has no recorded video; create and start are enough
        // for it to notice.
        MediaPreviewActivity publish = Robolectric.buildActivity(MediaPreviewActivity.class).create().start().get();
        AppLauncher.settle();
        assertEquals("录制视频数据为空!", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
    }

}
