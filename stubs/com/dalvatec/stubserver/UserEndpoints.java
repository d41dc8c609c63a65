// Stub, part of the replacement server: the user's pages (follows, works, collections, GIFs, uploads, bindings).
package com.dalvatec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stub (part of the replacement app server): what the user's pages read and change, in memory.
 * The follow lists (attention/list, has_seen; the follows themselves are RelationEndpoints'), the
 * featured picks and the cover video among an account's videos (set_excellent, set_default_video;
 * the videos are FeedEndpoints'), image uploads (upload/kgidc/*, served back at the URL given,
 * files/*; photos/add), the hobby and career lists, and third-party bindings (oauthbind/*). The
 * account pages of AccountEndpoints get their counters and relations from here.
 */
public final class UserEndpoints {

    public static final int CODE_UPLOAD_REFUSED = 10031;
    public static final int CODE_TOO_MANY_EXCELLENT = 10034;
    public static final int CODE_ALREADY_BOUND = 10035;

    /**
     * At most this many videos of one account are featured.
     */
    static final int MAX_EXCELLENT = 4;

    private static final String[][] CAREERS = {{"1", "学生"}, {"2", "IT/互联网"}, {"3", "教育"}, {"4", "医疗"},
            {"5", "金融"}, {"6", "设计"}, {"7", "自由职业"}};
    private static final String[][] LABELS = {{"101", "阳光"}, {"102", "文艺"}, {"103", "吃货"}, {"104", "宅"},
            {"105", "运动达人"}, {"106", "旅行"}};
    private static final String[][] HOBBIES = {{"1", "运动", "201", "篮球"}, {"1", "运动", "202", "跑步"},
            {"1", "运动", "203", "游泳"}, {"2", "音乐", "211", "流行"}, {"2", "音乐", "212", "民谣"},
            {"2", "音乐", "213", "说唱"}};

    private final AccountEndpoints accounts;
    private final RelationEndpoints relations;
    private final FeedEndpoints feed;
    private final Map<Integer, Map<Integer, JsonObject>> bindings = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private int clock = 1;

    UserEndpoints(AccountEndpoints accounts, RelationEndpoints relations, FeedEndpoints feed) {
        this.accounts = accounts;
        this.relations = relations;
        this.feed = feed;
    }

    void register(ReplacementServer server) {
        server.route("GET", "/show/v1/hobby_tag/all_list", request -> {
            accounts.requireAccount(request);
            JsonObject data = new JsonObject();
            JsonArray tagList = new JsonArray();
            for (String[] label : LABELS) {
                tagList.add(Integer.parseInt(label[0]));
            }
            data.add("tag_list", tagList);
            JsonObject hobbyList = new JsonObject();
            hobbyList.add("type_1", labelLists("1", null));
            hobbyList.add("type_2", labelLists("2", null));
            data.add("hobby_list", hobbyList);
            return data;
        });
        server.route("GET", "/show/v1/career/list", request -> {
            accounts.requireAccount(request);
            JsonArray list = new JsonArray();
            for (String[] career : CAREERS) {
                list.add(tag(career[0], career[1]));
            }
            return list;
        });
        server.route("POST", "/show/v1/upload/kgidc/img", this::upload);
        server.route("POST", "/show/v1/upload/kgidc/m/img", this::upload);
        server.route("POST", "/show/v1/upload/kgidc/gif", this::upload);
        server.route("GET", "/files/{name}", request -> {
            byte[] file = uploads.get(request.path("name"));
            if (file == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "文件不存在");
            }
            return file;
        });
        server.route("POST", "/show/v1/photos/add", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            JsonArray photos = request.json().getAsJsonArray("photos");
            if (photos == null || photos.size() == 0) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "缺少参数 photos");
            }
            JsonArray list = profileArray(self, "photos_list");
            JsonArray hashes = profileArray(self, "photo_hash");
            for (JsonElement photo : photos) {
                list.add(photo.getAsJsonObject().get("photos_url"));
                hashes.add(photo.getAsJsonObject().get("photos_hash"));
            }
            return AccountEndpoints.result("success");
        });

        server.route("GET", "/show/v1/attention/list", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            AccountEndpoints.Account owner = accounts.account(request.query("account_id"));
            boolean fans = "1".equals(request.query("list_type"));
            List<JsonObject> users = new ArrayList<>();
            for (Integer id : fans ? relations.fans(owner) : relations.following(owner)) {
                AccountEndpoints.Account user = accounts.account(String.valueOf(id));
                JsonObject item = listUser(self, user);
                item.addProperty("add_time", fans ? relations.followedAt(user, owner) : relations.followedAt(owner, user));
                item.addProperty("is_new_add", fans && relations.isNewFan(owner, user) ? 1 : 0);
                users.add(item);
            }
            // the latest follow first
            users.sort((a, b) -> b.get("add_time").getAsInt() - a.get("add_time").getAsInt());
            JsonObject data = page(users, request, "list");
            data.addProperty("total_num", users.size());
            return data;
        });
        server.route("POST", "/show/v1/attention/has_seen", request -> {
            relations.fansSeen(accounts.requireAccount(request));
            return AccountEndpoints.result("success");
        });

        server.route("POST", "/show/v1/video/set_excellent", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            Set<Integer> picked = ids(request.json().has("video_id") ? request.field("video_id") : "");
            // the own video's sheet adds one (add_video_id) to those featured; my works sets them all
            if (request.json().has("add_video_id")) {
                for (JsonObject video : feed.videosOf(self, self)) {
                    if (video.has("excellent") && video.get("excellent").getAsInt() == 1) {
                        picked.add(video.get("video_id").getAsInt());
                    }
                }
                picked.addAll(ids(request.field("add_video_id")));
            }
            if (picked.size() > MAX_EXCELLENT) {
                throw new ReplacementServer.ApiError(400, CODE_TOO_MANY_EXCELLENT, "最多选择" + MAX_EXCELLENT + "个精选作品");
            }
            feed.mark(self, "excellent", picked);
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/set_default_video", request -> {
            feed.mark(accounts.requireAccount(request), "default_video", ids(request.field("video_id")));
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/oauthbind/info", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            JsonObject main = new JsonObject();
            main.addProperty("kugou_id", String.valueOf(self.accountId));
            main.addProperty("local_account_type", self.profile.get("local_account_type").getAsInt());
            main.addProperty("kugou_account", self.contact);
            main.addProperty("kugou_phone", self.contact);
            main.addProperty("open_nickname", RelationEndpoints.string(self.profile, "open_nickname"));
            main.addProperty("change_bind_status", 0);
            JsonObject data = new JsonObject();
            data.addProperty("count", bindingsOf(self.accountId).size());
            data.add("main_account", main);
            return data;
        });
        server.route("POST", "/show/v1/oauthbind/bind", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            int type = Integer.parseInt(request.field("login_type"));
            String openid = request.field("openid");
            for (Map<Integer, JsonObject> of : bindings.values()) {
                for (JsonObject binding : of.values()) {
                    if (binding.get("type").getAsInt() == type && binding.get("openid").getAsString().equals(openid)) {
                        throw new ReplacementServer.ApiError(400, CODE_ALREADY_BOUND, "该账号已被绑定");
                    }
                }
            }
            JsonObject binding = new JsonObject();
            binding.addProperty("account_id", self.accountId);
            binding.addProperty("type", type);
            binding.addProperty("openid", openid);
            binding.addProperty("key", clock);
            binding.addProperty("created_at", clock++);
            binding.addProperty("status", 1);
            bindingsOf(self.accountId).put(type, binding);
            return binding;
        });
        server.route("POST", "/show/v1/oauthbind/del", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            JsonObject binding = bindingsOf(self.accountId).get(Integer.parseInt(request.field("type")));
            if (binding == null || !binding.get("openid").getAsString().equals(request.field("openid"))) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "未绑定该账号");
            }
            bindingsOf(self.accountId).remove(binding.get("type").getAsInt());
            return AccountEndpoints.result("success");
        });
    }

    /**
     * Counters and relations of account as viewer sees them, added to its account info.
     */
    void addRelations(AccountEndpoints.Account viewer, AccountEndpoints.Account account, JsonObject info) {
        // every hobby category (its type: 1 one pick, 2 several), with the account's picks from hobbys
        String picks = RelationEndpoints.string(info, "hobbys");
        JsonArray hobbies = labelLists("1", picks);
        hobbies.addAll(labelLists("2", picks));
        info.add("hobby_list", hobbies);
        info.addProperty("fans_count", relations.fans(account).size());
        info.addProperty("attention_count", relations.following(account).size());
        info.addProperty("is_noticed", relations.follows(viewer, account) ? 1 : 0);
        info.addProperty("is_fan", relations.follows(account, viewer) ? 1 : 0);
        // every account takes private messages, as in the online list
        info.addProperty("private_chat", 1);
        // the lists the account pages read, empty until something is added
        for (String name : new String[]{"photos_list", "photo_hash"}) {
            if (!info.has(name)) {
                info.add(name, new JsonArray());
            }
        }
        // the account's own labels and its career's name, from the ids it saved
        JsonObject tagList = new JsonObject();
        tagList.add("tags", chosen(info, "tags", LABELS));
        info.add("tag_list", tagList);
        JsonArray career = chosen(info, "career", CAREERS);
        if (career.size() > 0) {
            info.add("career_name", career.get(0).getAsJsonObject().get("name"));
        }
        JsonArray list = new JsonArray();
        int likes = 0;
        for (JsonObject video : feed.videosOf(viewer, account)) {
            list.add(video);
            likes += video.get("like_cnt").getAsInt();
        }
        info.addProperty("video_count", list.size());
        info.addProperty("like_cnt", likes);
        info.add("video_list", list);
    }

    private Object upload(ReplacementServer.Request request) throws ReplacementServer.ApiError {
        accounts.requireAccount(request);
        byte[] bytes = request.bytes();
        String md5 = SongEndpoints.md5(bytes);
        String sent = request.header("Content-MD5");
        if (bytes.length == 0 || (sent != null && !sent.equalsIgnoreCase(md5))) {
            throw new ReplacementServer.ApiError(400, CODE_UPLOAD_REFUSED, "上传失败，文件不完整");
        }
        String ext = request.header("extName") == null ? "jpg" : request.header("extName");
        String name = md5 + "." + ext;
        uploads.put(name, bytes);
        String url = "http://" + request.header("Host") + "/files/" + name;
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        data.addProperty("url_medium", url);
        data.addProperty("url_low", url);
        data.addProperty("hash", md5);
        return data;
    }

    private JsonArray profileArray(AccountEndpoints.Account account, String name) {
        if (!account.profile.has(name) || !account.profile.get(name).isJsonArray()) {
            account.profile.add(name, new JsonArray());
        }
        return account.profile.getAsJsonArray(name);
    }

    private JsonObject listUser(AccountEndpoints.Account viewer, AccountEndpoints.Account user) {
        JsonObject item = new JsonObject();
        for (String field : new String[]{"account_id", "nickname", "logo_image_addr", "logo_thumb_image_addr",
                "description", "gender", "sip_username"}) {
            if (user.profile.has(field)) {
                item.add(field, user.profile.get(field));
            }
        }
        item.addProperty("is_noticed", relations.follows(viewer, user) ? 1 : 0);
        item.addProperty("is_fan", relations.follows(user, viewer) ? 1 : 0);
        RelationEndpoints.addAgeAndSign(item, user.profile);
        List<JsonObject> own = feed.videosOf(viewer, user);
        if (!own.isEmpty()) {
            item.add("video", own.get(0));
        }
        return item;
    }

    /**
     * page_index (from 0) and page_size of the query applied to list, under the key name.
     */
    private static JsonObject page(List<JsonObject> list, ReplacementServer.Request request, String name) {
        int index = request.query("page_index") == null ? 0 : Integer.parseInt(request.query("page_index"));
        int size = request.query("page_size") == null ? list.size() : Integer.parseInt(request.query("page_size"));
        JsonArray items = new JsonArray();
        for (int i = index * size; i < Math.min(list.size(), (index + 1) * size); i++) {
            items.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add(name, items);
        data.addProperty("return_num", items.size());
        return data;
    }

    private static Set<Integer> ids(String csv) throws ReplacementServer.ApiError {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "参数错误");
                }
            }
        }
        return ids;
    }



    private Map<Integer, JsonObject> bindingsOf(int accountId) {
        return bindings.computeIfAbsent(accountId, id -> new LinkedHashMap<>());
    }

    /**
     * The hobby categories of type, each with its tags; with picks (comma-separated tag ids), only
     * the tags it names.
     */
    private static JsonArray labelLists(String type, String picks) {
        Map<String, JsonObject> lists = new LinkedHashMap<>();
        for (String[] hobby : HOBBIES) {
            if (!hobby[0].equals(type)) {
                continue;
            }
            JsonObject list = lists.get(hobby[1]);
            if (list == null) {
                list = new JsonObject();
                // unique over both types: the editor finds a category by its id alone
                list.addProperty("id", Integer.parseInt(type) * 10 + lists.size() + 1);
                list.addProperty("name", hobby[1]);
                list.addProperty("type", Integer.parseInt(type));
                // the editor's prompt on a category with no pick
                list.addProperty("description", "选择你喜欢的" + hobby[1]);
                list.add("tags", new JsonArray());
                lists.put(hobby[1], list);
            }
            if (picks == null || ("," + picks + ",").contains("," + hobby[2] + ",")) {
                list.getAsJsonArray("tags").add(tag(hobby[2], hobby[3]));
            }
        }
        JsonArray array = new JsonArray();
        for (JsonObject list : lists.values()) {
            array.add(list);
        }
        return array;
    }

    /**
     * The entries of catalog whose ids the comma-separated field of info names.
     */
    private static JsonArray chosen(JsonObject info, String field, String[][] catalog) {
        String ids = info.has(field) && !info.get(field).isJsonNull() ? "," + info.get(field).getAsString() + "," : "";
        JsonArray tags = new JsonArray();
        for (String[] entry : catalog) {
            if (ids.contains("," + entry[0] + ",")) {
                tags.add(tag(entry[0], entry[1]));
            }
        }
        return tags;
    }

    private static JsonObject tag(String id, String name) {
        JsonObject tag = new JsonObject();
        tag.addProperty("id", Integer.parseInt(id));
        tag.addProperty("name", name);
        return tag;
    }
}
