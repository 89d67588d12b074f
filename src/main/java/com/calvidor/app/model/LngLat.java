/*
 * Immutable point: the constructor takes longitude first, then latitude, and each getter returns
 * its value unchanged.
 */
package com.calvidor.app.model;

/**
 * A point: longitude and latitude.
 */
public class LngLat {

    public LngLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    private double longitude;
    private double latitude;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
