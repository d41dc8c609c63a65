// Stub, plain stand-in for the IM SDK, not in the tree: ContactStore.
package com.yuntongxun.ecsdk.core.storage;

import com.yuntongxun.ecsdk.PersonInfo;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the IM SDK contact store (in memory), which is not in the tree: only the members its callers use. */
public class ContactStore {
    private final Map<String, String> contacts = new HashMap<>();

    public synchronized boolean contains(String userId) {
        return contacts.containsKey(userId);
    }

    public synchronized void insert(PersonInfo info, String state) {
        contacts.put(info.getUserId(), state);
    }
}
