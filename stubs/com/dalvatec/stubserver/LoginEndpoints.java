// Stub, part of the replacement server: the partner account service (SMS codes, password and captcha, open-platform and token logins) and the app's logins through it, password reset and phone binding.
package com.dalvatec.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stub (part of the replacement server): the partner account service the app signs in through,
 * served under partner/{service}/... (DalvaTecHttpManager.partnerUrl), and the app's own calls
 * that take its answer (show/v1/kugou_login/...), with real state: partner accounts with
 * passwords, SMS codes (readable with sentCode, as no SMS can be sent), image captchas (answer
 * readable with lastCaptchaAnswer), tokens, and the app accounts they are linked to.
 * Error codes the client branches on: 30709 image captcha needed (after a wrong password), 30791
 * slide captcha needed (the same, for an account marked with requireSlideCaptcha), 30768 the
 * phone must be verified (data: the phone), 30733 the phone is already another account's,
 * 10006 an open-platform account that has not registered. It also holds the app's switches
 * (switch/info, set with setSwitch), with the file a switch links to.
 */
public final class LoginEndpoints {

    public static final int CODE_WRONG_CODE = 30702;
    public static final int CODE_WRONG_PASSWORD = 30703;
    public static final int CODE_NO_ACCOUNT = 30704;
    public static final int CODE_BAD_TOKEN = 30705;
    public static final int CODE_CAPTCHA_NEEDED = 30709;
    public static final int CODE_SLIDE_NEEDED = 30791;
    public static final int CODE_PHONE_TAKEN = 30733;
    public static final int CODE_VERIFY_PHONE = 30768;
    public static final int CODE_NOT_REGISTERED = 10006;

    /**
     * A user of the partner service, and the app account it signs in to.
     */
    public static final class PartnerAccount {
        final int userid;
        String username;
        String password;
        String mobile;
        String nickname;
        String pic = "";
        int sex = 2;
        String token;
        int failures;
        boolean verifyPhone;
        boolean slideCaptcha;
        AccountEndpoints.Account app;

        PartnerAccount(int userid) {
            this.userid = userid;
        }

        public int getUserId() {
            return userid;
        }
    }

    private final AccountEndpoints accounts;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, PartnerAccount> partners = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> captchaKeys = new HashMap<>();
    // the devices (mid) told to pass the slide captcha next, and the slide tickets served
    private final Set<String> slideAsked = new HashSet<>();
    private final Set<String> slideTickets = new HashSet<>();
    private final Map<String, PartnerAccount> thirdTokens = new HashMap<>();
    private final Map<String, PartnerAccount> openIds = new HashMap<>();
    private final Map<String, AccountEndpoints.Account> localOpenIds = new HashMap<>();
    private final Map<String, JsonObject> switches = new HashMap<>();
    private final Map<String, byte[]> switchFiles = new HashMap<>();
    private String lastCaptcha;
    private String lastSlideTicket;
    private int nextUserId = 5001;
    private String baseUrl = "";

    LoginEndpoints(AccountEndpoints accounts) {
        this.accounts = accounts;
    }

    void register(ReplacementServer server) {
        baseUrl = server.getBaseUrl();
        // the partner service
        server.route("POST", "partner/verifycode/v4/send_mobile_code", request -> {
            String mobile = request.field("mobile");
            // six digits: the code field of the partner login takes exactly six
            smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            JsonObject data = new JsonObject();
            // 1: the phone has no account yet, the code registers it; 5: it logs in
            data.addProperty("businessid", byMobile(mobile) == null ? 1 : 5);
            return data;
        });
        server.route("POST", "partner/login/v1/login_by_verifycode", request -> {
            String mobile = request.field("mobile");
            takeSmsCode(mobile, request.field("code"));
            PartnerAccount partner = byMobile(mobile);
            if (partner == null) {
                throw new ReplacementServer.ApiError(400, CODE_NO_ACCOUNT, "该手机号未注册");
            }
            partner.verifyPhone = false;
            return userInfo(signIn(partner));
        });
        server.route("POST", "partner/reg/v3/reg_by_mobile_code", request -> {
            String mobile = request.field("mobile");
            if (byMobile(mobile) != null) {
                throw new ReplacementServer.ApiError(400, CODE_PHONE_TAKEN, "该手机号已注册");
            }
            takeSmsCode(mobile, request.field("code"));
            PartnerAccount partner = newPartner(mobile, null);
            partner.mobile = mobile;
            return userInfo(signIn(partner));
        });
        server.route("POST", "partner/login/v6/login_by_pwd", request -> {
            JsonObject body = request.json();
            PartnerAccount partner = byUsername(request.field("username"));
            if (partner.failures > 0 && partner.slideCaptcha) {
                // the slide page's ticket comes back under the key "ThirdCode"
                String ticket = body.has("verifycode") ? body.get("verifycode").getAsString() : null;
                if (!body.has("verifykey") || !"ThirdCode".equals(body.get("verifykey").getAsString())
                        || ticket == null || !slideTickets.remove(ticket)) {
                    slideAsked.add(body.has("mid") ? body.get("mid").getAsString() : "");
                    throw new ReplacementServer.ApiError(400, CODE_SLIDE_NEEDED, "请完成滑动验证");
                }
            } else if (partner.failures > 0) {
                // after a wrong password the next try needs the captcha's answer
                String key = body.has("verifykey") ? body.get("verifykey").getAsString() : null;
                String answer = key == null ? null : captchas.remove(key);
                if (answer == null || !body.has("verifycode") || !answer.equals(body.get("verifycode").getAsString())) {
                    throw new ReplacementServer.ApiError(400, CODE_CAPTCHA_NEEDED, "请输入验证码");
                }
            }
            if (!request.field("pwd").equals(partner.password)) {
                partner.failures++;
                throw new ReplacementServer.ApiError(400, CODE_WRONG_PASSWORD, "账号或密码错误");
            }
            partner.failures = 0;
            if (partner.verifyPhone) {
                throw new ReplacementServer.ApiError(400, CODE_VERIFY_PHONE, "请验证手机号", partner.mobile);
            }
            return userInfo(signIn(partner));
        });
        server.route("GET", "partner/verifycode/v2/get_img_code_ex", request -> {
            String mid = request.query("mid") == null ? "" : request.query("mid");
            String ticket = UUID.randomUUID().toString().replace("-", "");
            JsonObject data = new JsonObject();
            if (slideAsked.remove(mid)) {
                // the slide page reports this ticket when the slide is done
                slideTickets.add(ticket);
                lastSlideTicket = ticket;
                data.addProperty("verifykey", ticket);
                data.addProperty("url", "http://" + request.header("Host") + "/partner/verifycode/slide?ticket=" + ticket);
                return data;
            }
            // the device keeps its captcha's key while each new image replaces the answer, as the
            // login page sends the first image's key with every answer
            String key = captchaKeys.computeIfAbsent(mid, m -> ticket);
            data.addProperty("verifykey", key);
            String answer = String.format("%04d", random.nextInt(10000));
            captchas.put(key, answer);
            lastCaptcha = key;
            // no url: the client shows an image captcha, not the slide page
            data.addProperty("verifycode", captchaImage(answer));
            return data;
        });
        server.route("POST", "partner/userinfo/get_user_info", request -> {
            PartnerAccount partner = byToken(request.json());
            JsonObject data = userInfo(partner);
            data.addProperty("login_mobile", partner.mobile == null ? "" : partner.mobile);
            return data;
        });
        server.route("POST", "partner/token/v1/get_third_token", request -> {
            PartnerAccount partner = partners.get(request.json().get("userid").getAsInt());
            if (partner == null || partner.token == null || !partner.token.equals(request.field("access_token"))) {
                throw new ReplacementServer.ApiError(401, CODE_BAD_TOKEN, "登录已过期");
            }
            String thirdToken = UUID.randomUUID().toString().replace("-", "");
            thirdTokens.put(thirdToken, partner);
            JsonObject data = new JsonObject();
            data.addProperty("third_token", thirdToken);
            data.addProperty("userid", partner.userid);
            return data;
        });
        server.route("POST", "partner/login/v1/login_by_token", request -> {
            PartnerAccount partner = thirdTokens.remove(request.field("third_token"));
            if (partner == null || partner.userid != request.json().get("userid").getAsInt()) {
                throw new ReplacementServer.ApiError(401, CODE_BAD_TOKEN, "登录已过期");
            }
            return userInfo(signIn(partner));
        });
        server.route("POST", "partner/login/v1/login_by_openplat", request -> {
            String openKey = request.field("partnerid") + ":" + request.field("openid");
            request.field("access_token");
            PartnerAccount partner = openIds.get(openKey);
            if (partner == null) {
                partner = newPartner(null, null);
                openIds.put(openKey, partner);
            }
            return userInfo(signIn(partner));
        });
        server.route("POST", "partner/update/v2/update_login_mobile", request -> {
            PartnerAccount partner = byToken(request.json());
            String mobile = request.field("mobile");
            PartnerAccount owner = byMobile(mobile);
            if (owner != null && owner != partner) {
                throw new ReplacementServer.ApiError(400, CODE_PHONE_TAKEN, "该手机号已被其他账号使用");
            }
            takeSmsCode(mobile, request.field("code"));
            partner.mobile = mobile;
            return AccountEndpoints.result("success");
        });

        // the app's logins with the partner service's answer
        server.route("POST", "/show/v1/kugou_login/phone", request -> {
            PartnerAccount partner = byToken(new JsonParser().parse(request.field("kugou_info")).getAsJsonObject());
            if (!request.field("contact").equals(partner.mobile)) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "手机号不一致");
            }
            return appLogin(partner, 2);
        });
        server.route("POST", "/show/v1/kugou_login/token", request -> {
            JsonObject body = request.json();
            JsonObject info = new JsonObject();
            info.addProperty("userid", Integer.parseInt(request.field("kugou_id")));
            info.add("token", body.get("kugou_token"));
            PartnerAccount partner = byToken(info);
            if (body.has("nickname") && !body.get("nickname").isJsonNull() && partner.app == null) {
                partner.nickname = body.get("nickname").getAsString();
            }
            return appLogin(partner, 1);
        });
        server.route("POST", "/show/v1/kugou_login/oauth", request -> {
            PartnerAccount partner = byToken(new JsonParser().parse(request.field("kugou_info")).getAsJsonObject());
            JsonObject body = request.json();
            if (partner.app == null) {
                if (body.has("nickname") && !body.get("nickname").isJsonNull()) {
                    partner.nickname = body.get("nickname").getAsString();
                }
                if (body.has("logo_image_addr") && !body.get("logo_image_addr").isJsonNull()) {
                    partner.pic = body.get("logo_image_addr").getAsString();
                }
                if (body.has("sex") && !body.get("sex").isJsonNull()) {
                    partner.sex = "m".equals(body.get("sex").getAsString()) ? 1 : 0;
                }
            }
            return appLogin(partner, body.get("login_type").getAsInt());
        });
        server.route("POST", "/show/v1/login/oauth", request -> {
            AccountEndpoints.Account account = localOpenIds.get(request.json().get("login_type") + ":" + request.field("openid"));
            if (account == null) {
                throw new ReplacementServer.ApiError(400, CODE_NOT_REGISTERED, "账号未注册");
            }
            return accounts.loginInfo(account);
        });
        server.route("POST", "/show/v1/registration/oauth", request -> {
            String key = request.json().get("login_type") + ":" + request.field("openid");
            AccountEndpoints.Account account = localOpenIds.get(key);
            if (account == null) {
                account = accounts.create(null, null);
                copy(request.json(), account.profile, "nickname", "gender", "logo_image_addr");
                localOpenIds.put(key, account);
            }
            return accounts.loginInfo(account);
        });
        server.route("POST", "/show/v1/account/password/reset", request -> {
            String contact = request.field("contact");
            AccountEndpoints.Account account = accounts.byContact(contact);
            if (account == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "该手机号未注册");
            }
            accounts.takeCode(contact, request.field("check_code"));
            account.password = request.field("new_password");
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/account/tel/bind", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            String contact = request.field("contact");
            AccountEndpoints.Account owner = accounts.byContact(contact);
            if (owner != null && owner != self) {
                throw new ReplacementServer.ApiError(400, CODE_PHONE_TAKEN, "该手机号已被其他账号使用");
            }
            accounts.takeCode(contact, request.field("check_code"));
            accounts.bindContact(self, contact);
            JsonObject body = request.json();
            if (body.has("password") && !body.get("password").isJsonNull()) {
                self.password = body.get("password").getAsString();
            }
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/account/tel/unbind", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            String contact = request.field("contact");
            if (!contact.equals(self.contact)) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "该手机号未绑定此账号");
            }
            accounts.takeCode(contact, request.field("check_code"));
            accounts.unbindContact(self);
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/kugou_account/bind/tel", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            JsonObject info = new JsonObject();
            info.addProperty("userid", Integer.parseInt(request.field("kugou_id")));
            info.add("token", request.json().get("kugou_token"));
            PartnerAccount partner = byToken(info);
            String contact = request.field("contact");
            if (partner.app != self || !contact.equals(partner.mobile)) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "手机号未验证");
            }
            accounts.bindContact(self, contact);
            return AccountEndpoints.result("success");
        });
        // find the old account: the partner account signed in here moves to the account that
        // signed in with WeChat (login_type 5) under target_openid
        server.route("POST", "/show/v1/kugou_account/change/kugou_bind", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            AccountEndpoints.Account old = localOpenIds.get("5:" + request.field("target_openid"));
            if (old == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "没有找到原账号");
            }
            for (PartnerAccount partner : partners.values()) {
                if (partner.app == self) {
                    partner.app = old;
                }
            }
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/switch/info", request -> {
            JsonObject status = switches.get(request.query("name"));
            if (status == null) {
                status = new JsonObject();
                status.addProperty("status", 1);
            }
            JsonObject data = new JsonObject();
            data.add(request.query("name"), status);
            return data;
        });
        server.route("GET", "/show/v1/switch/file/{name}", request -> {
            byte[] file = switchFiles.get(request.path("name"));
            if (file == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "文件不存在");
            }
            return file;
        });
    }

    /**
     * Sets the switch name (switch/info; a switch not set answers status 1): its status, the
     * description shown when it is off (null: none), and a file served as its link_url (null: none).
     */
    public synchronized void setSwitch(String name, int status, String description, byte[] file) {
        JsonObject info = new JsonObject();
        info.addProperty("status", status);
        if (description != null) {
            info.addProperty("description", description);
        }
        if (file != null) {
            switchFiles.put(name, file);
            info.addProperty("link_url", baseUrl + "show/v1/switch/file/" + name);
        }
        switches.put(name, info);
    }

    /**
     * A partner account with a password, as one made on the partner's own app.
     */
    public synchronized PartnerAccount addPartner(String username, String password, String mobile) {
        PartnerAccount partner = newPartner(mobile, username);
        partner.password = password;
        partner.mobile = mobile;
        return partner;
    }

    /**
     * The partner account asks its next password login to verify its phone first.
     */
    public synchronized void requirePhoneVerify(String username) throws ReplacementServer.ApiError {
        byUsername(username).verifyPhone = true;
    }

    /**
     * The partner account's captcha, when one is needed, is the slide page instead of the image.
     */
    public synchronized void requireSlideCaptcha(String username) throws ReplacementServer.ApiError {
        byUsername(username).slideCaptcha = true;
    }

    /**
     * The ticket the slide page served last reports once the user has slid it.
     */
    public synchronized String lastSlideTicket() {
        return lastSlideTicket;
    }

    /**
     * The SMS code last sent to mobile by the partner service.
     */
    public synchronized String sentCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * The answer of the captcha image served last, as the user would read it.
     */
    public synchronized String lastCaptchaAnswer() {
        return lastCaptcha == null ? null : captchas.get(lastCaptcha);
    }

    /**
     * A token the sibling app holds for this partner account, as its signed-in user.
     */
    public synchronized String signInOnSiblingApp(PartnerAccount partner) {
        return signIn(partner).token;
    }

    private PartnerAccount newPartner(String mobile, String username) {
        PartnerAccount partner = new PartnerAccount(nextUserId++);
        partner.username = username != null ? username : (mobile != null ? mobile : "kg" + partner.userid);
        partner.nickname = partner.username;
        partners.put(partner.userid, partner);
        return partner;
    }

    private PartnerAccount signIn(PartnerAccount partner) {
        partner.token = UUID.randomUUID().toString().replace("-", "");
        return partner;
    }

    private PartnerAccount byMobile(String mobile) {
        for (PartnerAccount partner : partners.values()) {
            if (mobile.equals(partner.mobile)) {
                return partner;
            }
        }
        return null;
    }

    private PartnerAccount byUsername(String username) throws ReplacementServer.ApiError {
        for (PartnerAccount partner : partners.values()) {
            if (username.equals(partner.username) || username.equals(partner.mobile)) {
                return partner;
            }
        }
        throw new ReplacementServer.ApiError(400, CODE_WRONG_PASSWORD, "账号或密码错误");
    }

    /**
     * The partner account of {userid, token}; a wrong token answers 30705.
     */
    private PartnerAccount byToken(JsonObject info) throws ReplacementServer.ApiError {
        PartnerAccount partner = info.has("userid") ? partners.get(info.get("userid").getAsInt()) : null;
        if (partner == null || partner.token == null || !info.has("token") || info.get("token").isJsonNull()
                || !partner.token.equals(info.get("token").getAsString())) {
            throw new ReplacementServer.ApiError(401, CODE_BAD_TOKEN, "登录已过期");
        }
        return partner;
    }

    private void takeSmsCode(String mobile, String code) throws ReplacementServer.ApiError {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            throw new ReplacementServer.ApiError(400, CODE_WRONG_CODE, "验证码错误");
        }
        smsCodes.remove(mobile);
    }

    /**
     * The app session of a partner account, its app account made on its first sign-in; the
     * account's type is the way it signed in (1 account or token, 2 phone, 3 QQ, 5 WeChat).
     */
    private JsonObject appLogin(PartnerAccount partner, int type) {
        if (partner.app == null) {
            partner.app = accounts.create(null, null);
            partner.app.profile.addProperty("nickname", partner.nickname);
            partner.app.profile.addProperty("logo_image_addr", partner.pic);
            if (partner.sex != 2) {
                partner.app.profile.addProperty("gender", partner.sex == 1 ? "m" : "f");
            }
        }
        partner.app.profile.addProperty("local_account_type", type);
        if (type == 3 || type == 5) {
            // the name the account goes by on QQ or WeChat, which the account page shows
            partner.app.profile.addProperty("open_nickname", partner.nickname);
        }
        partner.app.profile.addProperty("kugou_id", String.valueOf(partner.userid));
        partner.app.profile.addProperty("kugou_phone", partner.mobile == null ? "" : partner.mobile);
        if (partner.mobile != null && accounts.byContact(partner.mobile) == null) {
            accounts.bindContact(partner.app, partner.mobile);
        }
        JsonObject data = accounts.loginInfo(partner.app);
        data.addProperty("kugou_token", partner.token);
        return data;
    }

    private static JsonObject userInfo(PartnerAccount partner) {
        JsonObject data = new JsonObject();
        data.addProperty("userid", partner.userid);
        data.addProperty("token", partner.token);
        data.addProperty("username", partner.username);
        data.addProperty("nickname", partner.nickname);
        data.addProperty("pic", partner.pic);
        data.addProperty("sex", partner.sex);
        return data;
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields) {
            if (from.has(field) && !from.get(field).isJsonNull()) {
                to.add(field, from.get(field));
            }
        }
    }

    /**
     * The captcha as the client shows it: a PNG of the digits, Base64.
     */
    private static String captchaImage(String answer) {
        BufferedImage image = new BufferedImage(96, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        // seven-segment digits: no font is needed on the host
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        for (int i = 0; i < answer.length(); i++) {
            int on = segments[answer.charAt(i) - '0'];
            int x = 10 + i * 21;
            int[][] bars = {{x + 2, 4, 12, 3}, {x + 13, 6, 3, 12}, {x + 13, 19, 3, 12}, {x + 2, 30, 12, 3},
                    {x, 19, 3, 12}, {x, 6, 3, 12}, {x + 2, 17, 12, 3}};
            for (int bar = 0; bar < 7; bar++) {
                if ((on & (1 << bar)) != 0) {
                    g.fillRect(bars[bar][0], bars[bar][1], bars[bar][2], bars[bar][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
