// Stub, plain stand-in for the IM SDK, not in the tree: GroupNoticeData.
package com.yuntongxun.ecsdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the IM SDK group notice fields read from a push, which is not in the tree: only the members its callers use. */
final class GroupNoticeData {
    int type;
    String user;
    String nickName;
    String declared;
    int confirm;
    String admin;
    String adminNickName;
    int ver;
    String doc;
    String memberJson;
    String groupId;
    String groupName;
    boolean isDiscuss;
    boolean isAnonymity;
    String msgId;
    String sender;
    long dateCreated;
    int version;

    void parseData(String domain) {
        if (domain == null || domain.isEmpty()) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(domain);
            type = obj.optInt("type");
            user = obj.optString("member", null);
            nickName = obj.optString("nickName", null);
            declared = obj.optString("declared", null);
            confirm = obj.optInt("confirm");
            admin = obj.optString("admin", null);
            adminNickName = obj.optString("adminNickName", null);
            ver = obj.optInt("ver");
            doc = obj.optString("doc", null);
            memberJson = obj.optString("members", null);
            groupId = obj.optString("groupId", null);
            groupName = obj.optString("groupName", null);
            isDiscuss = obj.optInt("isDiscuss") == 1;
            isAnonymity = obj.optInt("isAnonymity") == 1;
        } catch (JSONException e) {
            // malformed: nothing read
        }
    }
}
