/*
 * Training field model extending Model for its id and JSON round trips. It keeps the coordinates
 * as strings, the distance as a double, good and bad tags as comma-separated strings, and two
 * coach counts. All of them have getters and setters.
 */
package com.calvidor.app.model;

/**
 * A training field. Tags are comma-separated; c1 and c2 count its coaches for each licence.
 */
public class TrainField extends Model {

    /**
     * Typed shortcut for Model.parseObject with TrainField.class.
     */
    public static TrainField parseObject(String json) {
        // Null or empty text yields null.
        return Model.parseObject(json, TrainField.class);
    }

    private String name;
    private String address;
    /**
     * Kept as strings, unlike the doubles in Hospital and LngLat, so callers have to parse them
     * before doing any distance arithmetic.
     */
    private String latitude;
    private String longitude;
    private double distance;
    /**
     * Each tag list stays one string; splitting is left to callers, so "a,b" only becomes two tags
     * after a split on commas.
     */
    private String good_tags;
    private String bad_tags;
    /**
     * Coach counts for each licence, which are 0 when absent.
     */
    private int c1;
    private int c2;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getGood_tags() {
        return good_tags;
    }

    public void setGood_tags(String good_tags) {
        this.good_tags = good_tags;
    }

    public String getBad_tags() {
        return bad_tags;
    }

    public void setBad_tags(String bad_tags) {
        this.bad_tags = bad_tags;
    }

    public int getC1() {
        return c1;
    }

    public void setC1(int c1) {
        this.c1 = c1;
    }

    public int getC2() {
        return c2;
    }

    public void setC2(int c2) {
        this.c2 = c2;
    }
}
