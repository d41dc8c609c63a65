/*
 * Builds the page-jump info from an intent's extras, or returns null when the intent carries no
 * "jump_to_page" value.
 */
package com.zaltatro.dalvatec.utils;

import android.content.Intent;

import com.zaltatro.dalvatec.find.entity.KugouJumpPageInfo;

public class IntentJumpParser {
    public static KugouJumpPageInfo parseJumpPageInfo(Intent intent) {

        KugouJumpPageInfo page = null;
        int jumpPageId = intent.getIntExtra("jump_to_page", -1);
        // -1 is the default for a missing extra, so an explicit -1 also yields null. String extras
        // that are absent stay null on the result.
        if (jumpPageId == -1) return page;
        page = new KugouJumpPageInfo();
        page.event = jumpPageId;
        page.session_id = intent.getStringExtra("key_session_id");
        page.kugou_id = intent.getStringExtra("key_kugou_id");
        page.user_id = intent.getStringExtra("key_babu_id");
        page.guest_id = intent.getStringExtra("key_babu_guest_id");
        page.guest_name = intent.getStringExtra("key_babu_guest_name");

        return page;
    }
}
