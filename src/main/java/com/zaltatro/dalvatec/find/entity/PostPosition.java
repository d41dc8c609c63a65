/*
 * Location request payload: city, city code, coordinates and the north_south and east_west
 * strings, on top of PostJson.
 */
package com.zaltatro.dalvatec.find.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class PostPosition extends PostJson {
    public String city;
    public double longitude;
    public double latitude;
    public String city_code;
    public String north_south;
    public String east_west;
    public int is_start;//是否启动
}
