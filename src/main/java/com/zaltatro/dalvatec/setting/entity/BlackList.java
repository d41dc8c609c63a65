/*
 * Plain public-field record for one blocked user; BlackListFragment shows its avatar and remark
 * name or nickname, and uses account_id to unblock.
 */
package com.zaltatro.dalvatec.setting.entity;

public class BlackList {
    public int account_id;
    public String nickname;
    public String logo_image_addr;
    public String logo_thumb_image_addr;
    public String constellation;
    public String gender;
    public int age;
    public int distance;
    public String description;
    public String sip_username;
    public int is_fan;
    public String remark_name;
    public String height;
    public String weight;
    public String location_name;
    public int is_noticed;
}
