// Stub, part of the replacement server: app updates and the APK file.
package com.dalvatec.stubserver;

import com.google.gson.JsonObject;

/**
 * Stub (part of the replacement app server): the update check and the APK of the newest version,
 * in memory. publish() puts a version out; its APK is served at show/v1/update/apk/{version_code}.
 */
public final class SettingEndpoints {

    private Release latest;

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
     * Puts a version out; forceUpdate 1 makes it forced. A null apk leaves the file missing.
     */
    public synchronized void publish(int versionCode, String versionName, String desc, int forceUpdate, byte[] apk) {
        latest = new Release(versionCode, versionName, desc, forceUpdate, apk);
    }
}
