// Stub, part of the replacement server: follows, friends, remarks, the blacklist, the online list and the short user info.
package com.dalvatec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Who follows whom, remark names and blacklists, in memory. Seen from a viewer, another account
 * has is_noticed 1 when the viewer follows it and is_fan 1 when it follows the viewer; both make
 * a friend. The online list is the accounts whose IM service is logged in.
 */
public final class RelationEndpoints {

    private final AccountEndpoints accounts;
    private final Map<Integer, Set<Integer>> follows = new HashMap<>();
    private final Map<Integer, Set<Integer>> newFans = new HashMap<>();
    private final Map<Integer, Set<Integer>> blacklists = new HashMap<>();
    private final Map<Integer, Map<Integer, String>> remarks = new HashMap<>();
    private final Map<String, Integer> followedAt = new HashMap<>();
    private int clock = 1;
    private MessageEndpoints messages;
    private LikeCheck likeCheck;

    /**
     * A rule a follow sent from a video must pass (FeedEndpoints': one's own video first).
     */
    interface LikeCheck {
        void check(AccountEndpoints.Account self, int videoId) throws ReplacementServer.ApiError;
    }

    void setLikeCheck(LikeCheck likeCheck) {
        this.likeCheck = likeCheck;
    }

    RelationEndpoints(AccountEndpoints accounts) {
        this.accounts = accounts;
    }

    void register(ReplacementServer server, MessageEndpoints messageEndpoints) {
        this.messages = messageEndpoints;
        server.route("POST", "/show/v1/attention/add", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            AccountEndpoints.Account other = accounts.account(request.field("to_account_id"));
            if (self == other) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "不能关注自己");
            }
            if (likeCheck != null && request.json().has("video_id")) {
                likeCheck.check(self, request.json().get("video_id").getAsInt());
            }
            // 10024: liked before, the client's code for it
            if (!set(follows, self.getAccountId()).add(other.getAccountId())) {
                throw new ReplacementServer.ApiError(400, 10024, "已经喜欢过了");
            }
            set(newFans, other.getAccountId()).add(self.getAccountId());
            clock = Math.max(clock + 1, (int) (System.currentTimeMillis() / 1000));
            followedAt.put(self.getAccountId() + ">" + other.getAccountId(), clock);
            JsonObject data = new JsonObject();
            data.addProperty("is_noticed", 1);
            data.addProperty("is_fan", follows(other, self) ? 1 : 0);
            return data;
        });
        server.route("POST", "/show/v1/attention/cancel", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            AccountEndpoints.Account other = accounts.account(request.field("to_account_id"));
            set(follows, self.getAccountId()).remove(other.getAccountId());
            set(newFans, other.getAccountId()).remove(self.getAccountId());
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/attention/friend", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            List<JsonObject> friends = new ArrayList<>();
            for (int id : set(follows, self.getAccountId())) {
                AccountEndpoints.Account other = accounts.account(String.valueOf(id));
                if (follows(other, self)) {
                    friends.add(friend(self, other));
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", page(friends, request));
            data.addProperty("return_num", data.getAsJsonArray("list").size());
            return data;
        });
        server.route("GET", "show/v1/attention/is_new", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            int fans = 0;
            for (Map.Entry<Integer, Set<Integer>> entry : follows.entrySet()) {
                if (entry.getValue().contains(self.getAccountId())) {
                    fans++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total_count", fans);
            data.addProperty("total_new", set(newFans, self.getAccountId()).size());
            return data;
        });
        server.route("POST", "/show/v1/attention/remark", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            AccountEndpoints.Account other = accounts.account(request.field("to_account_id"));
            String remark = request.json().has("remark_name") ? request.json().get("remark_name").getAsString() : "";
            remarks.computeIfAbsent(self.getAccountId(), k -> new HashMap<>()).put(other.getAccountId(), remark);
            JsonObject data = new JsonObject();
            data.addProperty("remark_name", remark);
            return data;
        });
        server.route("POST", "/show/v1/blacklist/add_black_list", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            AccountEndpoints.Account other = accounts.account(request.field("black_id"));
            set(blacklists, self.getAccountId()).add(other.getAccountId());
            set(follows, self.getAccountId()).remove(other.getAccountId());
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/blacklist/delete_black_list", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            AccountEndpoints.Account other = accounts.account(request.field("black_id"));
            set(blacklists, self.getAccountId()).remove(other.getAccountId());
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/blacklist/get_black_list", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            List<JsonObject> blocked = new ArrayList<>();
            for (int accountId : new TreeSet<>(set(blacklists, self.getAccountId()))) {
                blocked.add(friend(self, accounts.account(String.valueOf(accountId))));
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", blocked.size());
            data.add("black_list", page(blocked, request));
            return data;
        });
        server.route("GET", "/show/v1/online/list", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            String gender = request.query("gender");
            List<JsonObject> online = new ArrayList<>();
            for (AccountEndpoints.Account other : messages.onlineAccounts()) {
                String otherGender = string(other.profile, "gender");
                if (other != self && (gender == null || "0".equals(gender) || gender.equals(otherGender))) {
                    online.add(friend(self, other));
                }
            }
            JsonObject data = new JsonObject();
            data.add("online_list", page(online, request));
            data.addProperty("return_num", data.getAsJsonArray("online_list").size());
            data.addProperty("private_chat", 1);
            return data;
        });
        server.route("GET", "/show/v1/account/simple_info", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            AccountEndpoints.Account other = accounts.account(request.query("account_id"));
            JsonObject data = friend(self, other);
            data.addProperty("from_city_name", cityName(string(other.profile, "from_city")));
            data.addProperty("location_name", cityName(string(other.profile, "location")));
            data.addProperty("notice_send", follows(self, other) ? 1 : 0);
            data.addProperty("fan_send", follows(other, self) ? 1 : 0);
            return data;
        });
    }

    public synchronized boolean follows(AccountEndpoints.Account from, AccountEndpoints.Account to) {
        return set(follows, from.getAccountId()).contains(to.getAccountId());
    }

    /**
     * The ids account follows.
     */
    public synchronized Set<Integer> following(AccountEndpoints.Account account) {
        return new HashSet<>(set(follows, account.getAccountId()));
    }

    /**
     * The ids that follow account.
     */
    public synchronized Set<Integer> fans(AccountEndpoints.Account account) {
        Set<Integer> fans = new HashSet<>();
        for (Map.Entry<Integer, Set<Integer>> entry : follows.entrySet()) {
            if (entry.getValue().contains(account.getAccountId())) {
                fans.add(entry.getKey());
            }
        }
        return fans;
    }

    /**
     * When from began to follow to, in seconds since 1970 (a second after the follow before at the
     * least, so follows keep their order); 0 when it does not.
     */
    public synchronized int followedAt(AccountEndpoints.Account from, AccountEndpoints.Account to) {
        return followedAt.getOrDefault(from.getAccountId() + ">" + to.getAccountId(), 0);
    }

    /**
     * Whether fan began to follow owner since owner last looked at the fans.
     */
    public synchronized boolean isNewFan(AccountEndpoints.Account owner, AccountEndpoints.Account fan) {
        return set(newFans, owner.getAccountId()).contains(fan.getAccountId());
    }

    /**
     * owner has looked at the fans: none is new any more.
     */
    public synchronized void fansSeen(AccountEndpoints.Account owner) {
        set(newFans, owner.getAccountId()).clear();
    }

    /**
     * Whether owner has put other on the blacklist.
     */
    public synchronized boolean blocked(AccountEndpoints.Account owner, AccountEndpoints.Account other) {
        return set(blacklists, owner.getAccountId()).contains(other.getAccountId());
    }

    /**
     * other as viewer sees it, with the fields of a Friend.
     */
    private JsonObject friend(AccountEndpoints.Account viewer, AccountEndpoints.Account other) {
        JsonObject friend = new JsonObject();
        friend.addProperty("account_id", other.getAccountId());
        friend.addProperty("nickname", string(other.profile, "nickname"));
        friend.addProperty("remark_name", remarks.getOrDefault(viewer.getAccountId(), new HashMap<>())
                .getOrDefault(other.getAccountId(), ""));
        friend.addProperty("logo_image_addr", string(other.profile, "logo_image_addr"));
        friend.addProperty("sip_username", messages.imAccount(other).sipName);
        friend.addProperty("gender", string(other.profile, "gender"));
        addAgeAndSign(friend, other.profile);
        friend.addProperty("is_noticed", follows(viewer, other) ? 1 : 0);
        friend.addProperty("is_fan", follows(other, viewer) ? 1 : 0);
        return friend;
    }

    private static JsonArray page(List<JsonObject> items, ReplacementServer.Request request) {
        int index = parse(request.query("page_index"), 0);
        int size = parse(request.query("page_size"), items.size());
        JsonArray page = new JsonArray();
        for (int i = index * size; i < items.size() && i < (index + 1) * size; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The sign of the birthday (yyyy-MM-dd) in profile; "" without one.
     */
    static String constellation(JsonObject profile) {
        String birthday = string(profile, "birthday");
        if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "";
        }
        int day = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8));
        int[] firstDays = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
        String[] signs = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
                "天蝎座", "射手座", "摩羯座"};
        String sign = "摩羯座";
        for (int i = 0; i < firstDays.length && day >= firstDays[i]; i++) {
            sign = signs[i];
        }
        return sign;
    }

    /**
     * The age and sign of the birthday in profile, added to user as the client reads them (age,
     * constellation).
     */
    static void addAgeAndSign(JsonObject user, JsonObject profile) {
        user.addProperty("age", age(profile));
        user.addProperty("constellation", constellation(profile));
    }

    /**
     * The age in whole years today of the birthday (yyyy-MM-dd) in profile; 0 without one.
     */
    private static int age(JsonObject profile) {
        String birthday = string(profile, "birthday");
        if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return 0;
        }
        return java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
    }

    /**
     * The name of a city code of the app's city list (its assets/location_code.txt); any other
     * value as it is.
     */
    static String cityName(String code) {
        String[] cities = {"110000", "北京", "310000", "上海", "330100", "杭州", "330200", "宁波", "330300", "温州",
                "440100", "广州", "440300", "深圳", "440400", "珠海", "510100", "成都", "510700", "绵阳"};
        for (int i = 0; i < cities.length; i += 2) {
            if (cities[i].equals(code)) {
                return cities[i + 1];
            }
        }
        return code;
    }

    static String string(JsonObject profile, String name) {
        return profile.has(name) && !profile.get(name).isJsonNull() ? profile.get(name).getAsString() : "";
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }
}
