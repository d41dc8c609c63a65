/*
 * Checks that PreferenceStore writes and reads booleans, ints, longs, strings and string lists
 * through the SharePreferencesProvider registered under its authority. It also checks that removed
 * or never-written keys return the defaults passed in.
 */
package com.dalvatec.app_framework.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvatec.app_framework.FrameworkTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class PreferenceStoreTest {

    @Test
    public void valuesRoundTripThroughTheProvider() {
        // As on a device, the provider exists before anything reads PreferenceStore.
        Robolectric.setupContentProvider(SharePreferencesProvider.class,
                "com.zaltatro.dalvatec.preference");
        // PreferenceStore.uri must carry the same authority the provider was registered under.
        assertEquals("com.zaltatro.dalvatec.preference", PreferenceStore.uri.getAuthority());

        PreferenceStore.putBoolean("clear_login", false);
        PreferenceStore.putInt("count", 42);
        // The value is above the int range, so the long path must keep all 64 bits.
        PreferenceStore.putLong("time", 1234567890123L);
        PreferenceStore.putString("name", "dalva");
        PreferenceStore.putStringList("tags", Arrays.asList("a", "b"));

        // Each default differs from the stored value, so falling back to the default would fail
        // the check.
        assertFalse(PreferenceStore.getBoolean("clear_login", true));
        assertEquals(42, PreferenceStore.getInt("count", 0));
        assertEquals(1234567890123L, PreferenceStore.getLong("time", 0));
        assertEquals("dalva", PreferenceStore.getString("name", null));
        assertEquals(Arrays.asList("a", "b"), PreferenceStore.getStringList("tags", null));

        // remove reports true for a stored key, and afterwards the key reads as absent, returning
        // the given default.
        assertTrue(PreferenceStore.remove("name"));
        assertEquals("gone", PreferenceStore.getString("name", "gone"));
        assertEquals(7, PreferenceStore.getInt("missing", 7));
        assertEquals(Collections.emptyList(), PreferenceStore.getStringList("missing", Collections.<String>emptyList()));
    }
}
