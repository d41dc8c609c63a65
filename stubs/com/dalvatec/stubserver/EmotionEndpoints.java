// Stub, part of the replacement server: chat emotions (gifs), each account's own and collected ones.
package com.dalvatec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An emotion is a gif with a key (the emotion id a chat carries). emotion/add makes one and puts
 * it in the account's own emotions; emotion/collect puts one in its collected emotions;
 * emotion/del_collect takes keys out of both. emotion/list is one account's own emotions (its GIF
 * page), emotion/detail one emotion, emotion/del deletes one of the caller's own.
 */
public final class EmotionEndpoints {

    private final AccountEndpoints accounts;
    private final Map<Integer, JsonObject> emotions = new HashMap<>();
    private final Map<Integer, Set<Integer>> own = new HashMap<>();
    private final Map<Integer, Set<Integer>> collected = new HashMap<>();
    private int nextKey = 1;

    EmotionEndpoints(AccountEndpoints accounts) {
        this.accounts = accounts;
    }

    void register(ReplacementServer server) {
        server.route("POST", "/show/v1/emotion/add", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            JsonObject emotion = new JsonObject();
            int key = nextKey++;
            emotion.addProperty("id", key);
            emotion.addProperty("key", key);
            emotion.addProperty("url", request.field("url"));
            emotion.addProperty("hash_str", request.json().has("hash_str") ? request.json().get("hash_str").getAsString() : "");
            emotion.addProperty("name", request.json().has("name") ? request.json().get("name").getAsString() : "");
            emotion.addProperty("created_at", (int) (System.currentTimeMillis() / 1000L));
            emotion.addProperty("status", 1);
            emotions.put(key, emotion);
            set(own, self.getAccountId()).add(key);
            return emotion;
        });
        server.route("POST", "/show/v1/emotion/collect", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            int key = emotion(request.field("id"));
            set(collected, self.getAccountId()).add(key);
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/emotion/del_collect", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            for (String id : request.field("ids").split(",")) {
                int key = emotion(id.trim());
                set(collected, self.getAccountId()).remove(key);
                set(own, self.getAccountId()).remove(key);
            }
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/emotion/list", request -> {
            accounts.requireAccount(request);
            AccountEndpoints.Account owner = accounts.account(request.query("account_id"));
            JsonArray items = list(set(own, owner.getAccountId()), set(collected, owner.getAccountId())).getAsJsonArray("emotion");
            int index = request.query("page_index") == null ? 0 : Integer.parseInt(request.query("page_index"));
            int size = request.query("page_size") == null ? items.size() : Integer.parseInt(request.query("page_size"));
            JsonArray page = new JsonArray();
            for (int i = index * size; i < items.size() && i < (index + 1) * size; i++) {
                page.add(items.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", items.size());
            data.add("emotion", page);
            return data;
        });
        server.route("GET", "/show/v1/emotion/detail", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            int key = emotion(request.query("emotion_id"));
            JsonObject emotion = emotions.get(key).deepCopy();
            emotion.addProperty("is_collect", set(collected, self.getAccountId()).contains(key) ? 1 : 0);
            return emotion;
        });
        server.route("POST", "/show/v1/emotion/del", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            int key = emotion(request.field("id"));
            if (!set(own, self.getAccountId()).remove(key)) {
                throw new ReplacementServer.ApiError(403, ReplacementServer.CODE_BAD_REQUEST, "只能删除自己的表情");
            }
            emotions.remove(key);
            for (Set<Integer> keys : collected.values()) {
                keys.remove(key);
            }
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/emotion/chat_emotions", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            JsonObject data = new JsonObject();
            data.add("my_emotion", list(set(own, self.getAccountId()), set(collected, self.getAccountId())));
            data.add("collect_emotion", list(set(collected, self.getAccountId()), set(collected, self.getAccountId())));
            return data;
        });
    }

    private int emotion(String id) throws ReplacementServer.ApiError {
        try {
            int key = Integer.parseInt(id);
            if (emotions.containsKey(key)) {
                return key;
            }
        } catch (NumberFormatException e) {
            // not a key: no such emotion
        }
        throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "表情不存在");
    }

    private JsonObject list(Set<Integer> keys, Set<Integer> collectedKeys) {
        JsonArray items = new JsonArray();
        List<Integer> newestFirst = new ArrayList<>(keys);
        for (int i = newestFirst.size() - 1; i >= 0; i--) {
            JsonObject emotion = emotions.get(newestFirst.get(i)).deepCopy();
            emotion.addProperty("is_collect", collectedKeys.contains(newestFirst.get(i)) ? 1 : 0);
            items.add(emotion);
        }
        JsonObject list = new JsonObject();
        list.addProperty("total_num", items.size());
        list.addProperty("return_num", items.size());
        list.add("emotion", items);
        return list;
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }
}
