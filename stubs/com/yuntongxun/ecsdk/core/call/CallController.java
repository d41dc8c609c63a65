// Stub, plain stand-in for the IM SDK, not in the tree: CallController.
package com.yuntongxun.ecsdk.core.call;

import android.app.PendingIntent;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.core.VideoCaptureController;
import com.yuntongxun.ecsdk.core.call.meeting.MeetingController;

/** Stand-in for the IM SDK VoIP call controller (no app job makes calls), which is not in the tree: only the members its callers use. */
public class CallController implements ECVoIPCallManager, ECVoIPSetupManager {
    public static CallController getInstance(Object callService, Object setupService) {
        return new CallController();
    }

    public void setSurfaceCapture(VideoCaptureController controller) {
    }

    public void setBridge(MeetingController controller) {
    }

    public void setIncomingCallIntent(PendingIntent intent) {
    }

    public void destroy() {
    }
}
