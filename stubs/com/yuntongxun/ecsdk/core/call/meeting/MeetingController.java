// Stub, plain stand-in for the IM SDK, not in the tree: MeetingController.
package com.yuntongxun.ecsdk.core.call.meeting;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.core.DispatchController;

/** Stand-in for the IM SDK meeting controller (no app job holds meetings), which is not in the tree: only the members its callers use. */
public class MeetingController implements ECMeetingManager {
    public MeetingController(DispatchController controller, Object service) {
    }

    public void destroy() {
    }
}
