// Stub, plain stand-in for the IM SDK, not in the tree: LiveManager.
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECLiveChatRoomManager;

/** Stand-in for the IM SDK live chat room manager (no app job uses it), which is not in the tree: only the members its callers use. */
public class LiveManager implements ECLiveChatRoomManager {
}
