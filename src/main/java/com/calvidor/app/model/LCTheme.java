package com.calvidor.app.model;

/**
 * A learning theme that a lesson can be booked for.
 */
public class LCTheme {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
