package com.calvidor.app.model;

/**
 * An ad banner.
 */
public class Ads {

    private String image;

    public String getImage() {
        return image;
    }
}
