/*
 * Filters dates by a set of weekday numbers and a start/end hour pair, both held as string arrays
 * and parsed on each call.
 */
package com.calvidor.app.model;

public class DateSettingFilter {
    private String[] week;
    private String[] time;

    /* week初始为 0 , 周日 */
    public boolean dayIsActive(int dayOfWeek) {
        // Shifts a 1-based day onto the 0-based week values: input 1 becomes 0 and matches "0"; a
        // null or empty week lets every day pass.
        dayOfWeek -= 1;
        if (week == null || week.length <= 0) {
            return true;
        }
        for (int i = 0; i < week.length; i++) {
            if (Integer.valueOf(week[i]) == dayOfWeek) {
                return true;
            }
        }
        return false;
    }

    /* 未设置时间时默认为 7 点 */
    public int getStartHour() {
        int start_hour = 7;
        // The array is read only when it has exactly two elements; any other length makes both
        // hours fall back to 7.
        if (time != null && time.length == 2) {
            start_hour = Integer.valueOf(time[0]);
        }
        return start_hour;
    }

    public int getEndHour() {
        int end_hour = 7;
        if (time != null && time.length == 2) {
            end_hour = Integer.valueOf(time[1]);
        }
        return end_hour;
    }

    public String[] getWeek() {
        return week;
    }

    public void setWeek(String[] week) {
        this.week = week;
    }

    public String[] getTime() {
        return time;
    }

    public void setTime(String[] time) {
        this.time = time;
    }
}
