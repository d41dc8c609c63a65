/*
 * Starts WXEntryActivity, then delivers a second intent carrying a SendAuth.Resp written into its
 * extras. The test passes if that intent leaves the activity finishing.
 */
package com.zaltatro.dalvatec.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void callbackActivityHandsWeChatsAnswersToTheSdkAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // setup() runs the activity through create, start and resume, so it is live before the new
        // intent arrives.
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();

        // a sign-in answer as WeChat sends it back to this activity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = -2;
        resp.code = "code";
        Bundle extras = new Bundle();
        // Writes the response fields into the extras, in the bundle form read back from an
        // incoming intent.
        resp.toBundle(extras);
        // Copying the first intent keeps its target component, so the extras reach the same
        // running activity.
        controller.newIntent(new Intent(intent).putExtras(extras));

        // closed: the user is back where the share began
        assertTrue(controller.get().isFinishing());
    }
}
