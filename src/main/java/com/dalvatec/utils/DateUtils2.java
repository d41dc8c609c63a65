/*
 * Turns timestamps into display strings for chat-style lists by comparing them with the current
 * time. formatMessageTime and formatDateShort classify a date through getDayRelation, then use
 * isSameWeek and formatTime to pick a pattern. formatRelativeTime works on its own, from seconds
 * and elapsed time. Every formatter is built per call in the default time zone and locale, so no
 * formatter is shared between threads.
 */
package com.dalvatec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {
    /**
     * One day in milliseconds; 86,400,000 fits in an int, so the int product does not overflow.
     */
    public static long DAY_MILLIS = 86400 * 1000;

    public static enum DayRelation {
        TODAY,
        YESTERDAY,
        OTHER
    }

    /**
     * Measures checkDate against local midnight of currentDate. At or after midnight, including
     * future times, is TODAY; within the 24 hours before it is YESTERDAY; anything older is OTHER.
     * Example: check at 23:00 the day before is 1 hour before midnight, so YESTERDAY.
     */
    public static DayRelation getDayRelation(Date checkDate, Date currentDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String current = format.format(currentDate);
        try {
            // Formatting and re-parsing with the day-only pattern drops the time of day, leaving
            // midnight.
            Date currentDay = format.parse(current);
            if ((currentDay.getTime() - checkDate.getTime()) > 0 && (currentDay.getTime() - checkDate.getTime() <= 86400000L)) {
                return DayRelation.YESTERDAY;
            } else if ((currentDay.getTime() - checkDate.getTime()) <= 0) {
                return DayRelation.TODAY;
            }
            return DayRelation.OTHER;
        } catch (ParseException e) {
            // A parse failure is reported as TODAY rather than thrown.
            return DayRelation.TODAY;
        }
    }

    /**
     * 格式化时间
     *
     * @param unixTime 以秒為單位的時間戳
     */
    public static String formatRelativeTime(long unixTime) {
        //時間戳精確到秒，需要乘以1000轉換爲毫秒
        long currentTime = unixTime * 1000;
        Date date = null;
        String str = "";
        try {
            date = new Date(currentTime);
            Date curDate = new Date(System.currentTimeMillis());
            // 距今經過的毫秒數
            long duration = System.currentTimeMillis() - currentTime;
            // Compares calendar days at local midnight, not elapsed time.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Rounding absorbs days that are an hour short or long across a daylight-saving
            // change, so the quotient is a whole count of calendar days.
            int days = (int) Math.round((dayFormat.parse(dayFormat.format(curDate)).getTime()
                    - dayFormat.parse(dayFormat.format(date)).getTime()) / (double) DAY_MILLIS);
            // Branch order matters, and a future time gives a negative duration, so it lands here.
            // Example: at 01:00, a time 3 hours ago crosses midnight, so days is 1 and the result
            // is 1天前 rather than 3小时前.
            if (duration <= 1000 * 60) {
                str = "刚刚";
            } else if (duration >= 1000 * 60 && duration <= 1000 * 60 * 60) {
                str = duration / 1000 / 60 + "分钟前";
            } else if (duration > 1000 * 60 * 60
                    && duration < 1000 * 60 * 60 * 24 && days == 0) {
                str = duration / 1000 / 60 / 60 + "小时前";
            } else if (days >= 1 && days <= 7 && duration < 1000 * 60 * 60 * 24 * 7) {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("d");
                str = days + "天前";
            } else {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("yy-MM-dd");
                str = simpleDateformat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty if formatting throws.
        return str;
    }

    public static String formatTime(long time, String pattern) {
        SimpleDateFormat dateformat = new SimpleDateFormat(pattern);
        Date date = new Date(time);
        String timeStr = dateformat.format(date);
        return timeStr;
    }

    /**
     * Reads text in the given pattern, or gives null when it does not match.
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Uses Monday-first weeks. A date in another year can still match when the two dates straddle
     * the year boundary and share a WEEK_OF_YEAR number.
     */
    public static boolean isSameWeek(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();

        Calendar calendar = Calendar.getInstance();
        Calendar currCalendar = Calendar.getInstance();

        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        currCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        calendar.setTime(date);
        currCalendar.setTime(currentDate);

        // week1 and week2 hold months, not weeks. They are used only to compare months.
        int week1 = calendar.get(Calendar.MONTH);
        int week2 = currCalendar.get(Calendar.MONTH);
        int calYear=calendar.get(Calendar.YEAR);
        int currYear=currCalendar.get(Calendar.YEAR);
        int year = calYear-currYear;
        if(year ==0){
            // Within one year, the week numbers must match and the months must be at most one
            // apart.
            return calendar.get(Calendar.WEEK_OF_YEAR) == currCalendar.get(Calendar.WEEK_OF_YEAR) && Math.abs(week1 - week2) <= 1;
        }else if(year==1&& week2 ==Calendar.DECEMBER){
            return calendar.get(Calendar.WEEK_OF_YEAR) == currCalendar.get(Calendar.WEEK_OF_YEAR);
        }else if(year==-1&& week1 ==Calendar.DECEMBER && week2 ==Calendar.JANUARY){
            return calendar.get(Calendar.WEEK_OF_YEAR) == currCalendar.get(Calendar.WEEK_OF_YEAR);
        }else {
            return false;
        }
    }


    /**
     * Today shows only the time, yesterday a fixed prefix plus time, the same week the weekday
     * name, and older dates the full date. The OTHER case needs no break because it is last.
     */
    public static String formatMessageTime(long timestamp) {
        String value = null;
        Date today = new Date();
        Date otherDay = new Date(timestamp);
        DayRelation relation = getDayRelation(otherDay,today);
        switch(relation){
            case TODAY:
                value = formatTime(timestamp, "HH:mm");
                break;
            case YESTERDAY:
                value=formatTime(timestamp, "昨天  HH:mm");
                break;
            case OTHER:
                if(isSameWeek(otherDay)){
                    value=formatTime(timestamp, "EEEE HH:mm");
                }else {
                    value=formatTime(timestamp, "yyyy年MM月dd日  HH:mm");
                }
        }
        return value;
    }

    /**
     * Same classification as formatMessageTime, but the time is shown only for today.
     */
    public static String formatDateShort(long timestamp) {
        String value = null;
        Date today = new Date();
        Date otherDay = new Date(timestamp);
        DayRelation relation = getDayRelation(otherDay,today);
        switch(relation){
            case TODAY:
                value = formatTime(timestamp, "HH:mm");
                break;
            case YESTERDAY:
                value=formatTime(timestamp, "昨天");
                break;
            case OTHER:
                if(isSameWeek(otherDay)){
                    value=formatTime(timestamp, "EEEE");
                }else {
                    value=formatTime(timestamp, "yyyy/MM/dd");
                }
        }
        return value;
    }

}
