/*
 * Flat profile payload where every field is a String except photos, so tags, hobbies, weight and
 * height all travel as text; it does not extend PostJson.
 */
package com.zaltatro.dalvatec.user.entity;

import java.util.ArrayList;

public class PostUserInfo {
    public String birthday;
    public String gender;
    public String weight;
    public String height;
    public String career;
    public String description;
    public String logo_thumb_image_addr;
    public String logo_image_addr;
    public ArrayList<String> photos;
    public String tags;
    public String hobbys;
    public String from_city;
    public String location;
    public String nickname;
    public String logo_image_hash;
}
