/*
 * Plain holder for profile fields to replace; all are strings except photo_list, and photoUrl and
 * photoPath sit beside that list.
 */
package com.zaltatro.dalvatec.home.entity;

import java.util.ArrayList;

public class ReplaceUserInfo {

    public String nickname;
    public String gender;
    public String birthday;
    public String location;
    public String weight;
    public String length;
    public String from_city;
    public String career;
    public String hobbys;
    public String tags;
    public String photoUrl;
    public String description;
    public String photoPath;
    public ArrayList<String> photo_list;

}
