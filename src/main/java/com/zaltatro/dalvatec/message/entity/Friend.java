/*
 * Holds one friend's profile fields and orders friends by their first-letter key.
 */
package com.zaltatro.dalvatec.message.entity;

public class Friend implements Comparable {
    public int account_id;
    public String sip_username;
    public int age;
    public String logo_image_addr;
    public String logo_thumb_image_addr;
    public String gender;
    public int is_fan;
    public int is_noticed;
    public int private_chat;
    public String constellation;
    public String nickname;
    public String remark_name;
    public int distance;
    public String description;

    public String letter;   //首字母

    @Override
    public int compareTo(Object another) {
        int lastCompare = 0;
        if (letter != null && another != null) {
            String lhsSortLetters = ((Friend) another).letter;
            lastCompare = lhsSortLetters != null ? letter.compareTo(lhsSortLetters) : -1;
        } else if (letter == null && another != null && ((Friend) another).letter != null) {
            lastCompare = 1;
        }
        return lastCompare;
    }

}
