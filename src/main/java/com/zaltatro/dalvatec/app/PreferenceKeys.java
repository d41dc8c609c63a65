package com.zaltatro.dalvatec.app;

/**
 * Keys of values the login pages keep in PreferenceStore.
 */
public class PreferenceKeys {
    /**
     * The last phone number typed into a login or bind page.
     */
    public static final String lastInputPhone = "last_input_phone";
}
