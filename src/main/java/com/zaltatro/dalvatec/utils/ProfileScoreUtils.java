/*
 * Scores a user info object by building one boolean per profile part and counting the true ones.
 * Null info scores 0.
 */
package com.zaltatro.dalvatec.utils;

import android.text.TextUtils;

import com.zaltatro.dalvatec.user.entity.LabelList;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;

/**
 * 资料完整度: 头像, 昵称, 签名, 生日, 所在地, 家乡, 身高, 体重, 职业, 标签, 兴趣和照片各占一份,
 * 结果是已填份数的百分比(向下取整), 例如 12 项填了 8 项是 66。
 */
public class ProfileScoreUtils {

    public static int computeScore(ResultUserInfo.data info) {
        if (info == null) {
            return 0;
        }
        // The avatar counts if either the full or the thumbnail address is set. List parts need a
        // list that is non-null and non-empty.
        boolean[] filled = {
                !TextUtils.isEmpty(info.getLogo_image_addr()) || !TextUtils.isEmpty(info.getLogo_thumb_image_addr()),
                !TextUtils.isEmpty(info.getNickname()),
                !TextUtils.isEmpty(info.getDescription()),
                !TextUtils.isEmpty(info.getBirthday()),
                !TextUtils.isEmpty(info.getLocation()),
                !TextUtils.isEmpty(info.from_city),
                !TextUtils.isEmpty(info.height),
                !TextUtils.isEmpty(info.weight),
                !TextUtils.isEmpty(info.career),
                info.tag_list != null && info.tag_list.tags != null && !info.tag_list.tags.isEmpty(),
                hasHobby(info),
                info.photos_list != null && !info.photos_list.isEmpty()};
        int count = 0;
        for (boolean field : filled) {
            count += field ? 1 : 0;
        }
        // Multiplying before dividing keeps precision: 5 parts give 500 / 12 = 41, while 5 / 12 *
        // 100 would give 0. The divisor is the array length, so adding a part rescales every
        // score.
        return count * 100 / filled.length;
    }

    /**
     * The user info carries every hobby category; the part counts once one holds a pick.
     */
    private static boolean hasHobby(ResultUserInfo.data info) {
        if (info.hobby_list != null) {
            for (LabelList hobby : info.hobby_list) {
                // Returns at the first category holding a tag. A null hobby_list, or categories
                // whose tags are null or empty, give false.
                if (hobby.tags != null && !hobby.tags.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }
}
