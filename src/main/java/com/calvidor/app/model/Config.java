package com.calvidor.app.model;

/**
 * An entry of the app's function grid: a name, an icon and the page it opens.
 */
public class Config {

    private String name;
    private String icon;
    private String value;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getValue() {
        return value;
    }
}
