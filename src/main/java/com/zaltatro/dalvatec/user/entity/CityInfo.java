/*
 * Province entry with its nested city list; both toString methods return just the name, so
 * displays show plain names.
 */
package com.zaltatro.dalvatec.user.entity;

import java.util.List;

public class CityInfo {
    public String province;
    public List<Cities> cities;
    public int province_code;

    @Override
    public String toString() {
        return province;
    }

    public static class Cities {
        public String city;
        public int city_code;

        @Override
        public String toString() {
            return city;
        }
    }
}
