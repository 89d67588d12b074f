package com.calvidor.app.model;

/**
 * A push message; type tells what it is about.
 */
public class JPushMessage {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
