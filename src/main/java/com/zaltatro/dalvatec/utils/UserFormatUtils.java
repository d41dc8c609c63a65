package com.zaltatro.dalvatec.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;

import java.util.Locale;

/**
 * Display forms of a user's profile fields: gender, age, body and distance.
 */
public class UserFormatUtils {

    /**
     * Both ways between the stored code and the shown word: "m" and "男", "f" and "女". Anything
     * else comes back unchanged.
     */
    public static String convertGender(String gender) {
        if ("m".equals(gender)) {
            return "男";
        } else if ("f".equals(gender)) {
            return "女";
        } else if ("男".equals(gender)) {
            return "m";
        } else if ("女".equals(gender)) {
            return "f";
        }
        return gender;
    }

    public static String formatAge(int age) {
        return age + "岁";
    }

    /**
     * Weight and height joined by " | "; an empty part is left out, so both empty give "".
     */
    public static String formatBodyInfo(String weight, String height) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(weight)) {
            builder.append(weight);
        }
        if (!TextUtils.isEmpty(height)) {
            if (builder.length() > 0) {
                builder.append(" | ");
            }
            builder.append(height);
        }
        return builder.toString();
    }

    /**
     * Meters below 1000 as "850m", farther as kilometers with one decimal, e.g. "1.2km".
     */
    public static String formatDistance(double meters) {
        if (meters < 1000) {
            return (int) meters + "m";
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000);
    }

    /**
     * Icon for the gender code: "m" the male one, any other code the female one.
     */
    public static int getGenderIcon(String gender) {
        return "m".equals(gender) ? R.drawable.homepage_lable_icon_male : R.drawable.homepage_lable_icon_female;
    }

    /**
     * The user's avatar: the thumbnail when there is one, else the full picture; null without
     * either.
     */
    public static Uri getAvatarUri(FindVideoInfo user) {
        String avatar = !TextUtils.isEmpty(user.logo_thumb_image_addr) ? user.logo_thumb_image_addr : user.logo_image_addr;
        return TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar);
    }
}
