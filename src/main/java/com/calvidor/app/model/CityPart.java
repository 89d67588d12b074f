/*
 * Holds the list of cities read from JSON text; parseObject calls the static Model.parseObject, so
 * null or empty text gives null.
 */
package com.calvidor.app.model;

import java.util.ArrayList;

/**
 * The cities the app serves, with their districts.
 */
public class CityPart {

    public static CityPart parseObject(String json) {
        return Model.parseObject(json, CityPart.class);
    }

    private ArrayList<City> cities;

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
