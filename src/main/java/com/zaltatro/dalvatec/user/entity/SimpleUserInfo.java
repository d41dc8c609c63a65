/*
 * Adds a short user profile to PostJson: name, location, gender, age, birthday, avatar addresses,
 * description and a user id.
 */
package com.zaltatro.dalvatec.user.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class SimpleUserInfo extends PostJson {
    public String nickname;
    public String location;
    public String gender;
    public int age;
    public String birthday;
    public String location_name;
    public String logo_image_addr;
    public String logo_thumb_image_addr;
    public String description;
    public int user_id;
}
