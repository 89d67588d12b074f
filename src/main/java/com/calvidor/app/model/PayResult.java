package com.calvidor.app.model;

/**
 * The charge that the payment SDK takes, as JSON text.
 */
public class PayResult {

    private String result;

    public String getResult() {
        return result;
    }
}
