/*
 * Recommended-user record of ints and Strings; implementing Serializable lets it pass through Java
 * serialization, since every field type is serializable.
 */
package com.zaltatro.dalvatec.user.entity;

import java.io.Serializable;

public class UserRecommendInfo implements Serializable {

    public int account_id;
    public String description;
    public int is_fan;
    public int is_noticed;
    public String logo_image_addr;
    public String logo_thumb_image_addr;
    public String nickname;
    public int from_account_id;
    public String sip_username;


    public int itemType;
}
