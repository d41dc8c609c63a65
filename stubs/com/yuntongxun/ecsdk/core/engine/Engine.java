// Stub, plain stand-in for the IM SDK, not in the tree: Engine.
package com.yuntongxun.ecsdk.core.engine;

import com.yuntongxun.ecsdk.core.storage.ContactStore;

/** Stand-in for the IM SDK engine, which is not in the tree: only the members its callers use. */
public class Engine {
    private final ContactStore contactStore = new ContactStore();

    public Object getClientInfo() {
        return null;
    }

    public ContactStore getContactStore() {
        return contactStore;
    }
}
