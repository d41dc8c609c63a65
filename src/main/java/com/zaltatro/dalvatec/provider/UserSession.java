/*
 * Wraps the preference keys that hold the signed-in user's session, profile and gender-match
 * choice behind static accessors. The get* methods for session id, token and user id send the user
 * to the login screen when the value is missing, yet still return the missing value. The peek and
 * OrNull variants read the same keys without any navigation. The gender-match preference is stored
 * as "userId-gender" and is read back only for the matching user id.
 */
package com.zaltatro.dalvatec.provider;

import android.text.TextUtils;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.dalvatec.utils.ToastHelper;

public class UserSession {

    /**
     * 获取用户sessionId
     */
    public static String getSessionId() {
        String sessionId = PreferenceStore.getString("sessionId", null);
        // On a missing or empty id this starts login but still returns null or "", so callers must
        // handle that value themselves.
        if (TextUtils.isEmpty(sessionId)) {
            Navigator.startLoginActivity(ContextHolder.getAppContext());
        }
        return sessionId;
    }

    /**
     * 根据服务端返回的用户性别初始化匹配性别(仅在本地未设置时)
     */
    public static void initGenderFromServer(String u_sex) {
        String localGender = PreferenceStore.getString("choose_gender", null);
        // The check is on the raw key, so a choice saved under any user id, including -1, blocks
        // the server value. "m" is stored as code 2 and "f" as code 1, each with a toast; any
        // other value stores nothing.
        if (localGender == null) {
            if ("m".equals(u_sex)) {
                initChooseGender(2);
            } else if ("f".equals(u_sex)) {
                initChooseGender(1);
            }
        }
    }

    public static String getKugouToken() {
        String kugouToken = PreferenceStore.getString("kugouToken", null);
        if (TextUtils.isEmpty(kugouToken)) {
            Navigator.startLoginActivity(ContextHolder.getAppContext());
        }
        return kugouToken;
    }

    public static void setUserGender(String s) {
        PreferenceStore.putString("user_gender", s);
    }

    /**
     * 获取用户ID
     */
    public static int getUserId() {
        // -1 is the logged-out value. Login is started, and -1 is still returned to the caller.
        int userId = PreferenceStore.getInt("userId", -1);
        if (userId == -1) {
            Navigator.startLoginActivity(ContextHolder.getAppContext());
        }
        return userId;
    }

    /**
     * 不对未登陆状态做处理
     */
    public static int peekUserId() {
        return PreferenceStore.getInt("userId", -1);
    }

    public static String getKugouId() {
        return PreferenceStore.getString("kugouId", null);
    }

    public static String getSessionIdOrNull() {
        return PreferenceStore.getString("sessionId", null);
    }

    public static boolean hasSession() {
        String sessionId = PreferenceStore.getString("sessionId", null);
        return !TextUtils.isEmpty(sessionId);
    }

    /**
     * Same check as hasSession, but a false result also opens the login screen.
     */
    public static boolean requireSession() {
        String sessionId = PreferenceStore.getString("sessionId", null);
        if (TextUtils.isEmpty(sessionId)) {
            Navigator.startLoginActivity(ContextHolder.getAppContext());
            return false;
        } else {
            return true;
        }
    }

    public static void saveLastUserId() {
        // Reads via peekUserId, so -1 is saved when no user is logged in and no login screen is
        // triggered.
        PreferenceStore.putInt("last_userId", peekUserId());
    }

    public static String getNickName() {
        return PreferenceStore.getString("nickName", "");
    }

    public static String getUserIcon() {
        return PreferenceStore.getString("userIcon", "");
    }


    public static String getBindPhone() {
        return PreferenceStore.getString("bind_phone", "");
    }

    public static int getLocalAccountType() {
        // Returns 2 when no account type has been stored yet.
        return PreferenceStore.getInt("local_account_type", 2);
    }

    public static String getSipUsername() {
        return PreferenceStore.getString("sip_username", "");
    }

    public static String getSipPassword() {
        return PreferenceStore.getString("sip_password", "");
    }

    public static int getVideoCount() {
        return PreferenceStore.getInt("videoCount", 0);
    }

    /**
     * 标记为第一次编辑用户信息（完善用户信息时使用）
     */
    public static void markFirstEditUserInfo() {
        PreferenceStore.putBoolean("firstEditUserInfo", true);
    }

    public static void clearFirstEditUserInfo() {
        PreferenceStore.remove("firstEditUserInfo");
    }

    /**
     * 是否第一次编辑用户信息（完善用户信息时使用）
     */
    public static boolean isFirstEditUserInfo() {
        return PreferenceStore.getBoolean("firstEditUserInfo", false);
    }

    /********************* begin 性别匹配相关接口 **********************/
    /**
     * 获取已保存的性别匹配结果(仅本地)
     */
    public static int getSavedGender() {
        String cacheData = PreferenceStore.getString("choose_gender", null);
        if (cacheData != null) {
            // The regex splits on the last hyphen only, so a logged-out value "-1-3" becomes
            // ["-1", "3"], and "1234-2" becomes ["1234", "2"]. A non-numeric part makes parseInt
            // throw NumberFormatException.
            String[] data = cacheData.split("-(?=[^-]*$)");
            if (data.length >= 2) {
                int userId = UserSession.peekUserId();
                // A choice saved by a different user id is ignored, and the method returns 0 as if
                // nothing were saved.
                if (Integer.parseInt(data[0]) == userId) {
                    return Integer.parseInt(data[1]);
                }
            }
        }
        return 0;
    }

    /**
     * 性别匹配(使用编号而非英文字母表示)
     *
     * @param gender 1男 2女 3全部(0按全部处理)
     */
    public static void initChooseGender(int gender) {
        // 0 is stored as 3 ("all"), so getSavedGender returns 0 only when nothing is saved.
        if (gender == 0) {
            gender = 3;
        }
        int userId = UserSession.peekUserId();
        // Keyed with peekUserId, so while logged out the value is saved under -1 and later ignored
        // by getSavedGender for a real user id.
        PreferenceStore.putString("choose_gender", userId + "-" + gender);
        // Codes other than 1, 2 and 3 are still saved, but no toast is shown.
        switch (gender) {
            case 1:
                ToastHelper.showResource(R.string.V110_select_match_male_success);
                break;
            case 2:
                ToastHelper.showResource(R.string.V110_select_match_female_success);
                break;
            case 3:
                ToastHelper.showResource(R.string.V110_select_match_whole_success);
                break;
        }
    }

    /**
     * 获取性别编码(未匹配时为-1, 匹配全部时为0)
     */
    public static int getGenderCode() {
        // Maps the saved code to the request code: 0 (none) becomes -1, 3 (all) becomes 0, and 1
        // and 2 pass through unchanged.
        int gender = UserSession.getSavedGender();
        // 未匹配性别时取-1
        if (gender == 0) {
            gender = -1;
        } else if (gender == 3) {
            gender = 0;
        }
        return gender;
    }

    /********************* end 性别匹配相关接口 **********************/
}
