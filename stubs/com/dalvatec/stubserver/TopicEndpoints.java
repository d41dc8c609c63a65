// Stub, part of the replacement server: the topics (video tags) accounts create and pick, and the videos of a topic.
package com.dalvatec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub (part of the replacement app server): topics in memory. POST /show/v1/tag creates one (a
 * name is required and taken only once); GET /show/v1/tag/list finds them by name, and says
 * whether the name searched for is a topic itself (selected); GET /show/v1/video/tag lists the
 * videos published with a topic's tag_id.
 */
public final class TopicEndpoints {

    private final AccountEndpoints accounts;
    private final FeedEndpoints feed;
    private final Map<Integer, Topic> topics = new LinkedHashMap<>();
    private int nextKey = 1;

    private static final class Topic {
        int key;
        String name;
        String desc;
        int creatorId;
        long createAt;
    }

    TopicEndpoints(AccountEndpoints accounts, FeedEndpoints feed) {
        this.accounts = accounts;
        this.feed = feed;
    }

    void register(ReplacementServer server) {
        server.route("POST", "/show/v1/tag", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            String name = request.field("name").trim();
            if (name.isEmpty()) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "请输入话题名");
            }
            if (find(name) != null) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "话题已存在");
            }
            JsonElement desc = request.json().get("desc");
            Topic topic = new Topic();
            topic.key = nextKey++;
            topic.name = name;
            topic.desc = desc == null || desc.isJsonNull() ? "" : desc.getAsString();
            topic.creatorId = self.accountId;
            topic.createAt = System.currentTimeMillis() / 1000;
            topics.put(topic.key, topic);
            return topicInfo(self, topic);
        });
        server.route("GET", "/show/v1/tag/list", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            String key = request.query("search_str") == null ? "" : request.query("search_str").trim();
            JsonArray list = new JsonArray();
            List<Topic> newestFirst = new ArrayList<>(topics.values());
            Collections.reverse(newestFirst);
            for (Topic topic : newestFirst) {
                if (topic.name.contains(key)) {
                    list.add(topicInfo(self, topic));
                }
            }
            JsonObject data = new JsonObject();
            data.add("topics", SongEndpoints.page(request, list));
            data.addProperty("selected", !key.isEmpty() && find(key) != null);
            return data;
        });
        server.route("GET", "/show/v1/video/tag", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            Topic topic = topics.get(SongEndpoints.parseInt(request.query("tag_id")));
            if (topic == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "话题不存在");
            }
            JsonArray videos = feed.videosWhere(self, "tag_id", String.valueOf(topic.key));
            JsonObject tagInfo = new JsonObject();
            tagInfo.addProperty("count", videos.size());
            tagInfo.addProperty("title", topic.name);
            tagInfo.addProperty("description", topic.desc);
            JsonObject data = new JsonObject();
            data.add("tag_info", tagInfo);
            data.add("video_list", SongEndpoints.page(request, videos));
            return data;
        });
    }

    private Topic find(String name) {
        for (Topic topic : topics.values()) {
            if (topic.name.equals(name)) {
                return topic;
            }
        }
        return null;
    }

    private JsonObject topicInfo(AccountEndpoints.Account viewer, Topic topic) {
        JsonObject info = new JsonObject();
        info.addProperty("key", topic.key);
        info.addProperty("name", topic.name);
        info.addProperty("desc", topic.desc);
        info.addProperty("related_video_num", feed.videosWhere(viewer, "tag_id", String.valueOf(topic.key)).size());
        info.addProperty("create_at", topic.createAt);
        info.addProperty("status", 1);
        return info;
    }
}
