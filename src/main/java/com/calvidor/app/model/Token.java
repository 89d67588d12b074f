/*
 * Holds one upload token string, readable through its single getter.
 */
package com.calvidor.app.model;

/**
 * An upload token.
 */
public class Token {

    private String uptoken;

    public String getUptoken() {
        return uptoken;
    }
}
