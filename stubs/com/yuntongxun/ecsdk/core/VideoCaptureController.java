// Stub, plain stand-in for the IM SDK, not in the tree: VideoCaptureController.
package com.yuntongxun.ecsdk.core;

/** Stand-in for the IM SDK video capture (no app job makes calls), which is not in the tree: only the members its callers use. */
public class VideoCaptureController {
    public VideoCaptureController(Object service) {
    }
}
