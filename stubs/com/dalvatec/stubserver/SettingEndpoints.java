// Stub, part of the replacement server: privacy switches, push devices, app updates and the APK file.
package com.dalvatec.stubserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stub (part of the replacement app server), in memory: each account's privacy switches, the push
 * device tokens bound to each account, and the update check with the APK of the newest version.
 * publish() puts a version out; its APK is served at show/v1/update/apk/{version_code}.
 */
public final class SettingEndpoints {

    /**
     * The switches set_config takes, all off for a new account.
     */
    private static final String[] SWITCHES = {"black_switch", "location_switch", "distance_switch",
            "pass_all_push_switch"};

    private final AccountEndpoints accounts;
    private final Map<Integer, JsonObject> configs = new HashMap<>();
    private final Map<Integer, Set<String>> devices = new HashMap<>();
    private Release latest;

    SettingEndpoints(AccountEndpoints accounts) {
        this.accounts = accounts;
    }

    private static final class Release {
        final int versionCode;
        final String versionName;
        final String desc;
        final int forceUpdate;
        final byte[] apk;

        Release(int versionCode, String versionName, String desc, int forceUpdate, byte[] apk) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.desc = desc;
            this.forceUpdate = forceUpdate;
            this.apk = apk;
        }
    }

    void register(ReplacementServer server) {
        server.route("GET", "/show/v1/account/config/get_config", request ->
                config(accounts.requireAccount(request)));
        server.route("POST", "/show/v1/account/config/set_config", request -> {
            JsonObject config = config(accounts.requireAccount(request));
            String name = request.field("switch_name");
            String onOff = request.field("on_off");
            if (!Arrays.asList(SWITCHES).contains(name) || !(onOff.equals("0") || onOff.equals("1"))) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "参数错误");
            }
            config.addProperty(name, Integer.parseInt(onOff));
            return config;
        });
        server.route("POST", "/show/v1/push/device/bind", request -> {
            devices(accounts.requireAccount(request)).add(request.field("device_token"));
            return null;
        });
        server.route("POST", "/show/v1/push/device/unbind", request -> {
            devices(accounts.requireAccount(request)).remove(request.field("device_token"));
            return null;
        });
        server.route("GET", "/show/v1/update/check", request -> {
            int current;
            try {
                current = Integer.parseInt(request.query("version_code"));
            } catch (NumberFormatException e) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "缺少参数 version_code");
            }
            if (latest == null || latest.versionCode <= current) {
                return null;
            }
            JsonObject info = new JsonObject();
            info.addProperty("versionCode", String.valueOf(latest.versionCode));
            info.addProperty("versionName", latest.versionName);
            info.addProperty("desc", latest.desc);
            info.addProperty("forceUpdate", latest.forceUpdate);
            info.addProperty("url", "show/v1/update/apk/" + latest.versionCode);
            return info;
        });
        server.route("GET", "/show/v1/update/apk/{version_code}", request -> {
            if (latest == null || latest.apk == null
                    || !String.valueOf(latest.versionCode).equals(request.path("version_code"))) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "文件不存在");
            }
            return latest.apk;
        });
    }

    /**
     * The push device tokens bound to the account.
     */
    public synchronized Set<String> devices(AccountEndpoints.Account account) {
        return devices.computeIfAbsent(account.getAccountId(), k -> new HashSet<>());
    }

    private JsonObject config(AccountEndpoints.Account account) {
        return configs.computeIfAbsent(account.getAccountId(), k -> {
            JsonObject config = new JsonObject();
            for (String name : SWITCHES) {
                config.addProperty(name, 0);
            }
            return config;
        });
    }

    /**
     * Puts a version out; forceUpdate 1 makes it forced. A null apk leaves the file missing.
     */
    public synchronized void publish(int versionCode, String versionName, String desc, int forceUpdate, byte[] apk) {
        latest = new Release(versionCode, versionName, desc, forceUpdate, apk);
    }
}
