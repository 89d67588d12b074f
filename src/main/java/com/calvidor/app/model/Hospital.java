/*
 * Holds a hospital's name and address, which have only getters, and its coordinates and distance,
 * which also have setters so they can be filled after the object exists.
 */
package com.calvidor.app.model;

/**
 * A hospital for the medical check; distance is worked out on the device, in km.
 */
public class Hospital {

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * A float, unlike the double coordinates; it stays 0 until setDistance is called.
     */
    private float distance;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
