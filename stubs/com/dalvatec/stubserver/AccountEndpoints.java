// Stub, part of the replacement server: accounts, sessions and user info.
package com.dalvatec.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stub (part of the replacement app server): accounts, sessions and user info, in memory.
 * Phone registration with a code from checking/sendcode/tel (the code is kept here, as no SMS can
 * be sent: sentCode), login by phone and password, logout, and the account pages.
 */
public final class AccountEndpoints {

    public static final int CODE_WRONG_CHECK_CODE = 10002;
    public static final int CODE_CONTACT_TAKEN = 10003;
    public static final int CODE_WRONG_PASSWORD = 10005;

    /**
     * The profile fields an account can change with POST /show/v1/account/{account_id}.
     */
    private static final String[] PROFILE_FIELDS = {"nickname", "gender", "birthday", "description", "weight",
            "height", "career", "location", "from_city", "logo_image_addr", "logo_thumb_image_addr",
            "logo_image_hash", "tags", "hobbys"};

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> byContact = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> checkCodes = new ConcurrentHashMap<>();
    private int nextAccountId = 1001;
    private UserEndpoints users;

    /**
     * One user: the login data and the profile as the client reads it.
     */
    public static final class Account {
        final int accountId;
        String contact;
        String password;
        final JsonObject profile = new JsonObject();

        Account(int accountId, String contact, String password) {
            this.accountId = accountId;
            this.contact = contact;
            this.password = password;
            profile.addProperty("account_id", accountId);
            profile.addProperty("nickname", "");
            // one registered with a phone number is a phone account (2)
            profile.addProperty("local_account_type", contact == null ? 1 : 2);
            // the account pages read the photo list of every account, empty until photos/add
            profile.add("photos_list", new com.google.gson.JsonArray());
        }

        public int getAccountId() {
            return accountId;
        }
    }

    void register(ReplacementServer server) {
        users = server.getUsers();
        server.route("POST", "show/v1/checking/sendcode/tel", request -> {
            // four digits: the code fields of the client take exactly four
            String code = String.format("%04d", random.nextInt(10000));
            checkCodes.put(request.field("contact"), code);
            return null;
        });
        server.route("POST", "/show/v1/registration/tel", request -> {
            String contact = request.field("contact");
            if (byContact.containsKey(contact)) {
                throw new ReplacementServer.ApiError(400, CODE_CONTACT_TAKEN, "该手机号已注册");
            }
            takeCode(contact, request.field("check_code"));
            return loginInfo(create(contact, request.field("password")));
        });
        server.route("POST", "/show/v1/login/local", request -> {
            Account account = byContact.get(request.field("contact"));
            if (account == null || !request.field("password").equals(account.password)) {
                throw new ReplacementServer.ApiError(400, CODE_WRONG_PASSWORD, "账号或密码错误");
            }
            return loginInfo(account);
        });
        server.route("POST", "/show/v1/logout", request -> {
            requireAccount(request);
            sessions.remove(request.header("X-Session-ID"));
            return result("success");
        });
        server.route("GET", "/show/v1/account/{account_id}", request -> {
            Account self = requireAccount(request);
            return userInfo(self, account(request.path("account_id")));
        });
        server.route("GET", "/show/v1/account/view_user/{account_id}", request -> {
            Account self = requireAccount(request);
            return userInfo(self, account(request.path("account_id")));
        });
        server.route("POST", "/show/v1/account/{account_id}", request -> {
            Account self = requireAccount(request);
            if (self != account(request.path("account_id"))) {
                throw new ReplacementServer.ApiError(403, ReplacementServer.CODE_BAD_REQUEST, "只能修改自己的资料");
            }
            JsonObject changes = request.json();
            for (String field : PROFILE_FIELDS) {
                JsonElement value = changes.get(field);
                if (value != null && !value.isJsonNull()) {
                    self.profile.add(field, value);
                }
            }
            return self.profile;
        });
    }

    /**
     * A new account; contact may be null for one that signs in through another service only.
     */
    Account create(String contact, String password) {
        Account account = new Account(nextAccountId++, contact, password);
        accounts.put(account.accountId, account);
        if (contact != null) {
            byContact.put(contact, account);
        }
        return account;
    }

    /**
     * The account's phone becomes contact (it logs in with it from then on).
     */
    void bindContact(Account account, String contact) {
        if (account.contact != null) {
            byContact.remove(account.contact);
        }
        account.contact = contact;
        byContact.put(contact, account);
    }

    /**
     * The account keeps no phone (it signs in through another service only from then on).
     */
    void unbindContact(Account account) {
        if (account.contact != null) {
            byContact.remove(account.contact);
        }
        account.contact = null;
    }

    Account byContact(String contact) {
        return contact == null ? null : byContact.get(contact);
    }

    /**
     * Checks the code sent to contact and uses it up; a wrong or missing one answers 10002.
     */
    void takeCode(String contact, String code) throws ReplacementServer.ApiError {
        String sent = checkCodes.get(contact);
        if (sent == null || !sent.equals(code)) {
            throw new ReplacementServer.ApiError(400, CODE_WRONG_CHECK_CODE, "验证码错误");
        }
        checkCodes.remove(contact);
    }

    /**
     * The code last sent to contact, as the user would read it from the SMS.
     */
    public String sentCode(String contact) {
        return checkCodes.get(contact);
    }

    /**
     * The account of the request's X-Session-ID; an unknown or missing session answers 10101.
     */
    public Account requireAccount(ReplacementServer.Request request) throws ReplacementServer.ApiError {
        String sessionId = request.header("X-Session-ID");
        Integer accountId = sessionId == null ? null : sessions.get(sessionId);
        if (accountId == null) {
            throw new ReplacementServer.ApiError(401, ReplacementServer.CODE_SESSION_INVALID, "登录已失效，请重新登录");
        }
        return accounts.get(accountId);
    }

    /**
     * The account of an id path segment; an unknown one answers 10004.
     */
    public Account account(String accountId) throws ReplacementServer.ApiError {
        Account account = null;
        try {
            account = accounts.get(Integer.parseInt(accountId));
        } catch (NumberFormatException e) {
            // not an id: no such account
        }
        if (account == null) {
            throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "用户不存在");
        }
        return account;
    }

    /**
     * Every account, in the order they registered.
     */
    public java.util.List<Account> all() {
        java.util.List<Account> all = new java.util.ArrayList<>(accounts.values());
        all.sort((a, b) -> Integer.compare(a.accountId, b.accountId));
        return all;
    }

    /**
     * {"result": value}, the data of the action endpoints.
     */
    static JsonObject result(String value) {
        JsonObject result = new JsonObject();
        result.addProperty("result", value);
        return result;
    }

    JsonObject loginInfo(Account account) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, account.accountId);
        JsonObject accountInfo = account.profile.deepCopy();
        accountInfo.addProperty("contact", account.contact);
        accountInfo.addProperty("user_name", account.contact);
        JsonObject data = new JsonObject();
        data.addProperty("session_id", sessionId);
        data.addProperty("user_id", account.accountId);
        data.add("account_info", accountInfo);
        return data;
    }

    private JsonObject userInfo(Account viewer, Account account) {
        JsonObject info = account.profile.deepCopy();
        if (viewer == account) {
            info.addProperty("contact", account.contact);
        }
        users.addRelations(viewer, account, info);
        RelationEndpoints.addAgeAndSign(info, account.profile);
        info.addProperty("location_name", RelationEndpoints.cityName(RelationEndpoints.string(account.profile, "location")));
        info.addProperty("from_city_name", RelationEndpoints.cityName(RelationEndpoints.string(account.profile, "from_city")));
        info.addProperty("info_score", infoScore(info));
        return info;
    }

    /**
     * The completeness of a user info as the app's editor counts it: avatar, nickname,
     * description, birthday, location, home town, height, weight, career, labels, hobbies and
     * photos are one part each, and the score is the percentage of the parts filled, rounded down.
     */
    static int infoScore(JsonObject info) {
        int filled = RelationEndpoints.string(info, "logo_image_addr").isEmpty()
                && RelationEndpoints.string(info, "logo_thumb_image_addr").isEmpty() ? 0 : 1;
        // hobbys: the account's picks, so the hobby part counts once a category holds one
        for (String field : new String[]{"nickname", "description", "birthday", "location", "from_city", "height",
                "weight", "career", "hobbys"}) {
            filled += RelationEndpoints.string(info, field).isEmpty() ? 0 : 1;
        }
        filled += info.getAsJsonObject("tag_list").getAsJsonArray("tags").size() > 0 ? 1 : 0;
        filled += info.getAsJsonArray("photos_list").size() > 0 ? 1 : 0;
        return filled * 100 / 12;
    }
}
