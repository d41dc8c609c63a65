// Stub, plain stand-in for the IM SDK, not in the tree: ECVoIPSetupManager.
package com.yuntongxun.ecsdk;

/** Stand-in for the IM SDK interface ECVoIPSetupManager, which is not in the tree; the app uses no call, meeting, cooperate or live feature. */
public interface ECVoIPSetupManager {
}
