/*
 * Read-only step of a time line: an int num plus event, time and detail strings, reachable only
 * through getters.
 */
package com.calvidor.app.model;

/**
 * A step of the learning time line.
 */
public class TimeLine {

    private int num;
    private String event;
    private String time;
    private String detail;

    public int getNum() {
        return num;
    }

    public String getEvent() {
        return event;
    }

    public String getTime() {
        return time;
    }

    public String getDetail() {
        return detail;
    }
}
